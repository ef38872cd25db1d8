/*
 * Lists an event's invitees, without the local user, so one of them can be picked as a story
 * collaborator. onViewCreated creates the EventDetailsDataFetcher and calls fillContributorsList,
 * which starts an invitee fetch when none has succeeded yet. inviteesFetchCompleted then calls it
 * again to build the adapter. Invite outcomes arrive as bus events between onAttach and onDetach;
 * they update both the adapter rows and the shared m_collaboratorInviteStates map, and the adapter
 * is seeded from that map whenever it is built. A row click passes the invitee's id and the typed
 * message to the selection listener.
 */
package com.zennerix.activity.stories.collaborators;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.events.EventDetailsDataFetcher;
import com.zennerix.adapter.SearchableAdapter;
import com.zennerix.busevents.story_events.ContributorInviteResponseEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ImageUtil;
import com.zennerix.view.PPRecyclerView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the event's attendees, other than the local user, to pick as story collaborators.
 */
public class StoryCollaboratorSelectUsersAttendeesFragment extends StoryCollaboratorSelectUsersBaseSubFragment
        implements EventDetailsDataFetcher.EventDataFetcherListener, StoryCollaboratorUsersAdapter.ClickListener {

    private static final String TAG = StoryCollaboratorSelectUsersAttendeesFragment.class.getSimpleName();
    /**
     * This is the same key the extra injector reads into m_eventId.
     */
    private static final String ARG_EVENT_ID = "event_id";

    @BindView(R.id.recycler_view)
    PPRecyclerView m_recyclerView;

    @BindView(R.id.user_picture)
    CircularImageView m_userPicture;

    /**
     * Filled from the "event_id" extra; the data fetcher is created with it in onViewCreated.
     */
    String m_eventId;

    EventDetailsDataFetcher m_eventDetailsDataFetcher;

    StoryCollaboratorUsersAdapter m_collaboratorsAdapter;

    /**
     * Registered in onAttach and unregistered in onDetach, so invite events are handled only while
     * the fragment is attached.
     */
    BusReceiverClass m_busReceiver = new BusReceiverClass();

    public static StoryCollaboratorSelectUsersAttendeesFragment newInstance(final String eventId) {

        StoryCollaboratorSelectUsersAttendeesFragment fragment = new StoryCollaboratorSelectUsersAttendeesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_EVENT_ID, eventId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        m_eventDetailsDataFetcher = new EventDetailsDataFetcher(this, m_eventId);
        m_eventDetailsDataFetcher.setEventDataFetcherListener(this);

        updateUserIconUI();

        fillContributorsList();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        BusProvider.get().register(m_busReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.get().unregister(m_busReceiver);
    }

    @Override
    public void setInviteStates(final Map<String, StoryCollaboratorUsersAdapter.ContributorInviteState> inviteStates) {

        // The map is stored first, so an adapter built later by fillContributorsList picks it up;
        // an existing adapter is updated right away.
        super.setInviteStates(inviteStates);
        if (m_collaboratorsAdapter != null) {

            m_collaboratorsAdapter.updateWithInviteeStates(inviteStates);
        }
    }
    @Override
    protected int getLayoutId() {

        return R.layout.fragment_collaborator_attendees;
    }

    @Override
    protected SearchableAdapter getAdapter() {

        return m_collaboratorsAdapter;
    }

    private void updateUserIconUI() {

        UserData.getCheckinEvent();
        Responses.Account account = UserData.getUserAccount();

        if (account != null && !TextUtils.isEmpty(account.profile_pic)) {
            String url = ImageUtil.compatibleImageUrl(account.profile_pic);
            ImageUtil.setProfilePic(account.getId(), m_userPicture, url, R.drawable.comment_avatar_back_grey);
        } else {
            m_userPicture.setImageResource(R.drawable.comment_avatar_back_grey);
        }
        if (getContext() != null) {
            m_userPicture.setBorderColor(ContextCompat.getColor(getContext(), R.color.not_checked_in_avatar_border));
        }
    }

    private void fillContributorsList() {

        // Without fetched invitees, this starts a fetch and returns; inviteesFetchCompleted
        // re-enters here once the data is in.
        if (m_eventDetailsDataFetcher == null || !m_eventDetailsDataFetcher.isInviteesSuccessfullyFetched()) {

            if (m_eventDetailsDataFetcher != null) {
                m_eventDetailsDataFetcher.fetchInvitees();
            }
            return;
        }

        m_collaboratorsAdapter = new StoryCollaboratorUsersAdapter(getContext(), this, UserData.getLocalUserId());
        // The invitee list is copied, so removing the local user doesn't change the fetcher's own
        // list.
        List<Responses.EventInvitee> contributors = new ArrayList<>(m_eventDetailsDataFetcher.getInvitees());
        String localUserId = UserData.getLocalUserId();
        if (localUserId != null) {
            // After a removal, i-- steps back so the element that moved into slot i is checked
            // too: in [A, me, me, B] both "me" entries go.
            for (int i = 0; i < contributors.size(); i++) {

                if (localUserId.equals(contributors.get(i).user_id)) {

                    contributors.remove(i);
                    i--;
                }
            }
        }
        m_collaboratorsAdapter.setCollaborators(contributors);
        // Reapplies invite states recorded before this adapter existed, such as those from bus
        // events or setInviteStates.
        m_collaboratorsAdapter.updateWithInviteeStates(m_collaboratorInviteStates);
        m_recyclerView.setLinearLayoutManager(RecyclerView.VERTICAL);
        m_recyclerView.setAdapter(m_collaboratorsAdapter);
    }

    @Override
    public void eventPlotFetchCompleted() {

    }

    @Override
    public void eventPlotFetchFailed(final String errorMessage) {

    }

    @Override
    public void photoFetchCompleted() {

    }

    @Override
    public void photoFetchFailed(final String errorMessage) {

    }

    @Override
    public void inviteesFetchCompleted() {

        fillContributorsList();
    }

    /**
     * On failure no adapter is built, so getAdapter stays null and the search box filters nothing.
     */
    @Override
    public void inviteesFetchFailed(final String errorMessage) {

    }

    /**
     * Does nothing without a selection listener; the message is read from the text box at click
     * time.
     */
    @Override
    public void onClickUser(final Responses.EventInvitee contributor) {

        if (m_selectCollaboratorListener != null) {

            String message = m_messageText.getText().toString();
            m_selectCollaboratorListener.onCollaboratorSelected(contributor.getId(), message);
        }
    }


    private class BusReceiverClass {

        @Subscribe
        public void onContributorInviteResponseEvent(final ContributorInviteResponseEvent busEvent) {

            if (m_collaboratorsAdapter != null) {

                // A successful response marks the row Invited, otherwise NotInvited. A type of
                // "video" gives the video type, and any other type, null included, gives audio.
                m_collaboratorsAdapter.notifyInviteStateChange(busEvent.getUserId(),
                        busEvent.isSuccess() ? StoryCollaboratorUsersAdapter.ContributorItemState.ContributorItemStateInvited : StoryCollaboratorUsersAdapter.ContributorItemState.ContributorItemStateNotInvited,
                        busEvent.getType() != null && busEvent.getType().equals("video") ? StoryCollaboratorUsersAdapter.ContributorInviteType.ContributorInviteTypeVideo : StoryCollaboratorUsersAdapter.ContributorInviteType.ContributorInviteTypeAudio);
            }

            // Keep the state.
            StoryCollaboratorUsersAdapter.ContributorInviteState contributorInviteState = new StoryCollaboratorUsersAdapter.ContributorInviteState();
            contributorInviteState.state = busEvent.isSuccess() ? StoryCollaboratorUsersAdapter.ContributorItemState.ContributorItemStateInvited : StoryCollaboratorUsersAdapter.ContributorItemState.ContributorItemStateNotInvited;
            contributorInviteState.type = busEvent.getType() != null && busEvent.getType().equals("video") ? StoryCollaboratorUsersAdapter.ContributorInviteType.ContributorInviteTypeVideo : StoryCollaboratorUsersAdapter.ContributorInviteType.ContributorInviteTypeAudio;
            // Recording into the map lets a later rebuild of the adapter show the same state;
            // while the map is null, the outcome reaches only the current adapter, if there is
            // one.
            if (m_collaboratorInviteStates != null)
                m_collaboratorInviteStates.put(busEvent.getUserId(), contributorInviteState);
        }
    }

}
