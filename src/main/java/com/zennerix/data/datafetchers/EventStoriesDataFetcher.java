/*
 * Fetches all event stories in a single RestAPI call, with no account check, storing the
 * response's eventstories as the result list and notifying completion or a fixed failure message.
 */
package com.zennerix.data.datafetchers;

import com.zennerix.ZenneRixApp;
import com.zennerix.model.story.EventStory;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;

import java.util.Date;

public class EventStoriesDataFetcher extends BaseDataFetcher<EventStory> {

    public EventStoriesDataFetcher() { }

    public void fetchItems() {
        m_initialRequestTime = new Date().getTime();
        RestAPI.getEventStories(new RetrofitCallback<Responses.GetEventStoriesResponse>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.GetEventStoriesResponse getEventStoriesResponse) {
                // notifyAllComplete sets both retrieval flags; there is no paging, so one response
                // is the full set.
                m_resultsArray = getEventStoriesResponse.eventstories;
                notifyAllComplete();
            }
            @Override
            public void failure() {
                notifyFetchFailed("Failed to fetch event stories");
            }
        });
    }
}
