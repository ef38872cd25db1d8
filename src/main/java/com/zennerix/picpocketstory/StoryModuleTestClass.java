/*
 * Writes one fixed info-level log entry tagged with the class's simple name.
 */
package com.zennerix.picpocketstory;

import android.util.Log;

public class StoryModuleTestClass {
    private static final String TAG = StoryModuleTestClass.class.getSimpleName();

    public static void logTest() {
        Log.i(TAG, "logTest");
    }
}
