/*
 * Listener interface with one method that passes a single int result.
 */
package com.beltavik.plusb2b.callbacks;

public interface IntCallback {
    void onResult(int result);
}
