/*
 * Copies the four string extras EVENT_JSON, EVENT_ID, TELL_STORY_ID and TELL_STORY_TYPE from
 * source into the fragment's fields through Dart's finder.
 */
package com.zennerix.activity.stories.select;

import com.f2prateek.dart.Dart;

@SuppressWarnings("unchecked")
public class StorySelectEventItemsFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, StorySelectEventItemsFragment target, Object source) {
    Object object;
    object = finder.getExtra(source, "EVENT_JSON");
    // An absent extra leaves the field as it was; a present value of another type fails the String
    // cast.
    if (object != null) {
      target.m_eventJson = (java.lang.String) object;
    }
    object = finder.getExtra(source, "EVENT_ID");
    if (object != null) {
      target.m_eventId = (java.lang.String) object;
    }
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
