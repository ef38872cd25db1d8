/*
 * Fills the seven annotated view fields of a TellStoryViewHolder with views looked up by ID in the
 * item layout, and nulls them again on unbind. The constructor does every lookup at once. unbind
 * may run only once afterwards: it clears the stored target, so a second call finds it null and
 * throws.
 */
package com.zennerix.activity.home.homestories;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.common.CircularOutlineView;

public class TellMyStorysAdapter$TellStoryViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private TellMyStorysAdapter.TellStoryViewHolder target;

  public TellMyStorysAdapter$TellStoryViewHolder_ViewBinding(
      TellMyStorysAdapter.TellStoryViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the layout has no view with that ID or the view is not of the given
    // class; the quoted text names the field in that error message.
    target.m_manageTellStoryButton = Utils.findRequiredViewAsType(source, R.id.manage_telling_stories_button, "field 'm_manageTellStoryButton'", ImageButton.class);
    target.m_coverImage = Utils.findRequiredViewAsType(source, R.id.story_cover_image, "field 'm_coverImage'", ImageView.class);
    target.m_profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_icon_image_view, "field 'm_profileImageView'", ImageView.class);
    target.m_profileOutlineView = Utils.findRequiredViewAsType(source, R.id.profile_circular_view, "field 'm_profileOutlineView'", CircularOutlineView.class);
    target.m_nameOneLabel = Utils.findRequiredViewAsType(source, R.id.name_one_label, "field 'm_nameOneLabel'", TextView.class);
    target.m_nameTwoLabel = Utils.findRequiredViewAsType(source, R.id.name_two_label, "field 'm_nameTwoLabel'", TextView.class);
    target.m_clickCaptureView = Utils.findRequiredViewAsType(source, R.id.story_cell_click_capture_view, "field 'm_clickCaptureView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TellMyStorysAdapter.TellStoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_manageTellStoryButton = null;
    target.m_coverImage = null;
    target.m_profileImageView = null;
    target.m_profileOutlineView = null;
    target.m_nameOneLabel = null;
    target.m_nameTwoLabel = null;
    target.m_clickCaptureView = null;
  }
}
