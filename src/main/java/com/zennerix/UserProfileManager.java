package com.zennerix;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import com.zennerix.busevents.UserProfileChangedEvent;
import com.zennerix.busevents.follow_events.FollowedUserEvent;
import com.zennerix.busevents.follow_events.UnfollowedUserEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ImageUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Caches user profiles and requests them from the server when missing or stale
 */
public class UserProfileManager
{
    /** Amount of time to allow a cached profile to survive before refreshing */
    private static final long CACHE_LIFETIME_MS = 60 * 10 * 1000; // 10 minutes

    // Just a simple object to keep user profile data cached in a pseudo non-async fashion
    private static class ProfileInfo
    {
        public Responses.Profile m_profile;
        public String m_profilePicPath;
        public long m_retrievalTimeMs;

        /**
         * The retrieval time is left at 0, so a profile cached through this constructor counts as
         * stale on the next getProfile call unless a network update stamps the time.
         */
        public ProfileInfo(Responses.Profile profile)
        {
            m_profile = profile;
            m_profilePicPath = ImageUtil.compatibleImageUrl(profile.profile_pic);
        }
    }

    // Handles the server response for a single profile request
    private class GetProfileCallback extends RetrofitCallback<Responses.GetProfile>
    {
        /**
         * Set before the request is sent, because failure() has no response to read the ID from
         * and removes the pending entry by this value.
         */
        private String profileId;

        public GetProfileCallback(final Context context)
        {
            super(context);
        }

        public void setProfileId(final String profileId) {
            this.profileId = profileId;
        }

        @Override
        protected void success(final Responses.GetProfile response)
        {
            // The pending entry is dropped before the event is posted, so subscribers that call
            // getProfile in response are not held back by a request that has already finished.
            Responses.Profile profile = response.profile;

            // Remove from list of profiles to get and cache this profile for future requests
            m_getProfileCallbacks.remove(profile.id);
            updateProfile(profile, true);

            // Broadcast this event to be picked up by those interested
            BusProvider.get().post(new UserProfileChangedEvent(profile));
        }

        @Override
        protected void failure()
        {
            // Removing the entry lets a later getProfile retry. Nothing is cached and no event is
            // posted on failure.
            m_getProfileCallbacks.remove(profileId);
        }
    }

    //
    // Singleton getter & initializer
    //

    private static UserProfileManager s_manager;

    public static void init(Context context)
    {
        s_manager = new UserProfileManager(context);
        // Registering lets the manager receive its own UserProfileChangedEvent posts as well as
        // follow and upload events. get() returns null until this has run.
        BusProvider.get().register(s_manager);
    }

    public static UserProfileManager get()
    {
        return s_manager;
    }

    //
    // Class members
    //

    private final Context m_context;

    // This maps user ID to ProfileInfo
    private final SimpleArrayMap<String, ProfileInfo> m_profiles;
    /**
     * Holds one entry per user ID while its request is in flight, so repeated getProfile calls for
     * that ID send at most one request.
     */
    private final SimpleArrayMap<String, RetrofitCallback> m_getProfileCallbacks;

    private UserProfileManager(Context context)
    {
        m_context = context;
        m_profiles = new SimpleArrayMap<>(64);
        m_getProfileCallbacks = new SimpleArrayMap<>(8);
    }

    /**
     * Handle getting a user profile (from cache if available)
     * @param profileId User ID for profile
     */
    public void getProfile(String profileId)
    {
        // If we have the profile cached, then send the request directly (return it)
        ProfileInfo profileInfo = m_profiles.get(profileId);

        // Cache miss OR cache is too old: request refresher
        if (profileInfo == null || System.currentTimeMillis() >= profileInfo.m_retrievalTimeMs + CACHE_LIFETIME_MS)
        {
            // If we haven't started requesting this profile, then kick off the request
            RetrofitCallback callback = m_getProfileCallbacks.get(profileId);
            // CACHE_LIFETIME_MS is 600,000, so a profile fetched at 1,000,000 ms is refreshed from
            // 1,600,000 ms on. A missing or stale profile posts no event here, and callers hear
            // back only when the response arrives.
            if (callback == null)
            {
                // Create and run a new callback
                GetProfileCallback profileCallback = new GetProfileCallback(m_context);
                profileCallback.setProfileId(profileId);
                callback = profileCallback;
                m_getProfileCallbacks.put(profileId, callback);
                RestAPI.getProfile(profileId, callback);
            }
        }
        else
        {
            // Just return cached value
            BusProvider.get().post(new UserProfileChangedEvent(profileInfo.m_profile));
        }
    }

