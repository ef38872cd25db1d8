/*
 * Binds GalleryPhotoFragment's two view fields to the gallery_photo and image views in the source
 * layout, and fails if either is missing or has the wrong type. unbind sets both fields and the
 * target to null, and throws IllegalStateException if it is called a second time.
 */
package com.zennerix.activity.gallery;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.LoadingImageView;

public class GalleryPhotoFragment_ViewBinding implements Unbinder {
  private GalleryPhotoFragment target;

  public GalleryPhotoFragment_ViewBinding(GalleryPhotoFragment target, View source) {
    this.target = target;

    target.m_photoLoadingView = Utils.findRequiredViewAsType(source, R.id.gallery_photo, "field 'm_photoLoadingView'", LoadingImageView.class);
    target.m_photoImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'm_photoImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    GalleryPhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_photoLoadingView = null;
    target.m_photoImageView = null;
  }
}
