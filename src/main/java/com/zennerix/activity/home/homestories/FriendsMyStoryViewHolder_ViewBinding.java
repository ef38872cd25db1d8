/*
 * Wires the holder's annotated view fields for ButterKnife: the constructor looks up each view in
 * the cell's root by id and assigns it, and unbind nulls them all again. ButterKnife.bind in the
 * holder's constructor locates this class by its name and constructs it, so the fields listed here
 * must match the holder's @BindView fields.
 */
package com.zennerix.activity.home.homestories;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;
import com.zennerix.view.common.CircularOutlineView;

public class FriendsMyStoryViewHolder_ViewBinding implements Unbinder {
  private FriendsMyStoryViewHolder target;

  /**
   * Each lookup fails with an exception carrying the quoted field description when the id is
   * absent from source or the view found there has another type. A layout lacking any one of these
   * ids therefore breaks binding at construction.
   */
  public FriendsMyStoryViewHolder_ViewBinding(FriendsMyStoryViewHolder target, View source) {
    this.target = target;

    target.m_coverImage = Utils.findRequiredViewAsType(source, R.id.story_cover_image, "field 'm_coverImage'", ImageView.class);
    target.m_nameOneLabel = Utils.findRequiredViewAsType(source, R.id.name_one_label, "field 'm_nameOneLabel'", TextView.class);
    target.m_nameTwoLabel = Utils.findRequiredViewAsType(source, R.id.name_two_label, "field 'm_nameTwoLabel'", TextView.class);
    target.m_countBox = Utils.findRequiredViewAsType(source, R.id.story_cell_count_box, "field 'm_countBox'", RelativeLayout.class);
    target.m_countText = Utils.findRequiredViewAsType(source, R.id.story_cell_count_text, "field 'm_countText'", TextView.class);
    target.m_clickCaptureView = Utils.findRequiredViewAsType(source, R.id.friend_story_cell_click_capture_view, "field 'm_clickCaptureView'", FrameLayout.class);
    target.m_creatorClickCaptureView = Utils.findRequiredViewAsType(source, R.id.friend_story_creator_click_capture_view, "field 'm_creatorClickCaptureView'", FrameLayout.class);
    target.m_circularOutlineView = Utils.findRequiredViewAsType(source, R.id.profile_circular_view, "field 'm_circularOutlineView'", CircularOutlineView.class);
    target.m_profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_icon_image_view, "field 'm_profileImageView'", CircularImageView.class);
    target.m_addButtonLayout = Utils.findRequiredViewAsType(source, R.id.add_button_layout, "field 'm_addButtonLayout'", RelativeLayout.class);
    target.m_addMyStoryButton = Utils.findRequiredViewAsType(source, R.id.add_button, "field 'm_addMyStoryButton'", ImageButton.class);
    target.m_starImageView = Utils.findRequiredViewAsType(source, R.id.star_image_view, "field 'm_starImageView'", ImageView.class);
    target.m_starTextView = Utils.findRequiredViewAsType(source, R.id.star_text_view, "field 'm_starTextView'", TextView.class);
    target.m_streakEndTextView = Utils.findRequiredViewAsType(source, R.id.streak_end_text_view, "field 'm_streakEndTextView'", TextView.class);
    target.m_remoteUserStarLayout = Utils.findRequiredViewAsType(source, R.id.remote_user_star_count_layout, "field 'm_remoteUserStarLayout'", RelativeLayout.class);
    target.m_remoteUserStarTextView = Utils.findRequiredViewAsType(source, R.id.remote_user_star_text_view, "field 'm_remoteUserStarTextView'", TextView.class);
  }

  /**
   * Releases the view references so the holder no longer keeps the cell's views reachable through
   * these fields.
   */
  @Override
  public void unbind() {
    FriendsMyStoryViewHolder target = this.target;
    // A second unbind throws, because the target reference is nulled right after this check;
    // callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_coverImage = null;
    target.m_nameOneLabel = null;
    target.m_nameTwoLabel = null;
    target.m_countBox = null;
    target.m_countText = null;
    target.m_clickCaptureView = null;
    target.m_creatorClickCaptureView = null;
    target.m_circularOutlineView = null;
    target.m_profileImageView = null;
    target.m_addButtonLayout = null;
    target.m_addMyStoryButton = null;
    target.m_starImageView = null;
    target.m_starTextView = null;
    target.m_streakEndTextView = null;
    target.m_remoteUserStarLayout = null;
    target.m_remoteUserStarTextView = null;
  }
}
