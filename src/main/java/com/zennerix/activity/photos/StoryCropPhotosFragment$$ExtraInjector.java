/*
 * Copies the required PHOTOS_JSON extra from the source into the fragment's m_photosJson. It
 * throws IllegalStateException when the extra is absent, so a fragment created without that
 * argument fails at injection.
 */
package com.zennerix.activity.photos;

import com.f2prateek.dart.Dart;

public class StoryCropPhotosFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, StoryCropPhotosFragment target, Object source) {
    Object value = null;
    value = finder.getExtra(source, "PHOTOS_JSON");
    if (null == value) {
      throw new IllegalStateException("Required extra with key 'PHOTOS_JSON' for field 'm_photosJson' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_photosJson = (java.lang.String) value;
  }
}
