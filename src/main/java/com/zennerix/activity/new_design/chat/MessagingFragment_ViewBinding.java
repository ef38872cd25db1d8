/*
 * Binds MessagingFragment's three view fields from a layout root and later clears them. The
 * constructor looks up each id as a required view of the expected type. unbind nulls those fields
 * and the stored target, so a second unbind throws IllegalStateException.
 */
package com.zennerix.activity.new_design.chat;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.chatlibrary.commons.messages.MessageInput;
import com.example.chatlibrary.commons.messages.MessagesList;
import com.zennerix.R;

public class MessagingFragment_ViewBinding implements Unbinder {
  private MessagingFragment target;

  public MessagingFragment_ViewBinding(MessagingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and names
    // the field in its message.
    target.m_messagesList = Utils.findRequiredViewAsType(source, R.id.messages_list, "field 'm_messagesList'", MessagesList.class);
    target.m_messageInput = Utils.findRequiredViewAsType(source, R.id.message_input, "field 'm_messageInput'", MessageInput.class);
    target.m_messagesLoadingView = Utils.findRequiredViewAsType(source, R.id.messaging_loading_progress_bar, "field 'm_messagesLoadingView'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MessagingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_messagesList = null;
    target.m_messageInput = null;
    target.m_messagesLoadingView = null;
  }
}
