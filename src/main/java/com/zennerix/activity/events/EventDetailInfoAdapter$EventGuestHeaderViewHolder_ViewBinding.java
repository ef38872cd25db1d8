/*
 * Copies the guest header row's invite icon and guest count views onto its holder when the binding
 * is created, and sets those two holder fields back to null when unbind is called.
 */
package com.zennerix.activity.events;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class EventDetailInfoAdapter$EventGuestHeaderViewHolder_ViewBinding implements Unbinder {
  private EventDetailInfoAdapter.EventGuestHeaderViewHolder target;

  public EventDetailInfoAdapter$EventGuestHeaderViewHolder_ViewBinding(EventDetailInfoAdapter.EventGuestHeaderViewHolder target,
      View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is missing from the row or the view has the
    // wrong type, so a layout mismatch fails here rather than at first use.
    target.m_inviteGuest = Utils.findRequiredViewAsType(source, R.id.invite_guest, "field 'm_inviteGuest'", ImageView.class);
    target.m_guestCount = Utils.findRequiredViewAsType(source, R.id.guests_count, "field 'm_guestCount'", TextView.class);
  }

  @Override
  public void unbind() {
    EventDetailInfoAdapter.EventGuestHeaderViewHolder target = this.target;
    // The first unbind clears target, so a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_inviteGuest = null;
    target.m_guestCount = null;
  }
}
