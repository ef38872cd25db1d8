/*
 * Reads the photo page's extras. PHOTO_URL_QUEUE is optional and left untouched when absent;
 * PHOTO_ID is required.
 */
package com.zennerix.activity.gallery;

import com.f2prateek.dart.Dart;

import java.util.ArrayList;

public class GalleryPhotoFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, final GalleryPhotoFragment target, Object source) {
    Object value = null;
    value = finder.getExtra(source, "PHOTO_URL_QUEUE");
    if (value != null) {
      target.m_photoUrlQueue = (ArrayList) value;
    }
    value = finder.getExtra(source, "PHOTO_ID");
    // A missing PHOTO_ID throws IllegalStateException, so the arguments must carry a photo id.
    if (value == null) {
      throw new IllegalStateException("Required extra with key 'PHOTO_ID' for field 'm_photoId' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_photoId = (String) value;
  }
}
