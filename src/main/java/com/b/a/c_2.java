/*
 * Keeps one shared, lazily created estimate of connection speed. Each call to a(bytes, time) feeds
 * a transfer into a running average, and the average is turned into one of the d_2 quality levels.
 * The level is reassessed once five samples have been gathered, or after two while it is still
 * d_2.e.
 */
package com.b.a;

public class c_2 {
    private static c_2 a;

    private com.b.e.c_2 f;

    private int b;

    private int c;

    private int d;

    private int e;

    public c_2() {
        b = d_2.e;
        c = 0;
        d = 0;
        e = 0;
    }

    public final synchronized void a(long bytes, long timeInMs) {
        if (timeInMs == 0 || bytes < 20000) {
            return;
        }

        // Bytes per millisecond times 8 gives kilobits per second, so 100000 bytes in 200 ms
        // yields 4000.
        double bandwidth = (double) bytes * 1.0 / (double) timeInMs * 8.0;

        if (bandwidth < 10) {
            return;
        }

        // Incremental mean: with c=300 over d=2 samples and a new 600, c becomes (600+600)/3 =
        // 400.
        c = (int) ((c * d + bandwidth) / (d + 1));
        d += 1;

        // The initial level d_2.e is replaced after only two samples, so a first estimate arrives
        // sooner.
        if (d == 5 || (b == d_2.e && d == 2)) {
            int previousQuality = b;
            e = c;
            if (c <= 0) {
                b = d_2.e;
            } else if (c < 150) {
                b = d_2.a;
            } else if (c < 550) {
                b = d_2.b;
            } else if (c < 2000) {
                b = d_2.c;
            } else if (c >= 2000) {
                b = d_2.d;
            }

            // Resetting only after five samples starts a fresh average for the next round.
            if (d == 5) {
                c = 0;
                d = 0;
            }

            // A task is posted only when the level actually changed and a listener is set.
            if (b != previousQuality && f != null) {
                com.b.b.b_2.a().a.c().execute(new Runnable() {
                    @Override
                    public void run() {
                        // only reads the listener and the new state; no callback is made
                        com.b.e.c_2 listener = f;
                        int quality = b;
                        int currentBandwidth = e;
                    }
                });
            }
        }
    }

    public static c_2 a() {
        if (null == a) {
            synchronized (c_2.class) {
                if (null == a) {
                    a = new c_2();
                }
            }
        }
        return a;
    }
}
