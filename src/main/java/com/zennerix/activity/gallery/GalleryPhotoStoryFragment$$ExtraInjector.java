/*
 * Copies the required story photo JSON extra into the fragment after the parent fragment's extras
 * are injected, and throws IllegalStateException when that extra is absent.
 */
package com.zennerix.activity.gallery;

import com.f2prateek.dart.Dart;

public class GalleryPhotoStoryFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, GalleryPhotoStoryFragment target, Object source) {
    GalleryPhotoVideoFragment$$ExtraInjector.inject(finder, target, source);
    Object object;
    object = finder.getExtra(source, "story_photo_json");
    if (object == null) {
      throw new IllegalStateException("Required extra with key 'story_photo_json' for field 'm_storyPhotoJson' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_storyPhotoJson = (String) object;
  }
}
