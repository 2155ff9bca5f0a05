/*
 * Mutable container for one string, read and written through its public field.
 */
package com.beltavik.plusb2b.model;

public final class Holder {
    public String value;
}
