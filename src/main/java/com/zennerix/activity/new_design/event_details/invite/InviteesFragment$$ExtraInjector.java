/*
 * Copies the EVENT_ID and INVITEES_LIST_JSON extras from a source into InviteesFragment's two
 * fields, leaving a field unchanged when its extra is missing or null.
 */
package com.zennerix.activity.new_design.event_details.invite;

import com.f2prateek.dart.Dart;

public class InviteesFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, InviteesFragment target, Object source) {
    Object value = null;

    value = finder.getExtra(source, "EVENT_ID");
    if (value != null) {
      target.m_eventId = (java.lang.String) value;
    }

    value = finder.getExtra(source, "INVITEES_LIST_JSON");
    if (value != null) {
      target.m_initialInviteesJson = (java.lang.String) value;
    }
  }
}
