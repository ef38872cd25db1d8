/*
 * Copies launch extras from a source object into the gallery fragment's fields, one key at a time,
 * through the Dart finder. A field is written only when its key yields a non-null value, so an
 * absent extra leaves that field as it was, which is null for strings and the sort order and 0 for
 * the ints.
 */
package com.zennerix.activity.gallery;

import com.f2prateek.dart.Dart;
import com.zennerix.restapi.RestAPI;

public class FullscreenGalleryBaseFragment$$ExtraInjector {
  public static void inject(Dart.Finder finder, FullscreenGalleryBaseFragment target, Object source) {
    Object value = null;
    value = finder.getExtra(source, "PHOTO_LIST_JSON");
    if (null != value) {
      target.m_photoListJson = (java.lang.String) value;
    }
    value = finder.getExtra(source, "UPLOAD_PHOTO_LIST_JSON");
    if (null != value) {
      target.m_uploadPhotoListJson = (java.lang.String) value;
    }
    value = finder.getExtra(source, "PHOTO_LIST_SHARE_ID");
    if (null != value) {
      target.m_photoListShareId = (java.lang.String) value;
    }
    value = finder.getExtra(source, "PAGE_SIZE");
    if (null != value) {
      // Page size, photo count and position are read as boxed Integer and unboxed. With no extra,
      // m_pageSize stays at 0.
      target.m_pageSize = (int) (Integer) value;
    }
    value = finder.getExtra(source, "SORT_ORDER");
    if (null != value) {
      target.m_sortOrder = (RestAPI.PhotoSort) value;
    }
    value = finder.getExtra(source, "AVAILABLE_PHOTO_COUNT");
    if (null != value) {
      target.m_photosAvailable = (int) (Integer) value;
    }
    value = finder.getExtra(source, "POSITION");
    if (null != value) {
      target.m_position = (int) (Integer) value;
    }
  }
}
