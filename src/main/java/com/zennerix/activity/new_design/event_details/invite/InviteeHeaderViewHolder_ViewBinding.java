/*
 * Assigns the header holder's title text view and background view from its layout by id. unbind
 * clears both fields again, and it may run only once per instance, because a second call finds
 * target null and throws.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class InviteeHeaderViewHolder_ViewBinding implements Unbinder {
  private InviteeHeaderViewHolder target;

  public InviteeHeaderViewHolder_ViewBinding(InviteeHeaderViewHolder target, View source) {
    this.target = target;

    target.m_inviteeTitleText = Utils.findRequiredViewAsType(source, R.id.invitee_header_title_view, "field 'm_inviteeTitleText'", TextView.class);
    // Looked up as a plain View, so no type check is done for this field.
    target.m_backgroundView = Utils.findRequiredView(source, R.id.invitee_header_background_view, "field 'm_backgroundView'");
  }

  @Override
  public void unbind() {
    InviteeHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_inviteeTitleText = null;
    target.m_backgroundView = null;
  }
}
