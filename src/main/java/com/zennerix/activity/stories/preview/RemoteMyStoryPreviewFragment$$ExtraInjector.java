/*
 * Copies the USER_ID and FRIEND_STORY_JSON extras from the source into the fragment's fields after
 * the parent fragment's extras are injected. A field keeps its current value when its extra is
 * absent.
 */
package com.zennerix.activity.stories.preview;

import com.f2prateek.dart.Dart;

public class RemoteMyStoryPreviewFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, com.zennerix.activity.stories.preview.RemoteMyStoryPreviewFragment target, Object source) {
    MyStoryPreviewFragment$$ExtraInjector.inject(finder, target, source);

    Object object;
    object = finder.getExtra(source, "USER_ID");
    if (object != null) {
      target.m_userId = (java.lang.String) object;
    }
    object = finder.getExtra(source, "FRIEND_STORY_JSON");
    if (object != null) {
      target.m_friendStoryJson = (java.lang.String) object;
    }
  }
}
