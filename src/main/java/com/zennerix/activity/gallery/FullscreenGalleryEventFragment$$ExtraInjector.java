/*
 * Copies the EVENT_JSON extra from the source into the fragment's m_eventJSON after the base
 * fragment's extras are injected. If the extra is missing, the field keeps its current value.
 */
package com.zennerix.activity.gallery;

import com.f2prateek.dart.Dart;

public class FullscreenGalleryEventFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, final com.zennerix.activity.gallery.FullscreenGalleryEventFragment target, Object source) {
    FullscreenGalleryBaseFragment$$ExtraInjector.inject(finder, target, source);
    Object extra;

    extra = finder.getExtra(source, "EVENT_JSON");
    if (extra != null) {
      target.m_eventJSON = (java.lang.String) extra;
    }
  }
}
