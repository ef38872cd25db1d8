/*
 * Reads the required "my_story_mode" extra from the source into CameraFragment.m_myStoryMode. It
 * throws IllegalStateException when the finder returns null, and otherwise the Boolean cast
 * unboxes the value into the field.
 */
package com.zennerix.activity.camera;

import com.f2prateek.dart.Dart;

public class CameraFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, final com.zennerix.activity.camera.CameraFragment target, Object source) {
     Object value = finder.getExtra(source, "my_story_mode");
    if (null == value) {
      throw new IllegalStateException("Required extra with key 'my_story_mode' for field 'm_myStoryMode' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_myStoryMode = (Boolean) value;
  }
}
