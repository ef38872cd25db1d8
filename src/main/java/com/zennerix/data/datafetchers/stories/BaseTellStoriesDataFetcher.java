/*
 * Shared state and operations for lists of Tell Story requests. A subclass fills the inherited
 * result list in fetchItems and then calls calculateStatsFromResults, which derives the public
 * counters from that list. Decline and type-change calls go to the remote service first. Only on
 * success do they patch the matching cached request and adjust the counters in place, without
 * refetching, and then pass the outcome to the caller's callback. The result list is walked and
 * the counters are changed while holding the inherited result lock.
 */
package com.zennerix.data.datafetchers.stories;

import android.util.Log;

import com.zennerix.Constants;
import com.zennerix.ZenneRixApp;
import com.zennerix.data.datafetchers.BaseDataFetcher;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequestBase;
import com.zennerix.model.story.telling_stories.TellStorySentRequest;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;

import java.util.Date;

import retrofit.Callback;

/**
 * Base implementation for retrieving Tell Story requests
 */
public class BaseTellStoriesDataFetcher extends BaseDataFetcher<TellStoryRequestBase> {
    private static final String TAG = BaseTellStoriesDataFetcher.class.getSimpleName();

    // list stats
    public int videoCount;
    public int audioCount;
    public int musicCount;
    /**
     * Declined and expired exclude each other: a request that is both counts only as declined.
     */
    public int declinedCount;
    public int expiredCount;
    /**
     * Counted independently of every other category.
     */
    public int influencerCount;
    /**
     * Each non-null request adds to exactly one of sentCount and recvCount, so after a
     * recalculation their sum equals the number of non-null results.
     */
    public int sentCount;
    public int recvCount;

    /**
     * Does nothing here, so the result list stays as it is until a subclass overrides this to load
     * it.
     */
    @Override
    public void fetchItems() {
        // base doesn't do anything unless extended
    }

    /**
     * Rebuilds every counter from zero by walking the current results. Each item is cast to
     * TellStoryRequest, so the list must hold only that type or its subtypes. A null or empty list
     * leaves all counters at zero. Example: a sent video request that is both declined and
     * expired, plus a received influencer audio request, give declined 1, expired 0, video 1,
     * audio 1, influencer 1, sent 1, recv 1.
     */
    protected void calculateStatsFromResults() {
        synchronized (m_resultLock) {
            resetStatCounts();

            if ((m_resultsArray != null) && (m_resultsArray.size() > 0)) {
                for (TellStoryRequestBase base : m_resultsArray) {
                    TellStoryRequest request = (TellStoryRequest) base;
                    // Null entries are skipped and count toward nothing.
                    if (request == null) {
                        continue;
                    }

                    if (request.isDeclined()) {
                        declinedCount++;
                    } else if (request.isExpired()) {
                        expiredCount++;
                    }

                    if (request.isInfluencer()) {
                        influencerCount++;
                    }

                    // A type other than video or audio leaves both of these counters unchanged.
                    Constants.StoryDictationType storyDictationType = request.getStoryDictationType();
                    if (storyDictationType == Constants.StoryDictationType.VIDEO) {
                        videoCount++;
                    } else if (storyDictationType == Constants.StoryDictationType.AUDIO) {
                        audioCount++;
                    }

                    if (request.isOutgoing()) {
                        sentCount++;
                    } else {
                        recvCount++;
                    }
                }
            }
        }

    }

    /**
     * Called under the lock by calculateStatsFromResults, so counts never build up across
     * recalculations.
     */
    protected void resetStatCounts() {
        videoCount = 0;
        audioCount = 0;
        musicCount = 0;
        declinedCount = 0;
        expiredCount = 0;
        influencerCount = 0;
        sentCount = 0;
        recvCount = 0;
    }

