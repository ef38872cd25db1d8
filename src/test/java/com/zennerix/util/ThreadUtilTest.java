/*
 * Tests ThreadUtil and the bus from BusProvider under Robolectric's paused main looper, where
 * posted work runs only when the test idles the looper. A bus post made on a background thread is
 * held until the main looper runs, and it is then delivered on the main thread. Work sent to the
 * main thread runs at the next idle, and delayed work waits until the clock moves on by its delay.
 */
package com.zennerix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilTest {

    /**
     * Filled by onEvent, which the bus calls for each String posted once this test object is
     * registered; the threads list records where each delivery ran.
     */
    private final List<String> m_received = new ArrayList<>();
    private final List<Thread> m_receivingThreads = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        m_received.add(event);
        m_receivingThreads.add(Thread.currentThread());
    }

    @Test
    public void busPostsFromAnyThreadReachSubscribersOnTheMainThread() throws InterruptedException {
        BusProvider.init();
        BusProvider.get().register(this);
        final CountDownLatch posted = new CountDownLatch(1);
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.get().post("from background");
                posted.countDown();
            }
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        // The background post has finished yet nothing has arrived, which shows the bus queues the
        // event for the main looper rather than calling the subscriber on the posting thread.
        assertTrue(m_received.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        BusProvider.get().post("from main");
        assertEquals(2, m_received.size());
        assertEquals("from background", m_received.get(0));
        assertEquals(Looper.getMainLooper().getThread(), m_receivingThreads.get(0));
    }

    @Test
    public void mainThreadWorkIsQueuedAndDelayedWorkWaits() {
        final List<String> ran = new ArrayList<>();
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                ran.add("delayed");
            }
        }, 1000);
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                ran.add("now");
            }
        });
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ran.size());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(2, ran.size());
        assertEquals("delayed", ran.get(1));
    }
}
