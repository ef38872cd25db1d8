/*
 * Binds one group row to its view holder: it assigns the avatar strip and title views into the
 * holder and routes clicks on the row's capture view to onGroupCaptureViewClicked. unbind nulls
 * those fields and detaches the click listener, and throws if called twice.
 */
package com.zennerix.view.new_design.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.new_design.event.InviteeAvatarHorizontalListView;

public class UpdateGroupItemAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private UpdateGroupItemAdapter.GroupViewHolder target;

  private View m_groupRowClickCaptureView;

  @UiThread
  public UpdateGroupItemAdapter$GroupViewHolder_ViewBinding(final UpdateGroupItemAdapter.GroupViewHolder target,
      View source) {
    this.target = target;

    target.m_inviteesWidget = Utils.findRequiredViewAsType(source, R.id.invitee_group_invitees_widget, "field 'm_inviteesWidget'", InviteeAvatarHorizontalListView.class);
    target.m_groupTitleView = Utils.findRequiredViewAsType(source, R.id.invitee_group_title_view, "field 'm_groupTitleView'", TextView.class);
    // The capture view is bound only for its click method, not to a holder field, so this binding
    // keeps the sole reference for unbind.
    m_groupRowClickCaptureView = Utils.findRequiredView(source, R.id.group_row_click_capture_view, "method 'onGroupCaptureViewClicked'");
    m_groupRowClickCaptureView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGroupCaptureViewClicked(clickedView);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    UpdateGroupItemAdapter.GroupViewHolder target = this.target;
    // A null target means bindings were already cleared; unbind is one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_inviteesWidget = null;
    target.m_groupTitleView = null;

    m_groupRowClickCaptureView.setOnClickListener(null);
    m_groupRowClickCaptureView = null;
  }
}