    /**
     * Handle getting a user profiles (from cache if available)
     * @param profileIds User IDs for profile retrieval
     */
    public void getProfiles(List<String> profileIds)
    {
        for (String profileId : profileIds) {
            // Duplicate IDs send at most one request while it is pending, but a fresh cached
            // profile posts one event per occurrence.
            getProfile(profileId);
        }
    }

    /**
     * Clear existing picture for this user (so it is permitted to refresh / request it again)
     * @param profileId User ID for profile
     */
    public void clearProfilePicCache(String profileId)
    {
        // Only the image is dropped from Picasso's memory cache. The profile data and its
        // retrieval time stay.
        ProfileInfo profileWrapper = m_profiles.get(profileId);
        if (profileWrapper != null && profileWrapper.m_profile != null && profileWrapper.m_profile.profile_pic != null)
        {
            // Uses the same URL transform as updateProfile, so both invalidate the same cache key.
            final String urlPath = ImageUtil.compatibleImageUrl(profileWrapper.m_profile.profile_pic);

            Picasso.with(m_context).invalidate(urlPath);
        }
    }

    /**
     * Get latest profile from server (if exists)
     * @param profileId User ID for profile
     */
    public void refreshProfile(String profileId)
    {
        // Clear out the cached profile and request it again
        m_profiles.remove(profileId);

        // Request an updated profile from server (if exists)
        getProfile(profileId);
    }

    @Subscribe
    public void onUserProfileChanged(UserProfileChangedEvent event)
    {
        // Null profiles are ignored because updateProfile reads profile.id. The update passes
        // fromNetwork false, so it never renews the retrieval time.
        if (event.m_profile == null) {
            return;
        }

        // Handle this profile changed event (particularly store into cache)
        updateProfile(event.m_profile, false);
    }

    @Subscribe
    public void onFollowedUser(FollowedUserEvent event)
    {
        String localUserId = UserData.getLocalUserId();

        // Following count update (for local user)
        ProfileInfo localInfo = m_profiles.get(localUserId);
        // Counts change only for profiles already cached. Uncached ones get the server's count
        // when fetched.
        if (localInfo != null) {
            localInfo.m_profile.following_count++;
        }

        // Followers count update (for followed user)
        ProfileInfo targetInfo = m_profiles.get(event.m_user.id);
        if (targetInfo != null) {
            targetInfo.m_profile.followers_count++;
        }
    }

    @Subscribe
    public void onUnfollowedUser(UnfollowedUserEvent event)
    {
        String localUserId = UserData.getLocalUserId();

        // Following count update (for local user)
        ProfileInfo localInfo = m_profiles.get(localUserId);
        if (localInfo != null) {
            localInfo.m_profile.following_count--;
        }

        // Followers count update (for unfollowed user)
        ProfileInfo targetInfo = m_profiles.get(event.m_user.id);
        if (targetInfo != null) {
            targetInfo.m_profile.followers_count--;
        }
    }

    @Subscribe
    public void onUploadFinished(UploadFinishedEvent event)
    {
        String localUserId = UserData.getLocalUserId();

        // Photo count update (for local user)
        ProfileInfo localInfo = m_profiles.get(localUserId);
        if (localInfo != null) {
            localInfo.m_profile.photo_count++;
        }
    }

    //
    // Helpers
    //

    private void updateProfile(Responses.Profile profile, boolean fromNetwork)
    {
        // Manually get the wrapper (contains retrieval time) and update it
        ProfileInfo UserProfileWrapper = m_profiles.get(profile.id);
        if (UserProfileWrapper != null)
        {
            UserProfileWrapper.m_profile = profile;

            if (fromNetwork)
            {
                // Only network data renews the entry's lifetime. The old picture is evicted from
                // Picasso so the new one is loaded instead of the cached image.
                UserProfileWrapper.m_retrievalTimeMs = System.currentTimeMillis();

                // Clear old profile photo (picture)
                if (profile != null && profile.profile_pic != null)
                {
                    final String urlPath = ImageUtil.compatibleImageUrl(profile.profile_pic);

                    // Manually remove profile pic from cache
                    Picasso.with(m_context).invalidate(urlPath);
                }
            }
        }
        else
        {
            // A new entry from the network is stamped with the current time; otherwise its
            // retrieval time stays 0. No picture is invalidated.
            ProfileInfo newInfo = new ProfileInfo(profile);
            if (fromNetwork)
            {
                newInfo.m_retrievalTimeMs = System.currentTimeMillis();
            }
            m_profiles.put(profile.id, newInfo);
        }
    }
}
