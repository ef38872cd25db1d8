/*
 * Fills a TimelineInviteeViewHolder's four view fields from the row view passed as source, and
 * clears them again in unbind, which may run only once.
 */
package com.zennerix.activity.events.timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class EventTimelineGuestsListAdapter$TimelineInviteeViewHolder_ViewBinding implements Unbinder {
  private EventTimelineGuestsListAdapter.TimelineInviteeViewHolder target;

  @UiThread
  public EventTimelineGuestsListAdapter$TimelineInviteeViewHolder_ViewBinding(EventTimelineGuestsListAdapter.TimelineInviteeViewHolder target,
      View source) {
    this.target = target;

    // Both avatar images are bound; the adapter shows one and hides the other in each row,
    // depending on check-in state.
    target.m_notCheckedInAvatar = Utils.findRequiredViewAsType(source, R.id.not_checked_in_avatar, "field 'm_notCheckedInAvatar'", ImageView.class);
    target.m_checkedInAvatar = Utils.findRequiredViewAsType(source, R.id.checked_in_avatar, "field 'm_checkedInAvatar'", ImageView.class);
    target.m_name = Utils.findRequiredViewAsType(source, R.id.name, "field 'm_name'", TextView.class);
    target.m_selectedColorView = Utils.findRequiredView(source, R.id.avatar_selected_color_view, "field 'm_selectedColorView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EventTimelineGuestsListAdapter.TimelineInviteeViewHolder target = this.target;
    // Calling unbind again after target was cleared throws instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_notCheckedInAvatar = null;
    target.m_checkedInAvatar = null;
    target.m_name = null;
    target.m_selectedColorView = null;
  }
}
