/*
 * Listener interface that hands a string-keyed map of object values onward.
 */
package com.beltavik.plusb2b.callbacks;

import java.util.HashMap;

public interface MapCallback {

    void onMap(HashMap<String, Object> hasMap);
}
