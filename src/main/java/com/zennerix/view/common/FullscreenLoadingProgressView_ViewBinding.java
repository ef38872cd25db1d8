/*
 * ButterKnife binding for FullscreenLoadingProgressView. The constructor finds the circular
 * progress view, the progress bar and the animation image by id under the source view, checks each
 * one's type and stores it in the target's fields. unbind nulls those fields and clears its own
 * target reference.
 */
package com.zennerix.view.common;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class FullscreenLoadingProgressView_ViewBinding implements Unbinder {
  private FullscreenLoadingProgressView target;

  public FullscreenLoadingProgressView_ViewBinding(FullscreenLoadingProgressView target) {
    // With a single argument, the target view is also the root that is searched for the bound
    // views.
    this(target, target);
  }

  public FullscreenLoadingProgressView_ViewBinding(FullscreenLoadingProgressView target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the expected class, so the
    // inflated layout must contain all three views.
    target.m_circularProgressView = Utils.findRequiredViewAsType(source, R.id.circular_progress_view, "field 'm_circularProgressView'", CircularProgressView.class);
    target.m_loadingProgressBar = Utils.findRequiredViewAsType(source, R.id.loading_progress_bar, "field 'm_loadingProgressBar'", ProgressBar.class);
    target.m_loadingAnimationImageView = Utils.findRequiredViewAsType(source, R.id.loading_animation_image, "field 'm_loadingAnimationImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    FullscreenLoadingProgressView target = this.target;
    // A second unbind is refused, since the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_circularProgressView = null;
    target.m_loadingProgressBar = null;
    target.m_loadingAnimationImageView = null;
  }
}
