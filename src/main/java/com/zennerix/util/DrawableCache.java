/*
 * An LruCache miss in get calls create, which loads the drawable from the resources, and each
 * entry is charged sizeOf kilobytes against the limit given to super. populate fills the cache
 * ahead of use by calling get for each id.
 */
package com.zennerix.util;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

/**
 * Drawables by resource id, loaded on first use and kept up to maxSizeKb kilobytes of bitmap.
 */
public class DrawableCache extends LruCache<Integer, Drawable> {

    private final Resources m_resources;

    public DrawableCache(Resources resources, int maxSizeKb) {
        super(maxSizeKb);
        m_resources = resources;
    }

    public void populate(int[] resIds) {
        for (int resId : resIds)
            get(resId);
    }

    @Override
    protected Drawable create(Integer resId) {
        return m_resources.getDrawable(resId, null);
    }

    @Override
    protected int sizeOf(Integer resId, Drawable drawable) {
        // A 200 x 200 ARGB_8888 bitmap is 160000 bytes, so it is charged 156. A smaller bitmap, or
        // a drawable without one, still counts as 1 so that it takes up part of the budget.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return Math.max(1, ((BitmapDrawable) drawable).getBitmap().getByteCount() / 1024);
        return 1;
    }
}
