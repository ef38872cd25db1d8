/*
 * Binds LoadingImageView's three child view fields by id from a source view, and clears them again
 * on unbind.
 */
package com.zennerix.view;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ortiz.touch.TouchImageView;
import com.zennerix.R;

public class LoadingImageView_ViewBinding implements Unbinder {
  private LoadingImageView target;

  public LoadingImageView_ViewBinding(LoadingImageView target) {
    // Uses the target itself as the view to search.
    this(target, target);
  }

  public LoadingImageView_ViewBinding(LoadingImageView target, View source) {
    this.target = target;

    // Each lookup must find a view of the given type; the string names the field in the resulting
    // error.
    target.m_loadedLayout = Utils.findRequiredViewAsType(source, R.id.loaded_layout, "field 'm_loadedLayout'", ViewGroup.class);
    target.m_image = Utils.findRequiredViewAsType(source, R.id.image, "field 'm_image'", TouchImageView.class);
    target.m_loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'm_loadingLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    LoadingImageView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw.
    this.target = null;

    target.m_loadedLayout = null;
    target.m_image = null;
    target.m_loadingLayout = null;
  }
}
