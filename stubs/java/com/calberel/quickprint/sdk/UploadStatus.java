// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: how one file's
// upload ended (0 uploaded, 1 failed, 2 pending).
package com.calberel.quickprint.sdk;

import java.io.File;

public class UploadStatus {
    private final File mFile;
    private int mStatusCode;

    public UploadStatus(File file, int statusCode) {
        mFile = file;
        mStatusCode = statusCode;
    }

    public File getFile() {
        return mFile;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(int statusCode) {
        mStatusCode = statusCode;
    }
}
