package com.zennerix.data.datafetchers;

import com.zennerix.ZenneRixApp;
import com.zennerix.model.story.MyStoryPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;

import java.util.Date;

/**
 * Fetches one account's story photos and its streak info in a single request.
 */
public class MyStoryDataFetcher extends BaseDataFetcher<MyStoryPhoto> {

    ///region - Constructor

    public MyStoryDataFetcher(final String accountId)
    {
        super();

        m_accountId = accountId;
    }

    ///endregion


    ///region - BaseDataFetcher Override

    @Override
    public void fetchItems()
    {
        // Without an account id no request is made and the failure is reported right away.
        if (m_accountId == null)
        {
            notifyFetchFailed("Failed to fetch My Story Data");
            return;
        }

        //set get current time
        m_initialRequestTime = (new Date()).getTime();
        final long requestTime = m_initialRequestTime;

        //make the api call to the server and pull data
        RestAPI.getMyStoryForAccount(m_accountId, new RetrofitCallback<Responses.MyStoryResponse>(ZenneRixApp.getAppContext()) {
            // Streak values and results are replaced wholesale by this response; a missing account
            // block gives a streak of 0 and a null end date.
            @Override
            public void success(Responses.MyStoryResponse responseData) {
                //ignore a response to an older request
                if (m_initialRequestTime != requestTime) {
                    return;
                }

                //store the streak info and the results
                m_streakCount = (responseData.account != null) ? responseData.account.mystorystreak_count : 0;
                m_streakEnd   = (responseData.account != null) ? responseData.account.mystorystreak_ends  : null;
                // The response list is stored as is, not copied here.
                m_resultsArray = responseData.mystory;

                //notify complete
                notifyAllComplete();
            }

            @Override
            public void failure() {
                notifyFetchFailed("Failed to fetch My Story Data");
            }
        });
    }

    //endregion


    ///region - Public Methods

    public int getStreakCount() {
        return m_streakCount;
    }

    public Date getStreakEndDate() {
        return m_streakEnd;
    }

    ///endregion


    ///region - Streak storage

    private int   m_streakCount;
    private Date  m_streakEnd;

    ///endregion


    ///region - Private Properties

    private String m_accountId;

    ///endregion
}
