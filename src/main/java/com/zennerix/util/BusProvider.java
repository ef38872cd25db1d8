package com.zennerix.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Holds the app's single Otto bus. init() creates it; posts made off the main thread are handed to
 * the main looper, so subscribers always run on the main thread.
 */
public class BusProvider {

    private static Bus s_bus;

    public static void init() {
        s_bus = new MainThreadBus();
    }

    public static Bus get() {
        return s_bus;
    }

    private static class MainThreadBus extends Bus {

        private final Handler m_handler = new Handler(Looper.getMainLooper());

        MainThreadBus() {
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
                return;
            }
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
