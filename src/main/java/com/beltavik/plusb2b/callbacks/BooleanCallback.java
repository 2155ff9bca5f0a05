/*
 * Listener interface with one method that delivers a single boolean value.
 */
package com.beltavik.plusb2b.callbacks;

public interface BooleanCallback {

    void onBoolean(boolean isTrue);
}
