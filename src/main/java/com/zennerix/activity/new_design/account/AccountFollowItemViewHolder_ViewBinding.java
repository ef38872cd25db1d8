/*
 * Looks up each row view by id, puts it in the holder's fields and routes three click views to the
 * holder's handler methods. Unbinding clears both the fields and the click listeners.
 */
package com.zennerix.activity.new_design.account;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class AccountFollowItemViewHolder_ViewBinding implements Unbinder {
  private AccountFollowItemViewHolder target;

  /**
   * These view references are kept so unbind can remove their click listeners.
   */
  private View chatButtonView;
  private View followButtonView;
  private View clickCaptureView;

  public AccountFollowItemViewHolder_ViewBinding(final AccountFollowItemViewHolder target, View source) {
    this.target = target;

    target.m_baseLayout = Utils.findRequiredViewAsType(source, R.id.base_layout, "field 'm_baseLayout'", RelativeLayout.class);
    target.m_userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'm_userImage'", ImageView.class);
    target.m_fullNameTextView = Utils.findRequiredViewAsType(source, R.id.full_name_text_view, "field 'm_fullNameTextView'", TextView.class);
    target.m_usernameTextView = Utils.findRequiredViewAsType(source, R.id.username_text_view, "field 'm_usernameTextView'", TextView.class);
    // Each button needs both a field and a click handler, so it is found once and then cast for
    // the field.
    View chatButton = Utils.findRequiredView(source, R.id.chat_button, "field 'm_chatButton' and method 'onChatButtonClicked'");
    target.m_chatButton = Utils.castView(chatButton, R.id.chat_button, "field 'm_chatButton'", ImageButton.class);
    this.chatButtonView = chatButton;
    // ButterKnife's debouncing listener drops a click that arrives before the previous click has
    // been handled.
    chatButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChatButtonClicked(p0);
      }
    });
    View followButton = Utils.findRequiredView(source, R.id.follow_button, "field 'm_followButton' and method 'onFollowButtonClicked'");
    target.m_followButton = Utils.castView(followButton, R.id.follow_button, "field 'm_followButton'", ImageButton.class);
    this.followButtonView = followButton;
    followButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowButtonClicked(p0);
      }
    });
    // The click-capture view has a handler but no field.
    View onFollowRowClickedView = Utils.findRequiredView(source, R.id.click_capture_view, "method 'onFollowRowClicked'");
    clickCaptureView = onFollowRowClickedView;
    onFollowRowClickedView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFollowRowClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AccountFollowItemViewHolder target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_baseLayout = null;
    target.m_userImage = null;
    target.m_fullNameTextView = null;
    target.m_usernameTextView = null;
    target.m_chatButton = null;
    target.m_followButton = null;

    // Removing the listeners stops taps from reaching a holder whose fields are now null.
    chatButtonView.setOnClickListener(null);
    chatButtonView = null;
    followButtonView.setOnClickListener(null);
    followButtonView = null;
    clickCaptureView.setOnClickListener(null);
    clickCaptureView = null;
  }
}
