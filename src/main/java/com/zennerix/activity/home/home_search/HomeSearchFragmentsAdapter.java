/*
 * Supplies the three search pages to a pager, one per page-type constant in declaration order. It
 * remembers each fragment the pager instantiates so HomeSearchFragment can reach it by position.
 * Only the visible page is resumed.
 */
package com.zennerix.activity.home.home_search;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zennerix.PPFragment;
import com.zennerix.activity.home.home_search.user_search.HomeSearchPeopleFragment;
import com.zennerix.activity.leaderboard.LeaderboardFragment;

public class HomeSearchFragmentsAdapter extends FragmentStatePagerAdapter
{
	private static final String TAG = "HomeSearchFragmentsAdapter";

  public enum HomeSearchFragmentPageType {
    SearchPeople,
    SearchPlaces,
    SearchEvents
  }

  private PPFragment[] m_fragments;

	public HomeSearchFragmentsAdapter(FragmentManager fm)
	{
		// With this behavior, off-screen pages are held at STARTED, so only the current page
		// reaches RESUMED.
		super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	// override instantiateItem to keep track of the fragment for this position.
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
    // The cache gets one slot per page type and is allocated lazily. It stores whatever the
    // superclass returns, which may be a fragment restored from saved state rather than a new one
    // from getItem.
    if(m_fragments == null) {
      m_fragments = new PPFragment[HomeSearchFragmentPageType.values().length];
    }
		m_fragments[position] = (PPFragment)super.instantiateItem(container, position);
		return m_fragments[position];
	}

	@Override
	public Fragment getItem(int position)
	{
    // Position equals the enum ordinal: 0 gives SearchPeople, 1 SearchPlaces and 2 SearchEvents.
    HomeSearchFragmentPageType pageType = HomeSearchFragmentPageType.values()[position];
    switch (pageType) {
      case SearchEvents:
        return HomeSearchEventsFragment.newInstance();
      case SearchPeople:
        return HomeSearchPeopleFragment.newInstance();
      case SearchPlaces:
        return LeaderboardFragment.newInstance();
    }
    return null;
	}

	@Override
	public int getCount() {
    return HomeSearchFragmentPageType.values().length;
	}

	// try to get a pointer to a fragment at a specific position, which is cached from
  //  an earlier call to instantiateItem()
	public PPFragment getPageFragment(int position)
	{
		Fragment result = null;
    // Yields null before any page has been instantiated, or for a slot not yet filled.
    if(m_fragments != null) {
      result = m_fragments[position];
    }
		return (PPFragment) result;
	}
}
