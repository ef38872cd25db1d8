/*
 * Runs the base photo injector first, which sets the URL queue and the required photo id, then
 * fills the optional PRODUCT_URL extra.
 */
package com.zennerix.activity.gallery;

import com.f2prateek.dart.Dart;

public class GalleryPhotoProductFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, final GalleryPhotoProductFragment target, Object source) {
    GalleryPhotoFragment$$ExtraInjector.inject(finder, target, source);
    Object value = null;
    value = finder.getExtra(source, "PRODUCT_URL");
    if (value != null) {
      target.m_productUrl = (String) value;
    }
  }
}
