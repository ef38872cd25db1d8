/*
 * Reads the PHOTOS_JSON extra from the given source through Dart's finder and stores it in the
 * fragment's m_photosJson. It throws IllegalStateException when that extra is absent or null.
 */
package com.zennerix.activity.stories.crop;

import com.f2prateek.dart.Dart;

@SuppressWarnings({"unchecked", "deprecation"})
public class StoryCropUserItemsFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, final com.zennerix.activity.stories.crop.StoryCropUserItemsFragment target, Object source) {
    Object value = null;
    value = finder.getExtra(source, "PHOTOS_JSON");
    if (value == null) {
      throw new IllegalStateException("Required extra with key 'PHOTOS_JSON' for field 'm_photosJson' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_photosJson = (java.lang.String) (value);
  }
}
