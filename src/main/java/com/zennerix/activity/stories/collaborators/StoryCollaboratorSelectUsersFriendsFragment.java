/*
 * Lists the people the local user follows so that one can be picked as a story collaborator. On
 * attach it requests the following list and registers a bus receiver. The response callback turns
 * each followed user into an EventInvitee and builds a fresh adapter, seeded with the inherited
 * m_collaboratorInviteStates map. View creation draws the user's avatar and reattaches any adapter
 * that already exists. Invite-response bus events update both the adapter row and that shared map,
 * so a later rebuilt adapter shows the same states. A row click forwards the user id and the
 * current message text to the base-class listener.
 */
package com.zennerix.activity.stories.collaborators;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.adapter.SearchableAdapter;
import com.zennerix.busevents.story_events.ContributorInviteResponseEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ImageUtil;
import com.zennerix.view.PPRecyclerView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StoryCollaboratorSelectUsersFriendsFragment extends StoryCollaboratorSelectUsersBaseSubFragment implements StoryCollaboratorUsersAdapter.ClickListener {
    private static final String TAG = StoryCollaboratorSelectUsersFriendsFragment.class.getSimpleName();

    @BindView(R.id.user_picture) CircularImageView m_userPicture;
    @BindView(R.id.recycler_view) PPRecyclerView m_recyclerView;

    /**
     * Stays null until the following request succeeds, and is replaced by a new instance on every
     * successful response.
     */
    StoryCollaboratorUsersAdapter m_collaboratorsAdapter;
    /**
     * The fragment itself is never registered on the bus. Only this inner object is, registered in
     * onAttach and unregistered in onDetach.
     */
    private BusReceiverClass m_busReceiver = new BusReceiverClass();

    public static StoryCollaboratorSelectUsersFriendsFragment newInstance() {
        return new StoryCollaboratorSelectUsersFriendsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateUserIconUI();

        // If the view is recreated while the fragment stays attached, the adapter built by an
        // earlier response is put back on the new RecyclerView. On a first creation it is usually
        // still null, and fillFollowUsers attaches it once the response arrives.
        if (m_collaboratorsAdapter != null) {
            m_recyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);
            m_recyclerView.setAdapter(m_collaboratorsAdapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The request is issued on every attach, before the view exists. The result is handled
        // later in GetFollowingCallback.success.
        getFollowUsers(UserData.getLocalUserId());

        BusProvider.get().register(m_busReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        BusProvider.get().unregister(m_busReceiver);
    }

    @Override
    protected SearchableAdapter getAdapter() {
        return m_collaboratorsAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collaborator_friends;
    }

    protected void getFollowUsers(String profileId) {
        // The callback is passed through the base class's registerRetrofitCallback, and the
        // returned object is kept in m_getFollowingCallback.
        RestAPI.getFollowing(profileId, m_getFollowingCallback = registerRetrofitCallback(null, new GetFollowingCallback(getActivity())));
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

        // getContext() returns null once the fragment is detached. In that case the border colour
        // is left unchanged, while the picture itself is still set.
        if (getContext() != null)
            m_userPicture.setBorderColor(ContextCompat.getColor(getContext(), R.color.not_checked_in_avatar_border));
    }

    private class GetFollowingCallback extends RetrofitCallback<Responses.GetFollowing> {
        public GetFollowingCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.GetFollowing response) {
            // The following list may be null. fillFollowUsers returns early in that case and
            // leaves any existing adapter in place.
            fillFollowUsers(response.following);
        }
    }

    /**
     * Rebuilds the adapter from scratch, so rows from any earlier response are discarded rather
     * than merged.
     */
    private void fillFollowUsers(List<Responses.FollowedUser> users) {
        if (users == null)
            return;

        m_recyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);

        m_collaboratorsAdapter = new StoryCollaboratorUsersAdapter(getContext(), this, UserData.getLocalUserId());

        // Copies names, username, id and picture one to one, keeping the server order and any
        // duplicates. An empty list yields an adapter with no rows.
        List<Responses.EventInvitee> inviteeList = new ArrayList<>();
        for (int i = 0; i < users.size(); ++i) {
            Responses.FollowedUser user = users.get(i);
            Responses.EventInvitee eventInvitee = new Responses.EventInvitee();
            eventInvitee.first_name = user.first_name;
            eventInvitee.last_name = user.last_name;
            eventInvitee.username = user.username;
            eventInvitee.user_id = user.id;
            eventInvitee.profile_pic = user.profile_pic;

            inviteeList.add(eventInvitee);
        }

        m_collaboratorsAdapter.setCollaborators(inviteeList);
        // Re-applies invite states recorded before this adapter existed, for example states from
        // bus events received while a previous list was shown.
        m_collaboratorsAdapter.updateWithInviteeStates(m_collaboratorInviteStates);
        m_collaboratorsAdapter.getFilter().filter("");
        m_recyclerView.setAdapter(m_collaboratorsAdapter);
    }

    @Override
    public void setInviteStates(final Map<String, StoryCollaboratorUsersAdapter.ContributorInviteState> states) {
        super.setInviteStates(states);
        if (m_collaboratorsAdapter != null) {
            m_collaboratorsAdapter.updateWithInviteeStates(states);
        }
    }

    @Override
    public void onClickUser(Responses.EventInvitee user) {
        // Nothing happens when no listener is set. The message text is read at click time, so it
        // reflects whatever is typed at that moment.
        if (m_selectCollaboratorListener != null)
            m_selectCollaboratorListener.onCollaboratorSelected(user.user_id, m_messageText.getText().toString());
    }

    /**
     * Holds the callback of the most recent following request.
     */
    private GetFollowingCallback m_getFollowingCallback;

    private class BusReceiverClass {
        @Subscribe
        public void onContributorInviteResponseEvent(ContributorInviteResponseEvent busEvent) {
            // A successful event maps to Invited and a failed one to NotInvited. The type "video"
            // maps to Video, and any other value, including null, maps to Audio. For example, a
            // successful event with type "audio" marks the row Invited/Audio.
            if (m_collaboratorsAdapter != null)
                m_collaboratorsAdapter.notifyInviteStateChange(busEvent.getUserId(), busEvent.isSuccess() ? StoryCollaboratorUsersAdapter.ContributorItemState.ContributorItemStateInvited : StoryCollaboratorUsersAdapter.ContributorItemState.ContributorItemStateNotInvited, (busEvent.getType() != null && busEvent.getType().equals("video") ? StoryCollaboratorUsersAdapter.ContributorInviteType.ContributorInviteTypeVideo : StoryCollaboratorUsersAdapter.ContributorInviteType.ContributorInviteTypeAudio));

            StoryCollaboratorUsersAdapter.ContributorInviteState oneState = new StoryCollaboratorUsersAdapter.ContributorInviteState();
            oneState.state = busEvent.isSuccess() ? StoryCollaboratorUsersAdapter.ContributorItemState.ContributorItemStateInvited : StoryCollaboratorUsersAdapter.ContributorItemState.ContributorItemStateNotInvited;
            oneState.type = busEvent.getType() != null && busEvent.getType().equals("video") ? StoryCollaboratorUsersAdapter.ContributorInviteType.ContributorInviteTypeVideo : StoryCollaboratorUsersAdapter.ContributorInviteType.ContributorInviteTypeAudio;
            // The map is written even when no adapter exists yet, so the state survives until the
            // next adapter is built. Entries are keyed by user id, and a later event for the same
            // user overwrites the earlier one.
            if (m_collaboratorInviteStates != null)
                m_collaboratorInviteStates.put(busEvent.getUserId(), oneState);
        }
    };
}
