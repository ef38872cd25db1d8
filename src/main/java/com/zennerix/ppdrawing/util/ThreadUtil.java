/*
 * Starts the given runnable on a new thread and returns without waiting.
 */
package com.zennerix.ppdrawing.util;

public class ThreadUtil
{
    public static void executeOnNewThread (final Runnable runnable)
    {
        new Thread(runnable).start();
    }
}
