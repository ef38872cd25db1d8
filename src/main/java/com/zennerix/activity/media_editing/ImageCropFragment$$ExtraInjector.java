/*
 * Copies launch extras into an ImageCropFragment's fields, using the same key strings as its
 * argument constants. crop_type is mandatory, and a missing value throws IllegalStateException.
 * photo_json and image_path are assigned only when present, so an absent extra leaves that field
 * as it was.
 */
package com.zennerix.activity.media_editing;

import com.f2prateek.dart.Dart;

public class ImageCropFragment$$ExtraInjector
{
    public static void inject(Dart.Finder finder, final ImageCropFragment target, Object source) {
        Object object;

        object = finder.getExtra(source, "crop_type");
        if (object == null) {
            throw new IllegalStateException("Required extra with key 'crop_type' for field 'm_cropType' was not found. If this extra is optional add '@Nullable' annotation.");
        }
        target.m_cropType = (java.lang.Integer) object;
        object = finder.getExtra(source, "photo_json");
        if (object != null) {
            target.m_photoJson = (java.lang.String) object;
        }
        object = finder.getExtra(source, "image_path");
        if (object != null) {
            target.m_imagePath = (java.lang.String) object;
        }
    }
}
