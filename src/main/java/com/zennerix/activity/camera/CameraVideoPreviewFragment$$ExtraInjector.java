/*
 * Reads two required extras from a source through a Dart finder: the recording's path and its
 * length in seconds. It writes them straight into the fragment's package-private fields and fails
 * fast when either is absent.
 */
package com.zennerix.activity.camera;

import com.f2prateek.dart.Dart;

public class CameraVideoPreviewFragment$$ExtraInjector {
    public static void inject(Dart.Finder finder, final com.zennerix.activity.camera.CameraVideoPreviewFragment target, Object source) {
      Object object;
      object = finder.getExtra(source, "video_filename");
      if (object == null) {
        throw new IllegalStateException("Required extra with key 'video_filename' for field 'm_videoFilename' was not found. If this extra is optional add '@Nullable' annotation.");
      }
      target.m_videoFilename = (String) object;
      object = finder.getExtra(source, "video_length");
      if (object == null) {
        throw new IllegalStateException("Required extra with key 'video_length' for field 'm_videoLengthSeconds' was not found. If this extra is optional add '@Nullable' annotation.");
      }
      // A value that is not a Float fails here with a ClassCastException, before it is unboxed
      // into the float field.
      target.m_videoLengthSeconds = (Float) object;
    }
  }
