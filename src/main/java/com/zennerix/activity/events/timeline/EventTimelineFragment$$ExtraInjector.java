/*
 * Copies three required values from a source object into an EventTimelineFragment through a Dart
 * finder, in this order: event start time, event end time, event id. If a key is missing, an
 * IllegalStateException is thrown before any later field is set. The keys match the argument keys
 * that EventTimelineFragment.newInstance writes.
 */
package com.zennerix.activity.events.timeline;

import com.f2prateek.dart.Dart;

@SuppressWarnings("ResourceType")
public class EventTimelineFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, EventTimelineFragment target, Object source) {
    Object value = null;
    value = finder.getExtra(source, "EVENT_START_TIME");
    if (null == value) {
      throw new IllegalStateException("Required extra with key 'EVENT_START_TIME' for field 'm_eventStartTime' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    // The Long is unboxed into the long field. A value stored under this key with another type
    // fails the cast with a ClassCastException.
    target.m_eventStartTime = (Long) value;
    value = finder.getExtra(source, "EVENT_END_TIME");
    if (null == value) {
      throw new IllegalStateException("Required extra with key 'EVENT_END_TIME' for field 'm_eventEndTime' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_eventEndTime = (Long) value;
    value = finder.getExtra(source, "EVENT_ID");
    if (null == value) {
      throw new IllegalStateException("Required extra with key 'EVENT_ID' for field 'm_eventId' was not found. If this extra is optional add '@Nullable' annotation.");
    }
    target.m_eventId = (String) value;
  }
}
