/*
 * Shows a fixed list of influencers built in code, with five buttons that filter the list by
 * category. View creation draws the local user's avatar and then builds the list and its adapter.
 * A filter tap stores the chosen type, passes it to the adapter if one exists, and highlights the
 * matching button. The fragment makes no network or bus calls, and its attach and detach overrides
 * only call the superclass.
 */
package com.zennerix.activity.stories.collaborators;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.stories.collaborators.StoryCollaboratorInfluencerAdapter.StoryInfluencerFilterType;
import com.zennerix.adapter.SearchableAdapter;
import com.zennerix.model.story.StoryInfluencer;
import com.zennerix.restapi.Responses;
import com.zennerix.util.ImageUtil;
import com.zennerix.view.PPRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StoryCollaboratorSelectUsersInfluencersFragment extends StoryCollaboratorSelectUsersBaseSubFragment implements StoryCollaboratorInfluencerAdapter.ClickListener {
    private static final String TAG = StoryCollaboratorSelectUsersInfluencersFragment.class.getSimpleName();

    @BindView(R.id.user_picture) CircularImageView m_userPicture;
    @BindView(R.id.recycler_view) PPRecyclerView m_recyclerView;
    @BindView(R.id.influencer_filter_all) Button m_allFilterButton;
    @BindView(R.id.influencer_filter_tv_film) Button m_tvFilterButton;
    @BindView(R.id.influencer_filter_rockstar) Button m_rockstarFilterButton;
    @BindView(R.id.influencer_filter_comedian) Button m_comedianFilterButton;
    @BindView(R.id.influencer_filter_athlete) Button m_athleteFilterButton;

    /**
     * Null until a filter button is tapped. It is a fragment field rather than a view, so it
     * outlives view recreation and is re-applied by fillInfluencerList.
     */
    private StoryCollaboratorInfluencerAdapter.StoryInfluencerFilterType m_storyInfluencerType;
    private StoryCollaboratorInfluencerAdapter m_influencersAdapter;
    /**
     * Rebuilt from scratch on every view creation. It is handed to the adapter through
     * setInfluencers.
     */
    private List<StoryInfluencer> m_influencers;

    public static StoryCollaboratorSelectUsersInfluencersFragment newInstance() {
        return new StoryCollaboratorSelectUsersInfluencersFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateUserIconUI();
        fillInfluencerList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected SearchableAdapter getAdapter() {
        return m_influencersAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_collaborator_influencers;
    }

    private void updateUserIconUI() {
        Responses.Account account = UserData.getUserAccount();
        if (account != null && !TextUtils.isEmpty(account.profile_pic)) {
            String url = ImageUtil.compatibleImageUrl(account.profile_pic);

            ImageUtil.setProfilePic(account.getId(), m_userPicture, url, R.drawable.comment_avatar_back_grey);
        } else {
            m_userPicture.setImageResource(R.drawable.comment_avatar_back_grey);
        }

        if (getContext() != null)
            m_userPicture.setBorderColor(ContextCompat.getColor(getContext(), R.color.not_checked_in_avatar_border));
    }

    /**
     * Each button gets the highlight drawable only when its type equals m_storyInfluencerType, and
     * a transparent background otherwise. A null type leaves all five transparent, because no enum
     * constant equals null.
     */
    private void updateUIForSelectedFilterType() {
        m_allFilterButton.setBackgroundResource(m_storyInfluencerType == StoryInfluencerFilterType.StoryInfluencerFilterTypeAll ? R.drawable.button_influencer_price_background : R.color.transparent);
        m_tvFilterButton.setBackgroundResource(m_storyInfluencerType == StoryInfluencerFilterType.StoryInfluencerFilterTypeTVFilm ? R.drawable.button_influencer_price_background : R.color.transparent);
        m_rockstarFilterButton.setBackgroundResource(m_storyInfluencerType == StoryInfluencerFilterType.StoryInfluencerFilterTypeRockstar ? R.drawable.button_influencer_price_background : R.color.transparent);
        m_comedianFilterButton.setBackgroundResource(m_storyInfluencerType == StoryInfluencerFilterType.StoryInfluencerFilterTypeComedian ? R.drawable.button_influencer_price_background : R.color.transparent);
        m_athleteFilterButton.setBackgroundResource(m_storyInfluencerType == StoryInfluencerFilterType.StoryInfluencerFilterTypeAthleted ? R.drawable.button_influencer_price_background : R.color.transparent);
    }

    /**
     * The stored type and the button highlight change even when the adapter is null, so a later
     * fillInfluencerList can still apply the choice.
     */
    private void updateSelectedInfluencerFilterType(final StoryCollaboratorInfluencerAdapter.StoryInfluencerFilterType type) {
        m_storyInfluencerType = type;
        if (m_influencersAdapter != null) {
            m_influencersAdapter.setInfluencerFilterType(m_storyInfluencerType);
        }

        updateUIForSelectedFilterType();
    }

    /**
     * Must run after view binding, because it configures m_recyclerView. A fresh adapter replaces
     * any previous one on each call.
     */
    private void fillInfluencerList() {
        m_influencers = new ArrayList<>();

        // Each entry has a null profilePic and carries a drawable resource id for its icon. All
        // three share the same price and the occupation category "tv".
        StoryInfluencer influencer1 = new StoryInfluencer();
        influencer1.identifier = "1";
        influencer1.firstName = "Alex";
        influencer1.lastName = "Morrow";
        influencer1.occupation = "Sportscaster";
        influencer1.occupationCategory = "tv";
        influencer1.influencerIconResourceId = R.drawable.wolf_prof;
        influencer1.price = 14900;
        influencer1.profilePic = null;
        m_influencers.add(influencer1);

        StoryInfluencer influencer2 = new StoryInfluencer();
        influencer2.identifier = "2";
        influencer2.firstName = "Sam";
        influencer2.lastName = "Carter";
        influencer2.occupation = "TV Celebrity";
        influencer2.occupationCategory = "tv";
        influencer2.influencerIconResourceId = R.drawable.josh_prof;
        influencer2.price = 14900;
        influencer2.profilePic = null;
        m_influencers.add(influencer2);

        StoryInfluencer influencer3 = new StoryInfluencer();
        influencer3.identifier = "6";
        influencer3.firstName = "Jordan";
        influencer3.lastName = "Pike";
        influencer3.occupation = "Sportscaster";
        influencer3.occupationCategory = "tv";
        influencer3.influencerIconResourceId = R.drawable.had_prof;
        influencer3.price = 14900;
        influencer3.profilePic = null;
        m_influencers.add(influencer3);

        m_recyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);

        m_influencersAdapter = new StoryCollaboratorInfluencerAdapter(getContext(), this);
        m_influencersAdapter.setInfluencers(m_influencers);
        m_recyclerView.setAdapter(m_influencersAdapter);
        // Re-applies a filter chosen before the view was recreated. On a first creation the type
        // is null, so the adapter keeps its own default and no button is highlighted.
        if (m_storyInfluencerType != null) {
            updateSelectedInfluencerFilterType(m_storyInfluencerType);
        }
    }

    @Override
    public void onClickUser(StoryInfluencer user) {
    }

    /**
     * Connected to the button by the generated ViewBinding through a debouncing click listener.
     * The View argument is not used.
     */
    @OnClick(R.id.influencer_filter_all)
    void onAllFilterClicked(final View view) {
        updateSelectedInfluencerFilterType(StoryInfluencerFilterType.StoryInfluencerFilterTypeAll);
    }

    @OnClick(R.id.influencer_filter_tv_film)
    void onTVFilterClicked(final View view) {
        updateSelectedInfluencerFilterType(StoryInfluencerFilterType.StoryInfluencerFilterTypeTVFilm);
    }

    @OnClick(R.id.influencer_filter_rockstar)
    void onRockstarFilterClicked(final View view) {
        updateSelectedInfluencerFilterType(StoryInfluencerFilterType.StoryInfluencerFilterTypeRockstar);
    }

    @OnClick(R.id.influencer_filter_comedian)
    void onComedianFilterClicked(final View view) {
        updateSelectedInfluencerFilterType(StoryInfluencerFilterType.StoryInfluencerFilterTypeComedian);
    }

    /**
     * The enum constant StoryInfluencerFilterTypeAthleted is used exactly as the adapter declares
     * it.
     */
    @OnClick(R.id.influencer_filter_athlete)
    void onAthleteFilterClicked(final View view) {
        updateSelectedInfluencerFilterType(StoryInfluencerFilterType.StoryInfluencerFilterTypeAthleted);
    }
}
