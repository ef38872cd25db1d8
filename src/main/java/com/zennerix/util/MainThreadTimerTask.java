/*
 * Runs java.util.Timer work on the Android main thread. run() posts runOnMainThread to a Handler
 * on the main Looper; that Handler is shared by all instances and created once, under a lock, by
 * the first constructor.
 */
package com.zennerix.util;

import android.os.Handler;
import android.os.Looper;

import java.util.TimerTask;

public abstract class MainThreadTimerTask extends TimerTask {

    private static Handler s_handler;

    private static final Object s_handlerLock = new Object();

    public MainThreadTimerTask() {
        synchronized (s_handlerLock) {
            if (s_handler == null)
                s_handler = new Handler(Looper.getMainLooper());
        }
    }

    @Override
    public final void run() {
        s_handler.post(new Runnable() {
            @Override
            public void run() {
                runOnMainThread();
            }
        });
    }

    protected abstract void runOnMainThread();
}
