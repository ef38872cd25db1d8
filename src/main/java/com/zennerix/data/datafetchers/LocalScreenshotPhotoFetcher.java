/*
 * Extends the local photo fetcher, passing the context to the parent constructor and overriding
 * performFetch with an empty body.
 */
package com.zennerix.data.datafetchers;

import android.content.Context;

public class LocalScreenshotPhotoFetcher extends LocalPhotoFetcher {

    ///region - Public Methods

    /**
     * Constructor
     */
    public LocalScreenshotPhotoFetcher(final Context context)
    {
        super(context);
    }


    @Override
    protected void performFetch()
    {
    }

    ///endregion
}
