/*
 * Keeps the users who follow the local user in a map keyed by user id and shares it over the Otto
 * bus. The producer returns the held map while isCachedDataValid agrees, or else starts a fetch
 * and returns an event with null. The fetch callback rebuilds the map, restarts the retrieval time
 * and posts it. Nothing here edits the map between fetches, and reset drops it so the next
 * producer call fetches again.
 */
package com.zennerix.busevents.data_retrieved_events;

import android.content.Context;

import com.zennerix.UserData;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.RemoteDataProvider;
import com.squareup.otto.Produce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provider of data for other users that follow the current local app user.
 */
public class LocalUserFollowersProvider
    extends RemoteDataProvider
{
    private final Context m_context;
    private GetFollowersCallback m_getFollowersCallback;

    private Map<String, Responses.FollowedUser> m_followers;

    public LocalUserFollowersProvider(final Context context)
    {
        m_context = context;

        BusProvider.get().register(this);
    }

    @Produce
    public LocalUserFollowersRetrievedEvent produceLocalUserFollowingRetrievedEvent()
    {
        if (m_followers != null && isCachedDataValid())
        {
            return new LocalUserFollowersRetrievedEvent(m_followers);
        }

        refresh();

        // Subscribers must treat null as not loaded yet and wait for the posted event.
        return new LocalUserFollowersRetrievedEvent(null);
    }

    public void refresh()
    {
        // Only one request runs at a time, so a producer call during a fetch just returns null.
        if (m_getFollowersCallback == null || m_getFollowersCallback.isComplete())
        {
            m_getFollowersCallback = new GetFollowersCallback(m_context);
            RestAPI.getFollowers(UserData.getLocalUserId(), m_getFollowersCallback);
        }
    }

    public void reset()
    {
        if (m_followers != null)
        {
            // Events handed out earlier share this map instance, so clearing it empties their
            // subscribers' view too.
            m_followers.clear();
            m_followers = null;
        }
    }

    @Override
    protected long getCacheLifetimeInSeconds()
    {
        return 600;
    }

    private class GetFollowersCallback
        extends RetrofitCallback<Responses.GetFollowers>
    {
        public GetFollowersCallback(final Context context)
        {
            super(context);
        }

        @Override
        protected void success(final Responses.GetFollowers response) {
            // LinkedHashMap keeps the server's order; if an id repeats, it keeps its first
            // position but takes the later value.
            m_followers = new LinkedHashMap<>(response.followers.size());
            for (Responses.FollowedUser followedUser : response.followers)
            {
                m_followers.put(followedUser.id, followedUser);
            }

            resetRetrievalTime();

            BusProvider.get().post(new LocalUserFollowersRetrievedEvent(m_followers));
        }
    };
}
