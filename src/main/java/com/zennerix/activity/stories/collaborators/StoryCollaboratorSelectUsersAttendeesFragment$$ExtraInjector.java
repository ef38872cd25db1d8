/*
 * Copies the "event_id" extra found through the Dart finder into m_eventId; when the extra is
 * absent, the field keeps its value.
 */
package com.zennerix.activity.stories.collaborators;

import com.f2prateek.dart.Dart;

public class StoryCollaboratorSelectUsersAttendeesFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, final com.zennerix.activity.stories.collaborators.StoryCollaboratorSelectUsersAttendeesFragment target, Object source) {
    Object value = null;
    value = finder.getExtra(source, "event_id");
    if (value != null) {
      target.m_eventId = (java.lang.String) value;
    }
  }
}
