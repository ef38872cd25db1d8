/*
 * Binds the fragment's swipe-refresh layout and recycler view from the inflated view by id,
 * failing if either is missing or has the wrong type. unbind clears those fields and the stored
 * target, so the binding can be released once.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class SearchContactsFragment_ViewBinding implements Unbinder {
  private SearchContactsFragment target;

  public SearchContactsFragment_ViewBinding(SearchContactsFragment target, View source) {
    this.target = target;

    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchContactsFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing anything.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_swipeRefreshLayout = null;
    target.m_recyclerView = null;
  }
}
