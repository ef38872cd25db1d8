/*
 * Loads, in one request, the collaboration stories of the signed-in account through RestAPI and
 * makes the response's eventstories the result list, then reports completion or failure to
 * listeners. removeStoryWithId later edits that list under m_resultLock.
 */
package com.zennerix.data.datafetchers;

import com.zennerix.ZenneRixApp;
import com.zennerix.UserData;
import com.zennerix.model.story.ContributorStory;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;

import java.util.Date;

public class CollaboratorStoriesDataFetcher extends BaseDataFetcher<ContributorStory> {

    public CollaboratorStoriesDataFetcher() { }

    public void fetchItems() {
        m_initialRequestTime = new Date().getTime();

        // Without a local account no request is sent, and listeners get a failure at once on the
        // calling thread.
        Responses.Account userAccount = UserData.getUserAccount();
        if (userAccount != null) {
            RestAPI.getCollaborationStories(userAccount.id, new RetrofitCallback<Responses.GetContributionStoriesResponse>(ZenneRixApp.getAppContext()) {
                @Override
                public void success(Responses.GetContributionStoriesResponse getContributionStoriesResponse) {
                    // The response list replaces the field rather than being copied into it, so
                    // lists handed out earlier by getResultsArray stay unchanged.
                    m_resultsArray = getContributionStoriesResponse.eventstories;
                    notifyAllComplete();
                }
                @Override
                public void failure() {
                    notifyFetchFailed("Failed to get collaboration stories");
                }
            });
        } else {
            notifyFetchFailed("Local user acccount not initialized");
        }
    }

    /**
     * Removes only the first story whose eventstory id equals id; stories with a null eventstory
     * are skipped, and listeners are not notified of the removal.
     */
    public void removeStoryWithId(final String id) {
        synchronized (m_resultLock) {
            for (int i = 0; i < m_resultsArray.size(); i++) {
                ContributorStory story = m_resultsArray.get(i);
                if (story.eventstory != null && story.eventstory.id.equals(id)) {
                    m_resultsArray.remove(i);
                    break;
                }
            }
        }
    }
}
