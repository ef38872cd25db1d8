/*
 * Copies the four fragment arguments from the source into EventEditFragment's fields, reading each
 * through Dart's Finder. A field is set only when its extra is present, so a missing extra leaves
 * that field at its current value, null for a new fragment.
 */
package com.zennerix.activity.new_design.event_details.create_event;

import com.f2prateek.dart.Dart;

public class EventEditFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, EventEditFragment target, Object source) {
    Object value = null;
    value = finder.getExtra(source, "EVENT_JSON");
    if (value != null) {
      target.m_eventJson = (String) value;
    }
    value = finder.getExtra(source, "INVITEES_LIST_JSON");
    if (value != null) {
      target.m_inviteesJson = (String) value;
    }
    value = finder.getExtra(source, "INITIAL_LATITUDE");
    if (value != null) {
      target.m_initialLatitude = (Double) value;
    }
    value = finder.getExtra(source, "INITIAL_LONGITUDE");
    if (value != null) {
      target.m_initialLongitude = (Double) value;
    }
  }
}
