/*
 * Local photo fetcher subclass that only forwards its Context to LocalPhotoFetcher's constructor.
 */
package com.zennerix.data.datafetchers;

import android.content.Context;

public class LocalDownloadPhotoFetcher extends LocalPhotoFetcher {

    public LocalDownloadPhotoFetcher(Context context) {
        super(context);
    }

    // Todo : Fetch downloaded photos
    @Override
    protected void performFetch() {
    }
}
