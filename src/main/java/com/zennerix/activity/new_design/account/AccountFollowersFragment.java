/*
 * Followers version of the follow list. It loads and returns the people who follow the account and
 * also asks for the local user's follow set.
 */
package com.zennerix.activity.new_design.account;

import com.zennerix.model.common.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Display account followers
 */
public class AccountFollowersFragment extends AccountFollowFragment {

    private static final String TAG = "AccountFollowersFragment";

    public static AccountFollowersFragment newInstance() {
        return new AccountFollowersFragment();
    }

    /***********************************************
     * Subclass methods from parent
     ***********************************************/

    @Override
    protected void fetchFollowPeople() {
        // Also asks for the local user's follow set; when that fetch completes, the base class
        // redraws every row.
        if (m_dataFetcher != null) {
            m_dataFetcher.fetchFollowersOfUser();
            m_dataFetcher.fetchFollowedByLocalUser();
        }
    }

    @Override
    protected boolean hasFollowPeople() {
        // False while no fetcher is set.
        return (m_dataFetcher != null && m_dataFetcher.isFollowersOfUserFetched());
    }

    @Override
    protected List<Person> getFollowPeople() {
        if (m_dataFetcher != null) {
            return m_dataFetcher.getFollowersOfUser();
        }
        // Returns an empty list, not null, when there is no fetcher, so the screen shows an empty
        // list instead of clearing the adapter.
        return new ArrayList<>();
    }
}
