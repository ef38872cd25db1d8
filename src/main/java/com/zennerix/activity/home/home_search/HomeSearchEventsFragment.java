/*
 * Runs event searches in a list that reuses the base list fragment's fetcher, adapter setup and
 * paging. Each search points the fetcher at the search view with the box's text, replaces the
 * adapter and requests the next page. A search runs on resume when no results are held and
 * whenever the search box triggers one. The no-results message is shown only when the box holds
 * text.
 */
package com.zennerix.activity.home.home_search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.zennerix.R;
import com.zennerix.activity.home.HomeListAdapter;
import com.zennerix.activity.home.HomeListBaseFragment;
import com.zennerix.restapi.RestAPI;
import com.zennerix.view.common.SearchBoxView;

public class HomeSearchEventsFragment extends HomeListBaseFragment implements SearchBoxView.SearchBoxListener
{
  private static final String TAG = "HomeSearchEventsFragment";

  @BindView(R.id.no_results_text_view)
  TextView m_noResultsTextView;
  @BindView(R.id.search_view)
  SearchBoxView m_searchView;

  public static HomeSearchEventsFragment newInstance() {
    HomeSearchEventsFragment fragment = new HomeSearchEventsFragment();
    return fragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    m_searchView.setListener(this);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // When results already exist, no refetch is made, so returning to the tab keeps the earlier
    // list.
    if (m_dataFetcher.getResultsArray() == null || m_dataFetcher.getResultsArray().size() == 0) {
      displayEventsCategory(RestAPI.EventView.search);
    }
  }

  @Override
  protected void displayNoEventsMessage(RestAPI.EventView eventViewType)
  {
    // An empty box with no results is the starting state, not a failed search, so the message
    // stays hidden.
    boolean searchTextFound = !TextUtils.isEmpty(m_searchView.getSearchText());
    m_noResultsTextView.setVisibility(searchTextFound ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  protected void displayEventsCategory(RestAPI.EventView eventViewType)
  {
    searchForEventsWithText(m_searchView.getSearchText());
  }

  /**
   * A fresh adapter is built on each run, so rows from the previous query are not mixed with new
   * ones. The search text is read from the box at the time this runs.
   */
  private void searchForEventsWithText(final String text)
  {
    m_currentEventView = RestAPI.EventView.search;
    m_dataFetcher.setEventView(m_currentEventView);
    m_dataFetcher.setEventSearchText(m_searchView.getSearchText());
    m_homeListAdapter = new HomeListAdapter(getActivity(), m_dataFetcher, this, this);
    m_recyclerView.setAdapter(m_homeListAdapter);

    requestNextPage();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_home_search_events;
  }

  @Override
  public void onSearchBoxFocused() {
  }

  @Override
  public void onSearchTextChanged(String searchText) {
  }

  @Override
  public void onSearchTriggered(String searchText) {
    // Shows the refresh spinner and hides any stale no-results message before the new request
    // starts.
    m_swipeRefreshLayout.setRefreshing(true);
    m_noResultsTextView.setVisibility(View.INVISIBLE);
    searchForEventsWithText(searchText);
  }
}
