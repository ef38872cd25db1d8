package com.zennerix.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main looper (always queued, never inline) or on a new background thread.
 */
public class ThreadUtil {

    public static void executeOnMainThread(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public static void executeOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }

    public static void executeOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
