/*
 * Connects a RecentChatsViewHolder to its row layout: the constructor fills nine view fields by id
 * and wires two click-capture views to the holder's row-click and photo-click methods, and unbind
 * reverses all of it. The two click views are kept in fields so unbind can detach their listeners
 * after clearing the holder's fields.
 */
package com.zennerix.activity.new_design.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zennerix.R;

public class RecentChatsViewHolder_ViewBinding implements Unbinder {
  private RecentChatsViewHolder target;

  /**
   * Click-capture view whose clicks call onRecentChatRowClicked; kept so unbind can remove its
   * listener.
   */
  private View view7f090461;

  /**
   * Click-capture view for the user photo, kept for the same reason.
   */
  private View view7f090462;

  public RecentChatsViewHolder_ViewBinding(final RecentChatsViewHolder target, View source) {
    this.target = target;

    target.m_userImageShadowView = Utils.findRequiredView(source, R.id.shadow_view, "field 'm_userImageShadowView'");
    target.m_userImageView = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'm_userImageView'", ImageView.class);
    target.m_activeStatusIcon = Utils.findRequiredViewAsType(source, R.id.active_status_icon, "field 'm_activeStatusIcon'", ImageView.class);
    target.m_dateTextView = Utils.findRequiredViewAsType(source, R.id.date_text_view, "field 'm_dateTextView'", TextView.class);
    target.m_nameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'm_nameTextView'", TextView.class);
    target.m_messageTextView = Utils.findRequiredViewAsType(source, R.id.message_content_text_view, "field 'm_messageTextView'", TextView.class);
    target.m_noChatsNamesLayout = Utils.findRequiredViewAsType(source, R.id.no_chat_names_layout, "field 'm_noChatsNamesLayout'", RelativeLayout.class);
    target.m_noChatsFullnameTextView = Utils.findRequiredViewAsType(source, R.id.no_chats_full_name_text_view, "field 'm_noChatsFullnameTextView'", TextView.class);
    target.m_noChatsUsernameTextView = Utils.findRequiredViewAsType(source, R.id.no_chats_username_text_view, "field 'm_noChatsUsernameTextView'", TextView.class);
    view7f090461 = Utils.findRequiredView(source, R.id.recent_chat_row_click_capture_view, "method 'onRecentChatRowClicked'");
    // ButterKnife's DebouncingOnClickListener ignores a click that follows another too quickly, so
    // a fast double tap reaches the handler once.
    view7f090461.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecentChatRowClicked(p0);
      }
    });
    view7f090462 = Utils.findRequiredView(source, R.id.recent_chat_user_image_click_capture_view, "method 'onRecentChatUserPhotoClicked'");
    view7f090462.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecentChatUserPhotoClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RecentChatsViewHolder target = this.target;
    // Unbinding twice throws, because target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_userImageShadowView = null;
    target.m_userImageView = null;
    target.m_activeStatusIcon = null;
    target.m_dateTextView = null;
    target.m_nameTextView = null;
    target.m_messageTextView = null;
    target.m_noChatsNamesLayout = null;
    target.m_noChatsFullnameTextView = null;
    target.m_noChatsUsernameTextView = null;

    // Removing the listeners stops the anonymous classes, which capture the holder as target, from
    // keeping it reachable through these views.
    view7f090461.setOnClickListener(null);
    view7f090461 = null;
    view7f090462.setOnClickListener(null);
    view7f090462 = null;
  }
}
