/*
 * Hosts up to three user list pages as child fragments, shows one at a time behind three buttons,
 * and turns a user pick on any page into an invitation request. onViewCreated creates or reuses
 * the pages, gives each this fragment as its listener and the one shared invite state map, then
 * selects the first enabled page. Picks are sent as audio invitations unless setCollaboratorType
 * set video or music first. The invitation result is broadcast on the bus rather than returned to
 * the page.
 */
package com.zennerix.activity.stories.collaborators;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.busevents.story_events.ContributorInviteResponseEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the people asked to tell the story, on three pages: friends, the event's guests and
 * influencers (friends and influencers only where enabled). A pick sends the invitation for the
 * current collaborator type; the answer goes out as a ContributorInviteResponseEvent, which the
 * pages show. All pages share one map of invite states.
 */
public class StoryCollaboratorSelectUsersFragment extends PPFragment implements StoryCollaboratorSelectUsersBaseSubFragment.StoryCollaboratorSelectUserListener {

    /**
     * Marks the hosts of this fragment; the fragment sends the invitations itself.
     */
    public interface Listener {
    }

    /**
     * The argument keys are written by newInstance; onViewCreated and onCollaboratorSelected read
     * the arguments without a null check, so the fragment must be created through newInstance.
     */
    private static final String ARG_STORY_ID = "story_id";
    private static final String ARG_ENABLE_FRIENDS = "enable_friends";
    private static final String ARG_ENABLE_INFLUENCERS = "enable_influencers";

    /**
     * Index order fixes the meaning used throughout: 0 friends, 1 guests, 2 influencers, matching
     * m_pages and the alpha calls in selectPage.
     */
    private static final String[] PAGE_TAGS = {"friends", "attendees", "influencers"};

    @BindView(R.id.friends_tab_button) Button m_friendsTabButton;
    @BindView(R.id.attendees_tab_button) Button m_attendeesTabButton;
    @BindView(R.id.influencers_tab_button) Button m_influencersTabButton;

    /**
     * Invitations are audio until setCollaboratorType runs.
     */
    private StoryCollaboratorFragment.StoryCollaboratorSectionType m_collaboratorType = StoryCollaboratorFragment.StoryCollaboratorSectionType.StoryCollaboratorSectionTypeAudio;
    /**
     * One map instance is handed to every page, so a state set through one page is seen by the
     * others.
     */
    private final Map<String, StoryCollaboratorUsersAdapter.ContributorInviteState> m_inviteStates = new HashMap<>();
    /**
     * An entry stays null when its page is disabled and none was kept from before.
     */
    private final StoryCollaboratorSelectUsersBaseSubFragment[] m_pages = new StoryCollaboratorSelectUsersBaseSubFragment[PAGE_TAGS.length];

    /**
     * storyId is the id the story's invitations are sent for; for an event story it is the
     * event's id, which the guests page also lists the guests of.
     */
    public static StoryCollaboratorSelectUsersFragment newInstance(final String storyId, final boolean enableFriends, final boolean enableInfluencers) {
        StoryCollaboratorSelectUsersFragment fragment = new StoryCollaboratorSelectUsersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STORY_ID, storyId);
        args.putBoolean(ARG_ENABLE_FRIENDS, enableFriends);
        args.putBoolean(ARG_ENABLE_INFLUENCERS, enableInfluencers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_story_collaborator_select_users;
    }

