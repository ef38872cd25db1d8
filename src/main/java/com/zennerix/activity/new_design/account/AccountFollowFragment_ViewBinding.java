/*
 * Finds the search box, list and refresh layout of AccountFollowFragment's layout by id, puts them
 * in its fields and sets those fields back to null on unbind.
 */
package com.zennerix.activity.new_design.account;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.SearchBoxView;

public class AccountFollowFragment_ViewBinding implements Unbinder {
  private AccountFollowFragment target;

  public AccountFollowFragment_ViewBinding(AccountFollowFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type. The
    // quoted text names the field in that error.
    target.m_searchBoxView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'm_searchBoxView'", SearchBoxView.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    AccountFollowFragment target = this.target;
    // unbind can run only once; a second call throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The local copy keeps the fragment reachable while its fields are cleared.
    this.target = null;

    target.m_searchBoxView = null;
    target.m_recyclerView = null;
    target.m_swipeRefreshLayout = null;
  }
}
