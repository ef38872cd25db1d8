/*
 * Binds the required full-screen loading view into the fragment after the parent bindings are set
 * up. Unbinding clears that field before the parent's unbind runs. A second unbind throws, because
 * the first one nulls the target.
 */
package com.zennerix.activity.stories.preview;

import android.view.View;

import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.common.FullscreenLoadingProgressView;

public class RemoteMyStoryPreviewFragment_ViewBinding extends MyStoryPreviewFragment_ViewBinding {
  private RemoteMyStoryPreviewFragment target;

  public RemoteMyStoryPreviewFragment_ViewBinding(RemoteMyStoryPreviewFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.m_loadingView = Utils.findRequiredViewAsType(source, R.id.full_loading_view, "field 'm_loadingView'", FullscreenLoadingProgressView.class);
  }

  @Override
  public void unbind() {
    RemoteMyStoryPreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_loadingView = null;

    super.unbind();
  }
}
