/*
 * Finds RecentChatsFragment's search box, recycler view and loading spinner in the inflated view
 * when the binding is built, and clears those three fields on unbind. Each lookup throws if the id
 * is missing or the view has a different type, so a layout change shows up at bind time.
 */
package com.zennerix.activity.new_design.chat;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.SearchBoxView;

public class RecentChatsFragment_ViewBinding implements Unbinder {
  private RecentChatsFragment target;

  public RecentChatsFragment_ViewBinding(RecentChatsFragment target, View source) {
    this.target = target;

    target.m_searchBoxView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'm_searchBoxView'", SearchBoxView.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recent_chats_recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
    target.m_recentChatsLoading = Utils.findRequiredViewAsType(source, R.id.recent_chats_loading_progress_bar, "field 'm_recentChatsLoading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    RecentChatsFragment target = this.target;
    // Because target is nulled on the first unbind, a second unbind finds it null and throws, so
    // unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_searchBoxView = null;
    target.m_recyclerView = null;
    target.m_recentChatsLoading = null;
  }
}
