/*
 * Loads the completed Tell Story invites from the remote service and keeps them as this fetcher's
 * results. On success the raw invites are converted into a fresh list under the result lock. The
 * inherited counters are then recomputed from it, and listeners are notified. On failure the error
 * is logged and a fetch failure is reported.
 */
package com.zennerix.data.datafetchers.stories;

import android.util.Log;

import com.zennerix.ZenneRixApp;
import com.zennerix.model.story.telling_stories.TellStoryCompleteRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;

import java.util.ArrayList;

/**
 * Class to retrieve complete Tell Story requests
 */
public class CompleteTellStoriesDataFetcher extends BaseTellStoriesDataFetcher {
    private static final String TAG = CompleteTellStoriesDataFetcher.class.getSimpleName();

    @Override
    public void fetchItems() {
        RestAPI.listOfCompleteTellStoryInvites(
                new RetrofitCallback<Responses.GetTellStoryInvitesResponse>(ZenneRixApp.getAppContext()) {
                    @Override
                    public void success(Responses.GetTellStoryInvitesResponse getTellStoryInvitesResponse) {
                        synchronized (m_resultLock) {
                            // The old list is replaced rather than cleared in place, so a null
                            // response or a missing or empty invites field yields an empty result
                            // instead of stale entries.
                            m_resultsArray = new ArrayList<>();
                            if ((getTellStoryInvitesResponse != null) &&
                                    (getTellStoryInvitesResponse.invites != null) &&
                                    (getTellStoryInvitesResponse.invites.size() > 0)) {

                                for (Responses.TellStoryRequestRaw raw : getTellStoryInvitesResponse.invites) {
                                    // Raw entries that the completed-request converter turns into
                                    // null are dropped.
                                    TellStoryRequest request = TellStoryCompleteRequest.tellStoryRequestFromRaw(raw);
                                    if (request != null) {
                                        m_resultsArray.add(request);
                                    }
                                }
                            }
                        }

                        // Counters are recomputed before notifying, so listeners see counts that
                        // match the new list; the method takes the lock itself.
                        calculateStatsFromResults();

                        // send notification that item is done fetching
                        notifyAllComplete();
                    }

                    @Override
                    public void failure() {
                        Log.e(TAG, "Failed to get list of complete tell story requests");

                        // The previous results and counters stay as they were.
                        notifyFetchFailed("Failed to get list of complete tell story requests");
                    }
                });
    }

}
