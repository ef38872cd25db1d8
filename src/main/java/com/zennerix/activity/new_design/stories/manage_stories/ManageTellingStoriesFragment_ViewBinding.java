/*
 * Binds the fragment's view fields to views looked up by id under a given root view, and clears
 * them again. The constructor fills every field through Butter Knife's
 * Utils.findRequiredViewAsType, which fails if a view is missing or has the wrong type. The quoted
 * field name is passed to that call for its error message. unbind nulls the same fields and may
 * run only once per binding.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zennerix.R;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.SearchBoxView;
import com.zennerix.view.new_design.common.header_tabs.HeaderTabsLayout;
import com.zennerix.view.new_design.stories.ManageStoriesSortBarView;
import com.zennerix.view.new_design.stories.ManageStoriesStatsView;

public class ManageTellingStoriesFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills; it is set to null by unbind, which marks the binding
   * as cleared.
   */
  private ManageTellingStoriesFragment target;

  /**
   * Each id must exist under source with the listed class, so the layout and these field types
   * have to change together.
   */
  public ManageTellingStoriesFragment_ViewBinding(ManageTellingStoriesFragment target, View source) {
    this.target = target;

    target.m_headerTabsLayout = Utils.findRequiredViewAsType(source, R.id.header_tabs, "field 'm_headerTabsLayout'", HeaderTabsLayout.class);
    target.m_searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'm_searchView'", SearchBoxView.class);
    target.m_sentStatsView = Utils.findRequiredViewAsType(source, R.id.sent_stats_view, "field 'm_sentStatsView'", ManageStoriesStatsView.class);
    target.m_receivedStatsView = Utils.findRequiredViewAsType(source, R.id.received_stats_view, "field 'm_receivedStatsView'", ManageStoriesStatsView.class);
    target.m_completeStatsView = Utils.findRequiredViewAsType(source, R.id.complete_stats_view, "field 'm_completeStatsView'", ManageStoriesStatsView.class);
    target.m_sortBar = Utils.findRequiredViewAsType(source, R.id.sort_bar, "field 'm_sortBar'", ManageStoriesSortBarView.class);
    target.m_swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.m_recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'm_recyclerView'", PPRecyclerView.class);
    target.m_loadingSpinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'm_loadingSpinner'", ProgressBar.class);
    target.m_noResultsTextView = Utils.findRequiredViewAsType(source, R.id.no_results_text_view, "field 'm_noResultsTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before the views are released, so a
    // second unbind throws instead of silently clearing again.
    ManageTellingStoriesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to views from the bound layout, so they
    // can be released once that layout is gone.
    target.m_headerTabsLayout = null;
    target.m_searchView = null;
    target.m_sentStatsView = null;
    target.m_receivedStatsView = null;
    target.m_completeStatsView = null;
    target.m_sortBar = null;
    target.m_swipeRefreshLayout = null;
    target.m_recyclerView = null;
    target.m_loadingSpinner = null;
    target.m_noResultsTextView = null;
  }
}
