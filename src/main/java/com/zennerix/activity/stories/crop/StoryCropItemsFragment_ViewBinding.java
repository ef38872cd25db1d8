/*
 * Looks up the container and the tip bar by id and assigns them to the fragment's fields, failing
 * if either view is missing. unbind clears both fields again. It can run only once: a second call
 * throws IllegalStateException.
 */
package com.zennerix.activity.stories.crop;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StoryCropItemsFragment_ViewBinding implements Unbinder {
  private StoryCropItemsFragment target;

  @UiThread
  public StoryCropItemsFragment_ViewBinding(StoryCropItemsFragment target, View source) {
    this.target = target;

    target.m_cropPhotosFragmentContainer = Utils.findRequiredViewAsType(source, R.id.story_crop_photo_fragment_container, "field 'm_cropPhotosFragmentContainer'", FrameLayout.class);
    target.m_tipTopBar = Utils.findRequiredViewAsType(source, R.id.story_tip_bar_layout, "field 'm_tipTopBar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    StoryCropItemsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_cropPhotosFragmentContainer = null;
    target.m_tipTopBar = null;
  }
}
