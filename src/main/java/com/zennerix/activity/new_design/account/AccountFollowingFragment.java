/*
 * Following version of the follow list: it loads and returns the accounts this account follows.
 */
package com.zennerix.activity.new_design.account;

import com.zennerix.model.common.Person;

import java.util.List;

/**
 * Display accounts the user is following
 */
public class AccountFollowingFragment extends AccountFollowFragment {

    private static final String TAG = "AccountFollowingFragment";

    public static AccountFollowingFragment newInstance() {
        return new AccountFollowingFragment();
    }


    /***********************************************
     * Subclass methods from parent
     ***********************************************/

    @Override
    protected void fetchFollowPeople() {
        // Loads only the followed list; the local user's follow set is not requested here.
        if (m_dataFetcher != null) {
            m_dataFetcher.fetchFollowedByUser();
        }
    }

    @Override
    protected boolean hasFollowPeople() {
        // Needs a fetcher already set, since it is called without a null check; the same holds for
        // getFollowPeople.
        return m_dataFetcher.isFollowedByUserFetched();
    }

    @Override
    protected List<Person> getFollowPeople() {
        return m_dataFetcher.getFollowedByUser();
    }
}
