// Stand-in for the private library com.longtu.base (debug.SystemCrashLog): not served by any registry.
package com.longtu.base.debug;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions before handing them on to the handler that was in place.
 */
public class SystemCrashLog {

    public static void init(Context context, boolean log, boolean save, boolean upload) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof Handler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Handler(previous, log));
    }

    private static class Handler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;
        private final boolean log;

        Handler(Thread.UncaughtExceptionHandler previous, boolean log) {
            this.previous = previous;
            this.log = log;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            if (log) {
                Log.e("SystemCrashLog", "crash in " + t.getName(), e);
            }
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
