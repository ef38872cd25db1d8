/*
 * A RecyclerView adapter base that keeps each row hidden until that user's profile has arrived.
 * The constructor registers a bus subscriber and requests every displayed profile. When a row is
 * bound before its profile is cached, it is hidden and its adapter position is recorded as
 * pending. When a profile-changed event arrives for a pending user, the profile is cached, the
 * pending entry is dropped, and that position is rebound, which fades the row in. Subclasses map
 * positions to user indexes and bind loaded profiles, and destroy must be called to unregister the
 * subscriber.
 */
package com.zennerix.util;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.UserProfileManager;
import com.zennerix.busevents.UserProfileChangedEvent;
import com.zennerix.restapi.Responses;
import com.squareup.otto.Subscribe;

import java.util.List;

public abstract class UserProfileAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<String> m_displayedUsers;
    /**
     * Pending users, keyed by user id, with the adapter position to refresh; the constructor seeds
     * it with each user's list index as its position.
     */
    private final SimpleArrayMap<String, Integer> m_userIdToAdapterPosition;
    private final SimpleArrayMap<String, Responses.Profile> m_profiles;
    private final Subscriber m_subscriber;

    protected UserProfileAdapter(List<String> displayedUsers) {
        m_displayedUsers = displayedUsers;
        m_userIdToAdapterPosition = new SimpleArrayMap<>(displayedUsers.size());
        m_profiles = new SimpleArrayMap<>(displayedUsers.size());
        m_subscriber = new Subscriber();
        BusProvider.get().register(m_subscriber);

        for (int i = 0; i < displayedUsers.size(); i++) {
            m_userIdToAdapterPosition.put(displayedUsers.get(i), i);
        }

        // Results come back only through the subscriber's profile-changed events, not as a return
        // value.
        UserProfileManager.get().getProfiles(displayedUsers);
    }

    public void destroy() {
        BusProvider.get().unregister(m_subscriber);
    }

    @Override
    public int getItemCount() {
        return m_displayedUsers.size();
    }

    @Override
    public final void onBindViewHolder(VH holder, int adapterPosition) {
        // The subclass chooses which list entry a position shows, so positions and list indexes
        // need not match.
        int userIndex = getDisplayedUserIndex(adapterPosition);
        String userId = m_displayedUsers.get(userIndex);

        Responses.Profile profile = m_profiles.get(userId);
        if (profile != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 1.f).start();
            onBindViewHolder(holder, profile, adapterPosition);
        } else {
            // Zero alpha lets the loaded branch animate the row from transparent to opaque once
            // its profile arrives.
            holder.itemView.setVisibility(View.INVISIBLE);
            holder.itemView.setAlpha(0);
            m_userIdToAdapterPosition.put(userId, adapterPosition);
            UserProfileManager.get().getProfile(userId);
        }
    }

    protected abstract void onBindViewHolder(VH holder, Responses.Profile profile, int adapterPosition);
    protected abstract int getDisplayedUserIndex(int adapterPosition);

    private class Subscriber {

        @Subscribe
        public void onUserProfileChanged(UserProfileChangedEvent busEvent) {
            // Events for users not pending are ignored, so a profile already delivered is not
            // replaced unless a later bind marks the user pending again.
            Integer index = m_userIdToAdapterPosition.get(busEvent.m_profile.id);
            if (index != null) {
                m_profiles.put(busEvent.m_profile.id, busEvent.m_profile);
                m_userIdToAdapterPosition.remove(busEvent.m_profile.id);
                notifyItemChanged(index.intValue());
            }
        }
    }
}
