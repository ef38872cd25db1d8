/*
 * Reads the required photo_filename extra from the source through the Dart finder and stores it as
 * a String in m_photoFilename. It throws IllegalStateException when the extra is absent.
 */
package com.zennerix.activity.camera;

import com.f2prateek.dart.Dart;

public class CameraPhotoPreviewFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, CameraPhotoPreviewFragment target, Object source) {
    Object extra = finder.getExtra(source, "photo_filename");
    if (null == extra) {
      throw new IllegalStateException("Required extra with key 'photo_filename' for field 'm_photoFilename' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_photoFilename = (String) extra;
  }
}
