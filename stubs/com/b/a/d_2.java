// Stand-in for the unserved networking library's connection quality levels (as com.b.a.c_2 rates them).
package com.b.a;

/**
 * Ints here; the library uses an enum.
 */
public final class d_2 {
    /** Under 150 kbit/s. */
    public static final int a = 0;
    /** Under 550 kbit/s. */
    public static final int b = 1;
    /** Under 2000 kbit/s. */
    public static final int c = 2;
    /** Over 2000 kbit/s. */
    public static final int d = 3;
    /** Not rated yet. */
    public static final int e = 4;
}
