// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks.
package com.calberel.quickprint.sdk;

import java.io.File;

public interface UploadProgressListener {
    void onProgress(double percentage, File file);
}
