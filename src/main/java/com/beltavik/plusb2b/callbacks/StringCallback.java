/*
 * Listener interface with one method that receives a single string value.
 */
package com.beltavik.plusb2b.callbacks;

public interface StringCallback {

    void onString(String value);
}
