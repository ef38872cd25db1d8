/*
 * Copies the four views that StorySelectItemsFragment uses from its inflated layout into its
 * fields, and clears them again on unbind. Each lookup is required, so a layout that lacks one of
 * the ids, or has a different view type there, fails while the binding is being built. unbind may
 * run only once: a second call throws IllegalStateException because the target reference was
 * already cleared.
 */
package com.zennerix.activity.stories.select;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class StorySelectItemsFragment_ViewBinding implements Unbinder {
  private StorySelectItemsFragment target;

  @UiThread
  public StorySelectItemsFragment_ViewBinding(StorySelectItemsFragment target, View source) {
    this.target = target;

    target.m_selectPhotosFragmentContainer = Utils.findRequiredViewAsType(source, R.id.story_select_photo_fragment_container, "field 'm_selectPhotosFragmentContainer'", FrameLayout.class);
    target.m_tipTopBar = Utils.findRequiredViewAsType(source, R.id.story_tip_bar_layout, "field 'm_tipTopBar'", RelativeLayout.class);
    target.m_collaboratorButton = Utils.findRequiredViewAsType(source, R.id.collaborator_button, "field 'm_collaboratorButton'", ImageButton.class);
    target.m_cameraButton = Utils.findRequiredViewAsType(source, R.id.camera_button, "field 'm_cameraButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is taken into a local and the field nulled first, so a repeated unbind hits the
    // check above.
    StorySelectItemsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the views of the old layout.
    target.m_selectPhotosFragmentContainer = null;
    target.m_tipTopBar = null;
    target.m_collaboratorButton = null;
    target.m_cameraButton = null;
  }
}
