/*
 * Listener with two methods, one for a Double and one for a map plus position.
 */
package com.beltavik.plusb2b.callbacks;

import java.util.HashMap;

public interface ValueCallback {

    void onValue(Double value);

    void onMapValue(HashMap<String, Object> hasMap, int position);
}
