// Stand-in for the unserved networking library's request priority.
package com.b.a;

/**
 * Only MEDIUM; the library also has LOW, HIGH and IMMEDIATE.
 */
public enum e {
    MEDIUM
}
