// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: hears how an
// upload batch goes; file is null when an error concerns the whole batch.
package com.calberel.quickprint.sdk;

import java.io.File;
import java.util.ArrayList;

public interface UploadStatusListener {
    void onSuccess(File file);

    void onError(WagCheckoutContextException error, File file);

    void onComplete(ArrayList<UploadStatus> uploadStatuses);

    void onCancelUpload();
}
