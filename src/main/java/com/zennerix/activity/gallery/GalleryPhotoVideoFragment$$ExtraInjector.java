/*
 * Copies the video URL, local geofilter bitmap path and landscape flag from a Dart finder's extras
 * into a GalleryPhotoVideoFragment, after first applying the inherited GalleryPhotoFragment
 * extras.
 */
package com.zennerix.activity.gallery;

import com.f2prateek.dart.Dart;

public class GalleryPhotoVideoFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, com.zennerix.activity.gallery.GalleryPhotoVideoFragment target, Object source) {
    GalleryPhotoFragment$$ExtraInjector.inject(finder, target, source);
    Object value;
    if ((value = finder.getExtra(source, "VIDEO_URL")) != null) {
      target.m_videoUrl = (java.lang.String) value;
    }
    // An extra that is absent leaves its field untouched, so each of these three fields keeps its
    // default unless its key is found.
    if ((value = finder.getExtra(source, "LOCAL_GEOFILTER_BITMAP_PATH")) != null) {
      target.m_geofilterLocalBitmapPath = (java.lang.String) value;
    }
    if ((value = finder.getExtra(source, "LOCAL_GEOFILTER_IS_LANDSCAPE")) != null) {
      target.m_geofilterIsLandscape = (java.lang.Boolean) value;
    }
  }
}
