/*
 * Copies four extras, read through the Dart finder, into the matching fields of a
 * VideoTrimFragment. It runs only after the parent fragment's injector has filled the inherited
 * fields. An extra that is absent (null) leaves the field's current value unchanged.
 */
package com.zennerix.activity.media_editing;

import com.f2prateek.dart.Dart;
import com.zennerix.activity.gallery.GalleryPhotoFragment$$ExtraInjector;

public class VideoTrimFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, VideoTrimFragment target, Object source) {
    // Inject the extras of the super class first.
    GalleryPhotoFragment$$ExtraInjector.inject(finder, target, source);

    Object object;

    object = finder.getExtra(source, "photo_json");
    if (object != null) {
      target.m_photoJson = (java.lang.String) object;
    }

    object = finder.getExtra(source, "video_path");
    if (object != null) {
      target.m_videoPath = (java.lang.String) object;
    }

    object = finder.getExtra(source, "previous_start_time");
    if (object != null) {
      // The value is cast straight to Double, so an extra stored under this key with another type
      // fails with ClassCastException.
      target.m_previousStartTime = (java.lang.Double) object;
    }

    object = finder.getExtra(source, "previous_end_time");
    if (object != null) {
      target.m_previousEndTime = (java.lang.Double) object;
    }
  }
}
