/*
 * Keeps the users the local user follows in a map keyed by user id and shares it over the Otto
 * bus. The producer hands out the map while it is held and isCachedDataValid agrees. Otherwise it
 * starts a fetch and returns an event with null, and the fetch callback rebuilds the map and posts
 * it. Follow and unfollow events patch the held map in place, so it stays current between fetches.
 * reset drops the map, so the next producer call fetches again.
 */
package com.zennerix.busevents.data_retrieved_events;

import android.content.Context;

import com.zennerix.UserData;
import com.zennerix.busevents.follow_events.FollowedUserEvent;
import com.zennerix.busevents.follow_events.UnfollowedUserEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.RemoteDataProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provider of data for the current local app user's following subscriptions.
 */
public class LocalUserFollowProvider
    extends RemoteDataProvider
{
    private final Context m_context;
    private GetFollowingCallback m_getFollowingCallback;

    private Map<String, Responses.FollowedUser> m_following;

    public LocalUserFollowProvider(final Context context)
    {
        m_context = context;

        BusProvider.get().register(this);
    }

    @Produce
    public LocalUserFollowingRetrievedEvent produceLocalUserFollowingRetrievedEvent()
    {
        if (m_following != null && isCachedDataValid())
        {
            return new LocalUserFollowingRetrievedEvent(m_following);
        }

        refresh();

        return new LocalUserFollowingRetrievedEvent(null);
    }

    @Subscribe
    public void onFollowedUser(final FollowedUserEvent busEvent)
    {
        // With no map held, the event is ignored, and a later fetch reads the server's list
        // instead.
        if (m_following != null)
        {
            // put replaces any entry with the same id, so a repeated follow event does not add a
            // duplicate.
            m_following.put(busEvent.m_user.id, busEvent.m_user);
        }
    }

    @Subscribe
    public void onUnfollowedUser(final UnfollowedUserEvent busEvent)
    {
        if (m_following != null)
        {
            m_following.remove(busEvent.m_user.id);
        }
    }

    public void refresh()
    {
        // Only one request runs at a time, so a producer call during a fetch just returns null.
        if (m_getFollowingCallback == null || m_getFollowingCallback.isComplete())
        {
            m_getFollowingCallback = new GetFollowingCallback(m_context);
            RestAPI.getFollowing(UserData.getLocalUserId(), m_getFollowingCallback);
        }
    }

    public void reset()
    {
        if (m_following != null)
        {
            // Events handed out earlier share this map instance, so clearing it empties their
            // subscribers' view too.
            m_following.clear();
            m_following = null;
        }
    }

    @Override
    protected long getCacheLifetimeInSeconds()
    {
        return 600;
    }

    private class GetFollowingCallback
        extends RetrofitCallback<Responses.GetFollowing>
    {
        public GetFollowingCallback(final Context context)
        {
            super(context);
        }

        @Override
        protected void success(final Responses.GetFollowing response) {
            // LinkedHashMap keeps the server's order; if an id repeats, it keeps its first
            // position but takes the later value.
            m_following = new LinkedHashMap<>(response.following.size());
            for (Responses.FollowedUser followedUser : response.following)
            {
                m_following.put(followedUser.id, followedUser);
            }

            resetRetrievalTime();

            // Posts the same map instance that later follow events change in place, so subscribers
            // holding it see those changes.
            BusProvider.get().post(new LocalUserFollowingRetrievedEvent(m_following));
        }
    };
}
