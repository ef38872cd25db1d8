/*
 * Copies the string stored under "EVENT_JSON" from source into LikesFragment.m_eventJSON. An
 * absent key leaves the field as it was.
 */
package com.zennerix.activity.likes;

import com.f2prateek.dart.Dart;

public class LikesFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, LikesFragment target, Object source) {
    Object view;
    view = finder.getExtra(source, "EVENT_JSON");
    if (view != null)
    {
      target.m_eventJSON = (java.lang.String) view;
    }
  }
}
