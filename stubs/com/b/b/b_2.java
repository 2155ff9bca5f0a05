// Stand-in for the unserved networking library's core singleton; its field a supplies the executors.
package com.b.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class b_2 {
    private static b_2 instance;

    public final a_3 a = new a_3();

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    public static final class a_3 {
        /** Runs tasks on the main thread. */
        public Executor c() {
            final Handler handler = new Handler(Looper.getMainLooper());
            return new Executor() {
                @Override
                public void execute(Runnable task) {
                    handler.post(task);
                }
            };
        }
    }
}