    public void setCollaboratorType(final StoryCollaboratorFragment.StoryCollaboratorSectionType collaboratorType) {
        m_collaboratorType = collaboratorType;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final boolean enableFriends = getArguments().getBoolean(ARG_ENABLE_FRIENDS);
        final boolean enableInfluencers = getArguments().getBoolean(ARG_ENABLE_INFLUENCERS);
        // The guests button is never hidden, and the guests page is always created when none was
        // kept.
        m_friendsTabButton.setVisibility(enableFriends ? View.VISIBLE : View.GONE);
        m_influencersTabButton.setVisibility(enableInfluencers ? View.VISIBLE : View.GONE);

        // Pages kept by the child fragment manager over a recreation are reused.
        final FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int i = 0; i < PAGE_TAGS.length; i++) {
            Fragment page = fragmentManager.findFragmentByTag(PAGE_TAGS[i]);
            // Creates a page only when none was kept and it is enabled. Example: friends off and
            // influencers on creates pages 1 and 2 and leaves m_pages[0] null. A page found by tag
            // is used even if its switch is now off.
            if (page == null && (i != 0 || enableFriends) && (i != 2 || enableInfluencers)) {
                page = (i == 0) ? StoryCollaboratorSelectUsersFriendsFragment.newInstance()
                        : (i == 1) ? StoryCollaboratorSelectUsersAttendeesFragment.newInstance(getArguments().getString(ARG_STORY_ID))
                        : StoryCollaboratorSelectUsersInfluencersFragment.newInstance();
                ft.add(R.id.select_users_fragment_container, page, PAGE_TAGS[i]);
            }
            m_pages[i] = (StoryCollaboratorSelectUsersBaseSubFragment) page;
            if (m_pages[i] != null) {
                // Set on kept pages too, so they report to this instance and share this instance's
                // map.
                m_pages[i].setListener(this);
                m_pages[i].setInviteStates(m_inviteStates);
            }
        }
        // Committed before selectPage commits its own transaction; the manager runs them in that
        // order, so the new pages exist when they are shown or hidden.
        ft.commit();

        // Without friends the guests page opens first.
        selectPage(enableFriends ? 0 : 1);
    }

    private void selectPage(final int pageIndex) {
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Null entries are skipped, so selecting the index of a missing page hides every page.
        for (int i = 0; i < m_pages.length; i++) {
            if (m_pages[i] != null) {
                if (i == pageIndex) {
                    ft.show(m_pages[i]);
                } else {
                    ft.hide(m_pages[i]);
                }
            }
        }
        ft.commit();

        // The selected button is fully opaque and the others half transparent.
        m_friendsTabButton.setAlpha(pageIndex == 0 ? 1.0f : 0.5f);
        m_attendeesTabButton.setAlpha(pageIndex == 1 ? 1.0f : 0.5f);
        m_influencersTabButton.setAlpha(pageIndex == 2 ? 1.0f : 0.5f);
    }

    @OnClick(R.id.friends_tab_button)
    public void onFriendsTabClicked() {
        selectPage(0);
    }

    @OnClick(R.id.attendees_tab_button)
    public void onAttendeesTabClicked() {
        selectPage(1);
    }

    @OnClick(R.id.influencers_tab_button)
    public void onInfluencersTabClicked() {
        selectPage(2);
    }

    /**
     * Invites the picked user, with the message typed on the page, to tell the story in the
     * current collaborator type.
     */
    @Override
    public void onCollaboratorSelected(final String userId, final String message) {
        // Video maps to "video", music to "music", and any other type, including the audio
        // default, to "audio".
        final String type = (m_collaboratorType == StoryCollaboratorFragment.StoryCollaboratorSectionType.StoryCollaboratorSectionTypeVideo) ? "video"
                : (m_collaboratorType == StoryCollaboratorFragment.StoryCollaboratorSectionType.StoryCollaboratorSectionTypeMusic) ? "music" : "audio";
        // Either outcome posts an event carrying userId, the success flag and the same type string
        // sent in the request.
        RestAPI.assignCollaboratorToEventStory(getArguments().getString(ARG_STORY_ID), userId, message, type, new RetrofitCallback<Responses.BaseResponse>(getActivity()) {
            @Override
            protected void success(Responses.BaseResponse response) {
                BusProvider.get().post(new ContributorInviteResponseEvent(userId, true, type));
            }

            @Override
            protected void failure() {
                BusProvider.get().post(new ContributorInviteResponseEvent(userId, false, type));
            }
        });
    }
}
