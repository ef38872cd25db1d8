/*
 * Finds the refresh layout, list, two text labels and loading spinner in the fragment's view by id
 * and stores them in its fields. unbind sets the same five fields to null and may run only once,
 * since a second call throws.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;

public class SearchAddFriendsFragment_ViewBinding implements Unbinder {
  private SearchAddFriendsFragment target;

  public SearchAddFriendsFragment_ViewBinding(SearchAddFriendsFragment target, View source) {
    this.target = target;

    // Butterknife throws if the id is missing or the view has another type, and its message names
    // the field. All five lookups must succeed before the fragment's onCreateView can configure
    // the list.
    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
    target.m_preSearchTextView = Utils.findRequiredViewAsType(source, R.id.pre_search_text_view, "field 'm_preSearchTextView'", TextView.class);
    target.m_noResultsTextView = Utils.findRequiredViewAsType(source, R.id.no_results_text_view, "field 'm_noResultsTextView'", TextView.class);
    target.m_loadingSpinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'm_loadingSpinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SearchAddFriendsFragment target = this.target;
    // The target was set to null by an earlier unbind, so the bindings are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_swipeRefreshLayout = null;
    target.m_recyclerView = null;
    target.m_preSearchTextView = null;
    target.m_noResultsTextView = null;
    target.m_loadingSpinner = null;
  }
}
