/*
 * Copies a guest row's two avatar images, name label, status label and add button onto its holder
 * from the row's root view, and nulls every one of those fields on unbind. The constructor must
 * run before the holder's fields are read, and unbind may run only once.
 */
package com.zennerix.activity.events;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class EventDetailInfoAdapter$EventGuestViewHolder_ViewBinding implements Unbinder {
  private EventDetailInfoAdapter.EventGuestViewHolder target;

  public EventDetailInfoAdapter$EventGuestViewHolder_ViewBinding(
      EventDetailInfoAdapter.EventGuestViewHolder target, View source) {
    this.target = target;

    // Each lookup uses the view id plus a field description that appears in the error if the view
    // is missing or of the wrong type.
    target.m_notCheckedInAvatar = Utils.findRequiredViewAsType(source, R.id.not_checked_in_avatar, "field 'm_notCheckedInAvatar'", ImageView.class);
    target.m_checkedInAvatar = Utils.findRequiredViewAsType(source, R.id.checked_in_avatar, "field 'm_checkedInAvatar'", ImageView.class);
    target.m_name = Utils.findRequiredViewAsType(source, R.id.name, "field 'm_name'", TextView.class);
    target.m_organizerStatus = Utils.findRequiredViewAsType(source, R.id.organizer_status, "field 'm_organizerStatus'", TextView.class);
    target.m_addGuestsButton = Utils.findRequiredViewAsType(source, R.id.add_guests_button, "field 'm_addGuestsButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    EventDetailInfoAdapter.EventGuestViewHolder target = this.target;
    // Reading target into a local before clearing the field lets the views be nulled after the
    // binding has marked itself cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_notCheckedInAvatar = null;
    target.m_checkedInAvatar = null;
    target.m_name = null;
    target.m_organizerStatus = null;
    target.m_addGuestsButton = null;
  }
}
