/*
 * Copies launch values into the preview fragment: the photos JSON only when present, and the item
 * seconds value, whose absence throws.
 */
package com.zennerix.activity.stories.preview;

import com.f2prateek.dart.Dart;

public class MyStoryPreviewFragment$$ExtraInjector
{
    public static void inject(Dart.Finder finder, final MyStoryPreviewFragment target, Object source)
    {
        Object value = null;
        value = finder.getExtra(source, "PHOTOS_JSON");
        if (null != value)
        {
            target.m_photosJson = (java.lang.String) value;
        }

        value = finder.getExtra(source, "DEFAULT_ITEM_SECONDS");
        if (null == value)
        {
            throw new IllegalStateException("Required extra with key 'DEFAULT_ITEM_SECONDS' for field 'm_defaultItemSeconds' was not found. If this extra is optional add '@Nullable' annotation.");
        }
        // The value is cast to Integer and then unboxed, so an extra of another type fails with
        // ClassCastException.
        target.m_defaultItemSeconds = (int) (java.lang.Integer) value;
    }
}
