/*
 * Looks up the fragment's user list and empty-state layout by id and stores them in its fields.
 * Either lookup fails if the view is missing or has the wrong type. unbind clears both fields once
 * and throws if called again.
 */
package com.zennerix.activity.blocked;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;

public class BlockedFragment_ViewBinding implements Unbinder {
  private BlockedFragment target;

  public BlockedFragment_ViewBinding(BlockedFragment target, View source) {
    this.target = target;

    // The list must be a RecyclerView and the empty-state view a RelativeLayout, or this lookup
    // throws naming the field.
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.blocked_users, "field 'm_recyclerView'", RecyclerView.class);
    target.m_noBlockedUsersLayout = Utils.findRequiredViewAsType(source, R.id.no_blocked_layout, "field 'm_noBlockedUsersLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BlockedFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_recyclerView = null;
    target.m_noBlockedUsersLayout = null;
  }
}
