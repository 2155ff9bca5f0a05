/*
 * Listener that receives a string-to-string map together with one extra string.
 */
package com.beltavik.plusb2b.callbacks;

import java.util.HashMap;

public interface StringMapCallback {

    void onStringMap(HashMap<String, String> stringMap, String value);
}
