/*
 * Copies the four launch arguments from a source into the fragment's fields. EVENT_JSON and
 * PHOTOS_JSON are required and raise IllegalStateException when absent, so the fragment's
 * arguments must hold both before injection. The story id and type are optional, and their fields
 * are left as they were when missing.
 */
package com.zennerix.activity.stories.crop;

import com.f2prateek.dart.Dart;

// Generated code from Dart. Do not modify!
public class StoryCropEventItemsFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, StoryCropEventItemsFragment target, Object source) {
    Object object;
    object = finder.getExtra(source, "EVENT_JSON");
    if (object == null) {
      throw new IllegalStateException("Required extra with key 'EVENT_JSON' for field 'm_eventJson' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_eventJson = (java.lang.String) object;
    // This key must match ARG_PHOTOS_JSON, the key newInstance stores the photo list under.
    object = finder.getExtra(source, "PHOTOS_JSON");
    if (object == null) {
      throw new IllegalStateException("Required extra with key 'PHOTOS_JSON' for field 'm_photosJson' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_photosJson = (java.lang.String) object;
    object = finder.getExtra(source, "TELL_STORY_ID");
    if (object != null) {
      target.m_tellStoryId = (java.lang.String) object;
    }
    object = finder.getExtra(source, "TELL_STORY_TYPE");
    if (object != null) {
      target.m_tellStoryType = (java.lang.String) object;
    }
  }
}
