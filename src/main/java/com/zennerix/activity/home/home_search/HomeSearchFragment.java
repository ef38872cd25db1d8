/*
 * Hosts the home search pages in a pager whose swiping is turned off, so pages change only through
 * the header tabs. Once the view exists, it attaches the pages adapter, selects the places page in
 * both the pager and the tabs without animation, and then listens for tab changes. It stays
 * registered with the event bus only while attached. Back presses and last-search-location
 * requests go to the places page when that page is current.
 */
package com.zennerix.activity.home.home_search;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.activity.leaderboard.LeaderboardFragment;
import com.zennerix.util.BusProvider;
import com.zennerix.view.DisableableViewPager;
import com.zennerix.view.new_design.common.header_tabs.HeaderTabsLayout;

public class HomeSearchFragment extends PPFragment implements HeaderTabsLayout.Listener
{
  private static final String TAG = "HomeSearchFragment";

  /**
   * Ordinal of SearchPlaces in the page enum, which is 1 given the order SearchPeople,
   * SearchPlaces, SearchEvents.
   */
  private static final int INITIAL_SELECTED_TAB = HomeSearchFragmentsAdapter.HomeSearchFragmentPageType.SearchPlaces.ordinal();

  @BindView(R.id.home_search_fragment_pager)
  DisableableViewPager m_homeSearchFragmentPager;
  @BindView(R.id.header_tabs)
  HeaderTabsLayout m_headerTabsLayout;

  private HomeSearchFragmentsAdapter m_homeSearchPagerAdapter;
  private int m_currentSelectedTabIndex;

  public static HomeSearchFragment newInstance() {
    return new HomeSearchFragment();
  }

  public interface HomeSearchListener {
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // Registering here and unregistering in onDetach keeps the bus registration to exactly the
    // attached period.
    BusProvider.get().register(this);
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    BusProvider.get().unregister(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    initializeChildFragments();
  }

  @Override
  protected int getLayoutId()
  {
    return R.layout.fragment_home_search;
  }

  private void initializeChildFragments()
  {
    // Without an activity, the pager gets no adapter; m_homeSearchPagerAdapter then stays null and
    // onTabChanged ignores every tab change.
    if(getActivity() == null) {
      Log.e(TAG, "ERROR: HomeSearchFragment getActivity() is null");
      return;
    }

    m_homeSearchPagerAdapter = new HomeSearchFragmentsAdapter(getChildFragmentManager());
    m_homeSearchFragmentPager.enableSwiping(false);
    m_homeSearchFragmentPager.setAdapter(m_homeSearchPagerAdapter);

    m_currentSelectedTabIndex = INITIAL_SELECTED_TAB;
    m_homeSearchFragmentPager.setCurrentItem(m_currentSelectedTabIndex, false);
    m_headerTabsLayout.selectTabAtIndex(m_currentSelectedTabIndex);
    // The listener is set only after the initial selection, so any callback raised by that
    // selection cannot reach onTabChanged.
    m_headerTabsLayout.setListener(this);
  }

  @Override
  public void onRefresh() { }

  public void willDisplayHomeSearchFragment()
  {
  }

  public LatLng getLastSearchLocation()
  {
    // Checks the pager's current item and returns null on any other page, or when the places page
    // has not been instantiated yet.
    if(m_homeSearchFragmentPager.getCurrentItem() == HomeSearchFragmentsAdapter.HomeSearchFragmentPageType.SearchPlaces.ordinal()) {
      PPFragment fragment = m_homeSearchPagerAdapter.getPageFragment(HomeSearchFragmentsAdapter.HomeSearchFragmentPageType.SearchPlaces.ordinal());
      if(fragment instanceof LeaderboardFragment) {
        return ((LeaderboardFragment)fragment).getLastSearchLocation();
      }
    }
    return null;
  }

  @Override
  public boolean handleBackPress()
  {
    // Checks m_currentSelectedTabIndex, which initializeChildFragments and onTabChanged set.
    if(m_currentSelectedTabIndex == HomeSearchFragmentsAdapter.HomeSearchFragmentPageType.SearchPlaces.ordinal()) {
      LeaderboardFragment leaderboardFragment = (LeaderboardFragment)m_homeSearchPagerAdapter.getPageFragment(HomeSearchFragmentsAdapter.HomeSearchFragmentPageType.SearchPlaces.ordinal());
      if(leaderboardFragment != null) {
        return leaderboardFragment.handleBackPress();
      }
    }
    return false;
  }

  @Override
  public void onTabChanged(int tabIndex)
  {
    // Tab changes that arrive before the adapter exists are ignored, so m_currentSelectedTabIndex
    // only changes together with the pager.
    if(m_homeSearchPagerAdapter != null) {
      m_currentSelectedTabIndex = tabIndex;
      m_homeSearchFragmentPager.setCurrentItem(tabIndex, true);
    }
  }
}
