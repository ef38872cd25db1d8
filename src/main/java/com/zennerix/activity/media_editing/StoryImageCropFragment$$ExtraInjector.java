/*
 * Fills a StoryImageCropFragment from a Dart source. It first runs the parent fragment's
 * injection, then copies the duration and saved crop-state JSON under the keys that newInstance
 * writes.
 */
package com.zennerix.activity.media_editing;

import com.f2prateek.dart.Dart;

public class StoryImageCropFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, StoryImageCropFragment target, Object source) {
    ImageCropFragment$$ExtraInjector.inject(finder, target, source);
    Object object;
    object = finder.getExtra(source, "current_duration");
    // When an extra is absent, the field keeps its null value.
    if (object != null) {
      target.m_currentDuration = (java.lang.Double) object;
    }
    object = finder.getExtra(source, "previous_crop_state_json");
    if (object != null) {
      target.m_previousCropStateJson = (java.lang.String) object;
    }
  }
}
