/*
 * Binds InviteeViewHolder's image and text views by id. It routes taps on the row's capture view
 * to onClickInvitee through a listener that drops a click coming right after another. unbind
 * clears those fields and the click listener, and it may be called only once.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class InviteeViewHolder_ViewBinding implements Unbinder {
  private InviteeViewHolder target;

  /**
   * Held only so unbind can remove the click listener.
   */
  private View inviteeRowClickCaptureView;

  public InviteeViewHolder_ViewBinding(final InviteeViewHolder target, View source) {
    this.target = target;

    View view;
    target.m_userImageView = Utils.findRequiredViewAsType(source, R.id.invitee_user_image_view, "field 'm_userImageView'", ImageView.class);
    target.m_tickImageView = Utils.findRequiredViewAsType(source, R.id.invitee_tick_image, "field 'm_tickImageView'", ImageView.class);
    target.m_fullNameTextView = Utils.findRequiredViewAsType(source, R.id.invitee_full_name_text_view, "field 'm_fullNameTextView'", TextView.class);
    target.m_usernameTextView = Utils.findRequiredViewAsType(source, R.id.invitee_username_text_view, "field 'm_usernameTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.invitee_row_click_capture_view, "method 'onClickInvitee'");
    inviteeRowClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInvitee(p0);
      }
    });
  }

  @Override
  public void unbind() {
    InviteeViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Setting target to null before the field resets makes a second unbind fail at the check
    // above.
    this.target = null;

    target.m_userImageView = null;
    target.m_tickImageView = null;
    target.m_fullNameTextView = null;
    target.m_usernameTextView = null;

    inviteeRowClickCaptureView.setOnClickListener(null);
    inviteeRowClickCaptureView = null;
  }
}
