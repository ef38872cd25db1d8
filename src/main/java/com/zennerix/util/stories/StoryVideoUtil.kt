/*
 * Re-encodes a video through Mp4Composer with a 270-degree rotation, and blocks the calling thread
 * until the asynchronous encode ends. A local fair semaphore with one permit is taken before the
 * encode starts. The listener callbacks release it on completion, cancel or failure. A polling
 * loop then waits for the permit to return before handing back any error the callbacks recorded.
 * The caller's thread sleeps in 10 ms steps for the whole encode.
 */
package com.zennerix.util.stories

import android.util.Log
import android.util.Size
import com.daasuu.mp4compose.FillMode
import com.daasuu.mp4compose.Rotation
import com.daasuu.mp4compose.composer.Mp4Composer
import java.io.File
import java.util.concurrent.Semaphore

class StoryVideoUtil {

    companion object {
        val TAG = StoryVideoUtil::class.java.simpleName
        /**
         * One shared instance; the class keeps no fields between calls.
         */
        @JvmStatic
        val sharedInstance = StoryVideoUtil()
    }

    /**
     * Returns null on success, or an Error with message "Cancelled" or "Failed". The output is
     * sized to originalSize with aspect-fit fill and a video bitrate of 6000000.
     */
    fun fixRotationAtFilePathForEventStory(inputFile: File, outputFile: File, originalSize: Size): Error? {
        val semaphore = Semaphore(1, true)
        try {
            // With the only permit taken, availablePermits is 0, which the wait loop below reads
            // as still encoding.
            semaphore.acquire()
        }
        catch (_: InterruptedException) { }

        // Set from the listener callbacks and read only after the wait loop sees the permit
        // released.
        var resultError: Error? = null
        Mp4Composer(inputFile.absolutePath, outputFile.absolutePath)
            .rotation(Rotation.ROTATION_270)
            .size(originalSize.width, originalSize.height)
            .fillMode(FillMode.PRESERVE_ASPECT_FIT)
            .videoBitrate(6000000)
            .listener(object : Mp4Composer.Listener {
                override fun onProgress(progress: Double) {
                    Log.d(TAG, "onProgress = $progress")
                }

                override fun onCurrentWrittenVideoTime(timeUs: Long) {
                }

                override fun onCompleted() {
                    Log.v(TAG, "onCompleted() : Destination \u2192 ${outputFile.absolutePath}")
                    semaphore.release()
                }

                override fun onCanceled() {
                    Log.d(TAG, "onCanceled")
                    resultError = Error("Cancelled")
                    semaphore.release()
                }

                override fun onFailed(exception: Exception) {
                    Log.wtf(TAG, "onFailed()", exception)
                    resultError = Error("Failed")
                    semaphore.release()
                }
            })
            .start()

        // Block until the listener releases the permit on completion, cancel or failure
        while (semaphore.availablePermits() == 0) {
            try {
                Thread.sleep(10)
            }
            catch (_: InterruptedException) { }
        }

        return resultError
    }
}
