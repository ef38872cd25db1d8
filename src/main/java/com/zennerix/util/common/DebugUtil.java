/*
 * Dumps the current logcat buffer into a newly generated debug log file, keeping its name in
 * static state.
 */
package com.zennerix.util.common;

import com.zennerix.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class DebugUtil {

    private static boolean s_debugLoggingInitialized = false;
    private static String s_debugFilename = null;

    public static void startDebuggingLogging() {
        // Every call resets state and makes a new file.
        if (s_debugLoggingInitialized) {
            // start again
            s_debugLoggingInitialized = false;
            s_debugFilename = null;
        }
        if (!s_debugLoggingInitialized) {
            s_debugLoggingInitialized = true;
            try {
                s_debugFilename = FileUtil.generateDebugLogFile();
                File file = new File(s_debugFilename);
                file.createNewFile();
                // The -d flag makes logcat write the buffer and exit; exec does not wait, so the
                // file may still be filling.
                String cmd = "logcat -d -f " + file.getAbsolutePath();
                Runtime.getRuntime().exec(cmd);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
