/*
 * Runs the base fragment's injector first, then copies the PROFILE_JSON extra into m_profileJson.
 * A missing extra leaves the field unchanged.
 */
package com.zennerix.activity.gallery;

import com.f2prateek.dart.Dart;

public class FullscreenGalleryProfileFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, final FullscreenGalleryProfileFragment target, Object source) {
    FullscreenGalleryBaseFragment$$ExtraInjector.inject(finder, target, source);
    Object value = null;
    value = finder.getExtra(source, "PROFILE_JSON");
    if (value != null) {
      target.m_profileJson = (String) value;
    }
  }
}