    /**
     * Attempt to decline a Tell A Story Request
     * <p>
     * Will do network call to remote service and report the result through the given callback.
     *
     * @param tellStory - story to be declined
     * @param callback  - callback for when network call is done; I will have already updated
     *                  the internal fetcher
     */
    public void declineTellStory(final TellStoryRequest tellStory, Callback<Responses.BaseResponse> callback) {
        // The service is addressed by contributor id, while the cached copy below is matched by
        // identifier.
        RestAPI.declineTellStoryRequest(
                tellStory.storyContributorId,
                new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
                    @Override
                    public void success(Responses.BaseResponse baseResponse) {
                        // update myself
                        synchronized (m_resultLock) {

                            // Stops at the first cached request with the same identifier, stamps
                            // decline_date with the current time and adds one to declinedCount
                            // without a full recalculation. If nothing matches, only the callback
                            // runs.
                            for (TellStoryRequestBase request : m_resultsArray) {
                                TellStoryRequest oldWork = (TellStoryRequest) request;

                                if (oldWork.identifier.equals(tellStory.identifier)) {
                                    oldWork.decline_date = new Date();

                                    declinedCount++;

                                    break;
                                }
                            }
                        }

                        // The caller's callback runs after the lock is released and receives no
                        // Retrofit response object.
                        callback.success(baseResponse, null);
                    }

                    @Override
                    public void failure() {
                        Log.e(TAG, "Failed to decline TellStoryRequest");

                        // A failed call leaves the cache and the counters unchanged.
                        callback.failure(null);
                    }
                });
    }

    /**
     * Switches a request to video while resending its message. A request that is already video is
     * refused at once through callback.failure, and no network call is made.
     */
    public void updateTellStoryToVideoType(final TellStoryRequest tellStory, Callback<Responses.BaseResponse> callback) {
        if (tellStory.getStoryDictationType() == Constants.StoryDictationType.VIDEO) {
            // already video, nothing to update
            callback.failure(null);
            return;
        }

        RestAPI.updateCollaboratorForEventStory(
                tellStory.storyContributorId,
                tellStory.message,
                "video",
                new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
                    @Override
                    protected void success(Responses.BaseResponse baseResponse) {
                        // update internal values if needed
                        synchronized (m_resultLock) {
                            for (TellStoryRequestBase request : m_resultsArray) {
                                // Only a cached TellStorySentRequest with the same identifier is
                                // patched; a match of another kind is left alone, but the callback
                                // still reports success. Example: with audio 2 and video 1,
                                // switching a sent audio request gives audio 1 and video 2. If the
                                // old type was neither, only video rises.
                                if (request.identifier.equals(tellStory.identifier)) {
                                    // sent only
                                    if (request instanceof TellStorySentRequest) {
                                        TellStoryRequest sentRequest = (TellStoryRequest) request;
                                        if (sentRequest.getStoryDictationType() == Constants.StoryDictationType.AUDIO) {
                                            audioCount--;
                                        }

                                        sentRequest.commentary_type = "video";
                                        videoCount++;
                                    }

                                    break;
                                }
                            }
                        }

                        callback.success(baseResponse, null);
                    }

                    @Override
                    protected void failure() {
                        Log.e(TAG, "Failed to update TellStoryRequest to video");

                        callback.failure(null);
                    }
                });
    }

    /**
     * Mirrors the video update with audio and video swapped; an audio request is refused without a
     * network call.
     */
    public void updateTellStoryToAudioType(final TellStoryRequest tellStory, Callback<Responses.BaseResponse> callback) {
        if (tellStory.getStoryDictationType() == Constants.StoryDictationType.AUDIO) {
            // already audio, nothing to update
            callback.failure(null);
            return;
        }

        RestAPI.updateCollaboratorForEventStory(
                tellStory.storyContributorId,
                tellStory.message,
                "audio",
                new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
                    @Override
                    protected void success(Responses.BaseResponse baseResponse) {
                        // update internal values if needed
                        synchronized (m_resultLock) {
                            for (TellStoryRequestBase request : m_resultsArray) {
                                if (request.identifier.equals(tellStory.identifier)) {
                                    // sent only
                                    if (request instanceof TellStorySentRequest) {
                                        TellStoryRequest sentRequest = (TellStoryRequest) request;
                                        // Switching a sent video request moves one count from
                                        // video to audio, giving, say, video 3 and audio 0
                                        // becoming video 2 and audio 1.
                                        if (sentRequest.getStoryDictationType() == Constants.StoryDictationType.VIDEO) {
                                            videoCount--;
                                        }

                                        sentRequest.commentary_type = "audio";
                                        audioCount++;
                                    }

                                    break;
                                }
                            }
                        }

                        callback.success(baseResponse, null);
                    }

                    @Override
                    protected void failure() {
                        Log.e(TAG, "Failed to update TellStoryRequest to audio");

                        callback.failure(null);
                    }
                });
    }
}
