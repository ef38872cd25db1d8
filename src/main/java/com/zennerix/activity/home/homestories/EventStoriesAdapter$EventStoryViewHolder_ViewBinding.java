/*
 * Fills the view fields of an event story cell's holder from an inflated row and clears them again
 * on unbind. ButterKnife.bind in the holder's constructor finds this class by name and constructs
 * it. No click listeners are attached here because the adapter sets them on every bind.
 */
package com.zennerix.activity.home.homestories;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.common.CircularOutlineView;

public class EventStoriesAdapter$EventStoryViewHolder_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind so that a repeated unbind can be detected.
   */
  private EventStoriesAdapter.EventStoryViewHolder target;

  public EventStoriesAdapter$EventStoryViewHolder_ViewBinding(
      EventStoriesAdapter.EventStoryViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of another type raises an exception naming the field, so the layout
    // must contain all seven views.
    target.m_coverImage =
        Utils.findRequiredViewAsType(source, R.id.story_cover_image, "field 'm_coverImage'", ImageView.class);
    target.m_profileImageView =
        Utils.findRequiredViewAsType(source, R.id.profile_icon_image_view, "field 'm_profileImageView'", ImageView.class);
    target.m_profileOutlineView =
        Utils.findRequiredViewAsType(source, R.id.profile_circular_view, "field 'm_profileOutlineView'", CircularOutlineView.class);
    target.m_nameOneLabel =
        Utils.findRequiredViewAsType(source, R.id.name_one_label, "field 'm_nameOneLabel'", TextView.class);
    target.m_nameTwoLabel =
        Utils.findRequiredViewAsType(source, R.id.name_two_label, "field 'm_nameTwoLabel'", TextView.class);
    target.m_clickCaptureView =
        Utils.findRequiredViewAsType(source, R.id.story_cell_click_capture_view, "field 'm_clickCaptureView'", FrameLayout.class);
    target.m_creatorClickCaptureView =
        Utils.findRequiredViewAsType(source, R.id.event_story_creator_click_capture_view, "field 'm_creatorClickCaptureView'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    EventStoriesAdapter.EventStoryViewHolder target = this.target;
    // Throws on a second call, since the first call already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_coverImage = null;
    target.m_profileImageView = null;
    target.m_profileOutlineView = null;
    target.m_nameOneLabel = null;
    target.m_nameTwoLabel = null;
    target.m_clickCaptureView = null;
    target.m_creatorClickCaptureView = null;
  }
}
