/*
 * Copies four extras from a source, through the Dart finder, into fields of the fragment, casting
 * each one to its field type. The photo JSON and the default item seconds must be present, or an
 * IllegalStateException ends injection. The story id and story type are assigned only when found;
 * otherwise those fields keep their current values.
 */
package com.zennerix.activity.stories.preview;

import com.f2prateek.dart.Dart;

public class StoryPreviewFragment$$ExtraInjector {

  public static void inject(Dart.Finder finder, StoryPreviewFragment target, Object source) {
    Object view;

    // Required field. Throw exception if value not found.
    view = finder.getExtra(source, "PHOTOS_JSON");
    if (view == null) {
      throw new IllegalStateException("Required extra with key 'PHOTOS_JSON' for field 'm_photosJson' was not found. If this extra is optional add '@Nullable' annotation.");
    } else {
      target.m_photosJson = (java.lang.String) view;
    }

    // Required field. Throw exception if value not found.
    view = finder.getExtra(source, "DEFAULT_ITEM_SECONDS");
    if (view == null) {
      throw new IllegalStateException("Required extra with key 'DEFAULT_ITEM_SECONDS' for field 'm_defaultItemSeconds' was not found. If this extra is optional add '@Nullable' annotation.");
    } else {
      // The field is an int, so the extra must be an Integer; any other type fails this cast.
      target.m_defaultItemSeconds = (Integer) view;
    }

    // Field is optional.
    view = finder.getExtra(source, "TELL_STORY_ID");
    if (view != null) {
      target.m_tellStoryId = (java.lang.String) view;
    }

    // Field is optional.
    view = finder.getExtra(source, "TELL_STORY_TYPE");
    if (view != null) {
      target.m_tellStoryType = (java.lang.String) view;
    }
  }
}
