package com.zennerix.ppdrawing.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PPDrawingCommonUtil {

    /**
     * Creates ZenneRix/cache_temp under the app's external Pictures directory if needed and
     * returns its absolute path.
     */
    public static String getTempDrawingFileSavePath (final Context context)
    {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ZenneRix");
        dir.mkdirs();
        File tempDir = new File(dir.getAbsolutePath(), "cache_temp");
        tempDir.mkdirs();

        return tempDir.getAbsolutePath();
    }
}
