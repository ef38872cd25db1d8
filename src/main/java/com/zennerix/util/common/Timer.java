package com.zennerix.util.common;

import com.zennerix.util.ThreadUtil;

/**
 * Used as a mechanism by which to trigger callbacks on timer tick intervals.
 */
public class Timer {

    private boolean m_running;
    private long m_tickMilliseconds;
    private TimerTickListener m_listener;

    public interface TimerTickListener {
        void onTimerTick(final Timer timer);
    }

    /**
     * tickMilliseconds is the delay before each tick. The first tick comes one interval after
     * start().
     */
    public Timer(final long tickMilliseconds, final TimerTickListener listener) {

        m_tickMilliseconds = tickMilliseconds;
        m_listener = listener;
        m_running = false;
    }

    public boolean isRunning() {
        return m_running;
    }

    /**
     * Each call starts its own tick chain. Calling start() while running, or soon after stop(),
     * can leave two chains ticking.
     */
    public void start() {
        m_running = true;

        // Schedule next tick
        scheduleNextTick();
    }

    /**
     * Any tick already scheduled is not cancelled. It sees the flag when it fires and drops
     * itself.
     */
    public void stop() {
        m_running = false;
    }

    private void scheduleNextTick() {

        if (m_running == false) return;

        // Execute on main thread with delay
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again because stop() may have been called during the delay.
                if (m_running == false) return;

                // send tick to listener
                if (m_listener != null) {
                    m_listener.onTimerTick(Timer.this);
                }

                // Schedule next tick
                scheduleNextTick();
            }
        }, m_tickMilliseconds);
    }

}
