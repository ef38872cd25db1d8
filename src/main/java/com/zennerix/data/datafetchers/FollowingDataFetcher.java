/*
 * Fetches the users followed by the account id given at construction and keeps them as the result
 * list. After a fetch, the two getters convert those users into Person objects, each under
 * m_resultLock and into a new list on every call.
 */
package com.zennerix.data.datafetchers;

import com.zennerix.ZenneRixApp;
import com.zennerix.model.common.Person;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.UniqueList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FollowingDataFetcher extends BaseDataFetcher<Responses.FollowedUser> {
    private String m_accountId;

    public FollowingDataFetcher(String accountId) {
        m_accountId = accountId;
    }

    public void fetchItems() {
        m_initialRequestTime = new Date().getTime();

        RestAPI.getFollowing(m_accountId, new RetrofitCallback<Responses.GetFollowing>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.GetFollowing getFollowing) {
                // The response list becomes the result list as is; a null following field leaves
                // m_resultsArray null, which both getters below then return as null.
                m_resultsArray = getFollowing.following;
                notifyAllComplete();
            }
            @Override
            public void failure() {
                notifyFetchFailed("Failed to get following users");
            }
        });
    }

    /**
     * Same conversion as getResultsAsPersonArray but into a UniqueList, so any rule about
     * duplicate Persons is the one UniqueList applies.
     */
    public UniqueList<Person> getResultsAsPersonUniqueList() {
        synchronized (m_resultLock) {
            if (m_resultsArray == null) return null;

            UniqueList<Person> personsData = new UniqueList<>();
            for (Responses.FollowedUser u : m_resultsArray) {
                personsData.add(Person.personFromFollowedUser(u));
            }
            return personsData;
        }
    }

    /**
     * Gives one Person per followed user in response order; before any fetch the result list is
     * the empty one from BaseDataFetcher, so this returns an empty list, not null.
     */
    public List<Person> getResultsAsPersonArray() {
        synchronized (m_resultLock) {
            if (m_resultsArray == null) return null;

            List<Person> personsData = new ArrayList<>();
            for (Responses.FollowedUser u : m_resultsArray) {
                personsData.add(Person.personFromFollowedUser(u));
            }
            return personsData;
        }
    }
}
