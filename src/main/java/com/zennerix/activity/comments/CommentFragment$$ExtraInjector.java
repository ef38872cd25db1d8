/*
 * Copies the four argument values from a source object into the matching CommentFragment fields
 * through the Dart finder. Each value is assigned only when present, so a missing key keeps the
 * field's existing value; the "EVENT_ID" key fills m_id in both modes.
 */
package com.zennerix.activity.comments;

import com.f2prateek.dart.Dart;

public class CommentFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, CommentFragment target, Object source) {
    Object obj = finder.getExtra(source, "MODE");
    if (obj != null) {
      target.m_mode = (CommentFragment.Mode) obj;
    }
    obj = finder.getExtra(source, "EVENT_ID");
    if (obj != null) {
      target.m_id = (String) obj;
    }
    obj = finder.getExtra(source, "CREATED_BY");
    if (obj != null) {
      target.m_createdBy = (String) obj;
    }
    obj = finder.getExtra(source, "EVENT_OWNER_ID");
    if (obj != null) {
      target.m_eventOwnerId = (String) obj;
    }
  }
}
