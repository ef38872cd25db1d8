/*
 * Hosts a search box above a tab header and a pager of two people-search pages, and forwards the
 * box's text to both pages through the pager adapter. It registers with the event bus on attach
 * and unregisters on detach. On detach it also drops the adapter, so the next view creation builds
 * a new one. When the view is created it listens to the search box, clears the box's text, and
 * wires the adapter, pager and tab header, selecting the initial tab once layout has run.
 * Switching tabs and pausing both hide the keyboard, and the fragment is handed to each child page
 * as its keyboard-hiding listener.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.util.BusProvider;
import com.zennerix.view.DisableableViewPager;
import com.zennerix.view.common.HideKeyboardListener;
import com.zennerix.view.common.SearchBoxView;
import com.zennerix.view.new_design.common.header_tabs.HeaderTabsLayout;

public class HomeSearchPeopleFragment extends PPFragment implements HeaderTabsLayout.Listener,
        SearchBoxView.SearchBoxListener, HideKeyboardListener {

    private static final String TAG = "HomeSearchPeopleFragment";

    /**
     * Ordinal of SearchAddFriends, which is 0, so the add-friends page is selected first.
     */
    private static final int INITIAL_SELECTED_TAB =
            HomeSearchPeopleFragmentsAdapter.HomeSearchPeopleFragmentPageType.SearchAddFriends.ordinal();

    @BindView(R.id.header_tabs)
    HeaderTabsLayout m_headerTabsLayout;

    @BindView(R.id.home_search_people_fragment_pager)
    DisableableViewPager m_homeSearchPeopleFragmentPager;
    /**
     * Built lazily in initializeChildFragments and nulled in onDetach, so every use below checks
     * it for null first.
     */
    private HomeSearchPeopleFragmentsAdapter m_homeSearchPeoplePagerAdapter;

    @BindView(R.id.search_view)
    SearchBoxView m_searchView;

    // State Tracking, Options, and Callbacks
    private int m_currentSelectedTabIndex;


    // Lifecycle Methods

    public static HomeSearchPeopleFragment newInstance() {
        return new HomeSearchPeopleFragment();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Paired with the unregister call in onDetach, so the fragment receives bus events only
        // while it is attached.
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BusProvider.get().unregister(this);
        // Forces initializeChildFragments to build a new adapter on the child fragment manager
        // after the next attach.
        m_homeSearchPeoplePagerAdapter = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_searchView.setListener(this);
        // Posted to the view's message queue, so the text is cleared after onViewCreated returns
        // rather than during setup.
        m_searchView.post(new Runnable() {
            @Override
            public void run() {
                m_searchView.clearSearchText();
            }
        });

        initializeChildFragments();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keeps the keyboard from staying open when this screen is no longer in the foreground.
        hideKeyboard();
    }


    // Private Helper Methods

    private void initializeChildFragments() {
        // Test for safe failure if view loads after activity is destroyed
        if (getActivity() == null) {
            Log.e(TAG, "ERROR: HomeSearchFragment getActivity() is null");
            // Leaves the pager without an adapter and the tabs without a listener.
            return;
        }

        // While the fragment stays attached, a recreated view reuses the same adapter and its
        // recorded pages.
        if (m_homeSearchPeoplePagerAdapter == null) {
            m_homeSearchPeoplePagerAdapter = new HomeSearchPeopleFragmentsAdapter(getChildFragmentManager(), this);
        }

        // With swiping off, the page changes only through the header tabs via onTabChanged.
        m_homeSearchPeopleFragmentPager.enableSwiping(false);

        m_homeSearchPeopleFragmentPager.setAdapter(m_homeSearchPeoplePagerAdapter);
        // Stored before the posted runnables run, so the pager and the tab header both read the
        // same index.
        m_currentSelectedTabIndex = INITIAL_SELECTED_TAB;

        // Force call setCurrentItem() after layout initially configured
        m_homeSearchPeopleFragmentPager.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout; false jumps straight to the page without a scroll animation.
                m_homeSearchPeopleFragmentPager.setCurrentItem(m_currentSelectedTabIndex, false);
            }
        });

        m_headerTabsLayout.post(new Runnable() {
            @Override
            public void run() {
                // Force call selectTabAtIndex() after layout initially configured
                m_headerTabsLayout.selectTabAtIndex(m_currentSelectedTabIndex);
            }
        });

        m_headerTabsLayout.setListener(this);
    }


    // HideKeyboardListener Implementation

    public void hideKeyboard() {
        m_searchView.hideKeyboard();
    }


    // Callback Implementations

    @Override
    public void onTabChanged(final int tabIndex) {
        // Hides the keyboard first, then scrolls to the page with animation, unlike the instant
        // jump used at startup.
        hideKeyboard();

        if (m_homeSearchPeoplePagerAdapter != null) {
            m_homeSearchPeopleFragmentPager.setCurrentItem(tabIndex, true);
        }
    }

    @Override
    public void onSearchBoxFocused() {
    }

    @Override
    public void onSearchTextChanged(final String s) {
        // TextUtils.isEmpty is true for both null and "", so a null value reaches the pages as "".
        if (TextUtils.isEmpty(s)) {
            if (m_homeSearchPeoplePagerAdapter != null) {
                m_homeSearchPeoplePagerAdapter.notifySearchTextUpdated("");
            }
            return;
        }

        if (m_homeSearchPeoplePagerAdapter != null) {
            m_homeSearchPeoplePagerAdapter.notifySearchTextUpdated(s);
        }
    }

    @Override
    public void onSearchTriggered(final String s) {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_search_people;
    }
}
