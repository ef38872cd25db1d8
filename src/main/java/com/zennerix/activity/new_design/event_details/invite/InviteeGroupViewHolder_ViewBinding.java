/*
 * Connects InviteeGroupViewHolder to its layout. It looks up the title, the avatar widget and the
 * swipe layout by id and assigns them to the holder's fields, then wires the two tap capture views
 * to onClickGroup and onClickDeleteGroup. unbind reverses all of this and may run once per
 * instance; a second call throws.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.zennerix.R;
import com.zennerix.view.new_design.event.InviteeAvatarHorizontalListView;

public class InviteeGroupViewHolder_ViewBinding implements Unbinder {
  private InviteeGroupViewHolder target;

  /**
   * Kept so unbind can detach the click listeners that the constructor set.
   */
  private View groupRowClickCaptureView;

  private View deleteGroupClickCaptureView;

  public InviteeGroupViewHolder_ViewBinding(final InviteeGroupViewHolder target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails during construction if the view is missing or has another type,
    // rather than leaving a null field.
    target.m_titleView = Utils.findRequiredViewAsType(source, R.id.invitee_group_title_view, "field 'm_titleView'", TextView.class);
    target.m_inviteesWidget = Utils.findRequiredViewAsType(source, R.id.invitee_group_invitees_widget, "field 'm_inviteesWidget'", InviteeAvatarHorizontalListView.class);
    target.m_swipeRevealLayout = Utils.findRequiredViewAsType(source, R.id.swipe_reveal_layout, "field 'm_swipeRevealLayout'", SwipeRevealLayout.class);
    view = Utils.findRequiredView(source, R.id.group_row_click_capture_view, "method 'onClickGroup'");
    groupRowClickCaptureView = view;
    // The debouncing listener drops a click that comes right after one already handled, which
    // keeps a quick double tap from firing twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGroup(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_group_click_capture_view, "method 'onClickDeleteGroup'");
    deleteGroupClickCaptureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeleteGroup(p0);
      }
    });
  }

  @Override
  public void unbind() {
    InviteeGroupViewHolder target = this.target;
    // target is set to null straight after this check, so a repeated unbind ends here with an
    // error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_titleView = null;
    target.m_inviteesWidget = null;
    target.m_swipeRevealLayout = null;

    groupRowClickCaptureView.setOnClickListener(null);
    groupRowClickCaptureView = null;
    deleteGroupClickCaptureView.setOnClickListener(null);
    deleteGroupClickCaptureView = null;
  }
}
