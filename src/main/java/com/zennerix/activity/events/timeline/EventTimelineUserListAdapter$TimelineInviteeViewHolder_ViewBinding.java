/*
 * Wires the four child views of an invitee row into the holder's fields, and clears them again.
 * The constructor looks up each view by id in the row and fails if one is missing or has the wrong
 * type. unbind nulls the fields, so it can run only once per binding.
 */
package com.zennerix.activity.events.timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class EventTimelineUserListAdapter$TimelineInviteeViewHolder_ViewBinding implements Unbinder {
  private EventTimelineUserListAdapter.TimelineInviteeViewHolder target;

  public EventTimelineUserListAdapter$TimelineInviteeViewHolder_ViewBinding(EventTimelineUserListAdapter.TimelineInviteeViewHolder target,
      View source) {
    this.target = target;

    target.m_notCheckedInAvatar = Utils.findRequiredViewAsType(source, R.id.not_checked_in_avatar, "field 'm_notCheckedInAvatar'", ImageView.class);
    target.m_checkedInAvatar = Utils.findRequiredViewAsType(source, R.id.checked_in_avatar, "field 'm_checkedInAvatar'", ImageView.class);
    target.m_name = Utils.findRequiredViewAsType(source, R.id.name, "field 'm_name'", TextView.class);
    target.m_selectedColorView = Utils.findRequiredView(source, R.id.avatar_selected_color_view, "field 'm_selectedColorView'");
  }

  @Override
  public void unbind() {
    EventTimelineUserListAdapter.TimelineInviteeViewHolder target = this.target;
    // A second unbind finds the target already nulled and throws, rather than clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_notCheckedInAvatar = null;
    target.m_checkedInAvatar = null;
    target.m_name = null;
    target.m_selectedColorView = null;
  }
}
