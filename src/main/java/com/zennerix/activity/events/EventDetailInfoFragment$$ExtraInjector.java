/*
 * Copies the EVENT_JSON extra, when the Dart finder returns one, into the fragment's raw event
 * JSON field; a null extra leaves the field unchanged.
 */
package com.zennerix.activity.events;

import com.f2prateek.dart.Dart;

// Generated code from Dart. Do not modify!
public class EventDetailInfoFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, EventDetailInfoFragment target, Object source) {
    Object extra;
    extra = finder.getExtra(source, "EVENT_JSON");
    if (null != extra) target.m_eventJSON = ((java.lang.String) extra);
  }
}
