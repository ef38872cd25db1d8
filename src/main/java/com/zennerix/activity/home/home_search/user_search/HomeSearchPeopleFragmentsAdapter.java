/*
 * Supplies the add-friends and contacts search pages to a pager in enum order and hands each new
 * page the keyboard-hiding listener. instantiateItem records every page it returns, including
 * those the fragment manager restores or already holds. notifySearchTextUpdated then pushes text
 * to whichever pages exist: a people search on the first and a filter update on the second. Only
 * the visible page is resumed; the others stay at most started.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zennerix.PPFragment;
import com.zennerix.activity.home.BlankFragment;
import com.zennerix.view.common.HideKeyboardListener;

public class HomeSearchPeopleFragmentsAdapter extends FragmentStatePagerAdapter {

    /**
     * Constant order fixes page positions: SearchAddFriends is 0 and SearchContacts is 1. The
     * number of constants is also the page count and the size of m_fragments.
     */
    public enum HomeSearchPeopleFragmentPageType {
        SearchAddFriends, SearchContacts
    }

    private static final String TAG = "HomeSearchPeopleFragmentsAdapter";

    /**
     * Indexed by page ordinal. It is null until the first instantiateItem call, and each slot
     * stays null until that page is instantiated.
     */
    private PPFragment[] m_fragments;

    private HideKeyboardListener m_hideKeyboardListener;


    // Lifecycle Methods

    public HomeSearchPeopleFragmentsAdapter(final FragmentManager fm, final HideKeyboardListener hideKeyboardListener) {
        // Only the current page reaches the resumed state; the other page is held at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        m_hideKeyboardListener = hideKeyboardListener;
    }


    // FragmentStatePagerAdapter Overrides

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (m_fragments == null) {
            m_fragments = new PPFragment[HomeSearchPeopleFragmentPageType.values().length];
        }

        // super may return a fragment it already holds without calling getItem, so the page is
        // recorded here rather than in getItem.
        m_fragments[position] = (PPFragment) super.instantiateItem(container, position);
        return m_fragments[position];
    }

    @Override
    public Fragment getItem(final int position) {
        HomeSearchPeopleFragmentPageType pageType =
                HomeSearchPeopleFragmentsAdapter.HomeSearchPeopleFragmentPageType.values()[position];
        switch (pageType) {
            case SearchAddFriends:
                SearchAddFriendsFragment searchAddFriendsFragment = SearchAddFriendsFragment.newInstance();
                // The listener is passed only when getItem creates a fragment.
                searchAddFriendsFragment.setHideKeyboardListener(m_hideKeyboardListener);
                return searchAddFriendsFragment;

            case SearchContacts:
                SearchContactsFragment searchContactsFragment = SearchContactsFragment.newInstance();
                searchContactsFragment.setHideKeyboardListener(m_hideKeyboardListener);
                return searchContactsFragment;

            default:
                Log.e(TAG, "ERROR: Invalid position for getItem");
                return BlankFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return HomeSearchPeopleFragmentPageType.values().length;
    }


    // Public Methods

    public void notifySearchTextUpdated(final String searchString) {
        // Text arriving before any page is instantiated is dropped.
        if (m_fragments == null) {
            return;
        }

        // Each cast relies on getItem having created that fragment type for that ordinal.
        if (m_fragments[HomeSearchPeopleFragmentPageType.SearchAddFriends.ordinal()] != null) {
            ((SearchAddFriendsFragment) m_fragments[HomeSearchPeopleFragmentPageType.SearchAddFriends.ordinal()]).searchForPeople(searchString);
        }

        if (m_fragments[HomeSearchPeopleFragmentPageType.SearchContacts.ordinal()] != null) {
            ((SearchContactsFragment) m_fragments[HomeSearchPeopleFragmentPageType.SearchContacts.ordinal()]).updateFilterText(searchString);
        }
    }
}
