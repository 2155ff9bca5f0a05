// Stand-in for the unserved networking library's connection quality listener type (held by com.b.a.c_2).
package com.b.e;

/**
 * Empty; the library's listener has a quality-change callback.
 */
public interface c_2 {
}
