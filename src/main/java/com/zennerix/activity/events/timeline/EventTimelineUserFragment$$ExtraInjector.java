/*
 * Copies the required EVENT_ID extra from source into the fragment's m_eventId and throws if it is
 * absent. The value is cast to String, so an extra of another type fails with ClassCastException.
 */
package com.zennerix.activity.events.timeline;

import com.f2prateek.dart.Dart;

public class EventTimelineUserFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, final EventTimelineUserFragment target, Object source) {
    Object value;
    if ((value = finder.getExtra(source, "EVENT_ID")) == null) {
      throw new IllegalStateException("Required extra with key 'EVENT_ID' for field 'm_eventId' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_eventId = (java.lang.String) value;
  }
}
