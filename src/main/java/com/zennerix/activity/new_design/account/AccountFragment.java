/*
 * Shows the profile screen for one account id: a header with name, city, streak and picture, four
 * counted tabs backed by a view pager, and follow, block, mute, chat and edit buttons. Once the
 * view has been laid out, it sizes the bottom section, installs the child fragments and asks an
 * AccountScreenDataFetcher for the profile, the blocked users, the followers and the followed
 * lists. The fetcher answers through the listener callbacks below, which copy results into shared
 * flags (m_isMyAccount, m_amFollowing, m_accountBlocked, m_accountMuted) and redraw the buttons
 * from them. An outer scroll view hands scrolling over to the tab content once the header has
 * scrolled past a threshold.
 */
package com.zennerix.activity.new_design.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.data.datafetchers.account.AccountScreenDataFetcher;
import com.zennerix.model.common.Person;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.view.DisableableViewPager;
import com.zennerix.view.new_design.common.count_tabs.CountTabsLayout;
import com.zennerix.view.new_design.top_bar.StylishTopBarBase;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Acts as its own fetcher, tab, scroll and search listener, so every callback reaches the same
 * view fields and flags directly.
 */
public class AccountFragment extends PPFragment implements AccountScreenDataFetcher.AccountScreenDataFetcherListener,
        CountTabsLayout.Listener, View.OnScrollChangeListener, AccountFollowFragment.FollowFragmentSearchListener {

    private static final String TAG = "AccountFragment";

    // arg keys
    private static final String ARG_PROFILE_ID = "profile_id";
    /**
     * These keys match the ones AccountFragment$$ExtraInjector reads into m_accountId and
     * m_accountName.
     */
    private static final String ARG_PROFILE_NAME = "profile_name";

    // arguments
    String m_accountId;

    // optional
    @Nullable String m_accountName;

    // view
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout m_swipeRefreshLayout;
    @BindView(R.id.user_image_view) ImageView m_accountImageView;
    @BindView(R.id.star_image_view) ImageView m_starImageView;
    @BindView(R.id.account_tabs_layout) CountTabsLayout m_countTabsLayout;
    @BindView(R.id.account_view_pager) DisableableViewPager m_viewPager;
    @BindView(R.id.username_label) TextView m_usernameTextView;
    @BindView(R.id.address_label) TextView m_addressTextView;
    @BindView(R.id.streak_label) TextView m_streakTextView;
    @BindView(R.id.edit_account_button) Button m_editButton;
    @BindView(R.id.chat_button) ImageButton m_chatButton;
    @BindView(R.id.follow_button) Button m_followButton;
    @BindView(R.id.block_button) Button m_blockButton;
    @BindView(R.id.mute_button) Button m_muteButton;
    @BindView(R.id.outer_scroll_view) ScrollView m_outerScrollView;
    @BindView(R.id.account_sections_layout) RelativeLayout m_bottomLayout;

    // listener
    private Listener m_listener;

    // adapter
    private AccountFragmentsAdapter m_accountFragmentsAdapter;

    // fetcher
    private AccountScreenDataFetcher m_accountDataFetcher;

    // internal
    private Responses.Profile m_accountUser;
    private List<String> m_tabTitles;
    /**
     * Used both as the view pager page index and as the CountTabsLayout tab index, so both must
     * order their tabs the same way.
     */
    private int m_currentTabIndex;
    private final int TAB_INDEX_EVENTS = 0;
    private final int TAB_INDEX_PHOTOS = 1;
    private final int TAB_INDEX_FOLLOWERS = 2;
    private final int TAB_INDEX_FOLLOWING = 3;
    private int m_outerScrollableHeight; // scroll offset from which the child content may scroll

    // internal - flags
    private boolean m_initialLoadPerformed;
    
    private boolean m_profileLoaded;
    /**
     * Stays false until the followers list first arrives, which keeps the follow button invisible
     * instead of showing a guessed state.
     */
    private boolean m_followingLoaded;
    
    /**
     * Computed in onViewCreated by comparing m_accountId with the local user id; it switches
     * follow/edit and block/my-blocks behaviour.
     */
    private boolean m_isMyAccount;
    /**
     * Recomputed from m_blockedUsers in updateBlockButton and also set by the block callbacks;
     * while true, the follow button is disabled.
     */
    private boolean m_accountBlocked;
    /**
     * Flipped by each mute click and drawn by updateMuteButton.
     */
    private boolean m_accountMuted;
    /**
     * Result of shouldShowPrivately after each profile load or update; when true, all tab counts
     * are shown as -1.
     */
    private boolean m_showPrivately;
    /**
     * True when the local user id appears in the fetcher's followers list for this account.
     */
    private boolean m_amFollowing;
    
    // internal - data
    private List<Person> m_blockedUsers;

    /**
     * The name may be null: configureTopBar then shows an empty title, and
     * accountDetailsFetchComplete fills it in from the profile's full name.
     */
    public static AccountFragment newInstance(final String accountId, final String accountName) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROFILE_ID, accountId);
        args.putString(ARG_PROFILE_NAME, accountName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the hosting context; onAttach keeps it only if the context implements it, so
     * the clicks that use it do nothing otherwise.
     */
    public interface Listener {
        void onChatButtonClicked(final Person person);
        void onEditClicked();
        void onMyBlocksClicked(final String blockedUsersJson);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Calls equals on m_accountId, so the id must be set before the view exists; the injector
        // throws when profile_id is missing.
        m_isMyAccount = m_accountId.equals(UserData.getLocalUserId());
        // Starts as an empty list so updateBlockButton's contains check works before the blocked
        // list arrives.
        m_blockedUsers = new ArrayList<>();
        
        // account data fetcher
        if (m_accountDataFetcher == null) {
            m_accountDataFetcher = new AccountScreenDataFetcher(m_accountId);
            m_accountDataFetcher.addListener(this);
            m_accountDataFetcher.registerBusNotifications();
        }

        configureTopBar();

        // Posting defers the work until after layout, so the heights read in
        // updateLayoutForFragmentSize are real. The adapter is built with the fetcher before any
        // fetch starts, and refreshBlockedAccounts disables the block button before its request
        // goes out.
        view.getRootView().post(new Runnable() {
            @Override
            public void run() {
                updateLayoutForFragmentSize(view);
                initializeChildFragments();
                refreshAccount();
                refreshBlockedAccounts();
                refreshFollowers();
                refreshFollowing();
            }
        });

        // Pull-to-refresh reloads only the profile and the visible tab page; blocked users and
        // follow lists are not fetched again here.
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAccount();
                m_accountFragmentsAdapter.refreshPage(m_viewPager.getCurrentItem());
            }
        });

        m_outerScrollView.setOnScrollChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            m_listener = (Listener) context;
        }
        // Bus registration here is what delivers the @Subscribe events; onDetach undoes it.
        BusProvider.get().register(this);
    }

    @Override public void onDetach() {
        super.onDetach();
        m_listener = null;
        BusProvider.get().unregister(this);
        // Besides undoing onAttach, stops the fetcher's bus notifications registered in
        // onViewCreated; the fetcher object itself is kept.
        m_accountDataFetcher.unregisterBudNotifications();
    }

    /**
     * The title is the passed name or empty until the profile arrives; stylish top bars also get
     * their done and group buttons hidden.
     */
    private void configureTopBar() {
        PPActivity activity = getPPActivity();
        if (activity != null) {
            activity.setActionBarTitle(m_accountName == null ? "" : m_accountName);
            if (activity instanceof PPStylishTopBarActivity) {
                StylishTopBarBase topBar = ((PPStylishTopBarActivity) activity).getStylishTopBar();
                topBar.setDoneHidden(true);
                topBar.setGroupButtonHidden(true);
            }
        }
    }

    /**
     * Gives the tab section the scene root height minus a margin, so the tabs nearly fill the
     * screen once the header scrolls away. Example: a 1800 px root and a 120 px margin give a 1680
     * px section.
     */
    private void updateLayoutForFragmentSize(final View fragmentView) {
        int mainContentHeight = getActivity().getContentScene().getSceneRoot().getHeight();

        final int margin = fragmentView.getContext().getResources().getDimensionPixelSize(R.dimen.account_scroll_to_above_bottom_size);
        // child scrolling starts just before the top details are fully scrolled away
        float scrollAddition = 0.99f;
        // The int cast truncates: a 400 px header times 0.99 gives 396.0, so child scrolling turns
        // on at outer scrollY 396.
        m_outerScrollableHeight = (int)(fragmentView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.account_top_details_height) * scrollAddition);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                mainContentHeight - margin);
        m_bottomLayout.setLayoutParams(layoutParams);
    }

    /**
     * Returns early when the fragment is not attached. The adapter is created once, with the
     * shared fetcher.
     */
    private void initializeChildFragments() {
        if (getActivity() == null) {
            Log.e(TAG, "ERROR: AccountFragment getActivity() is null");
            return;
        }
        
        if (m_accountFragmentsAdapter == null) {
            m_accountFragmentsAdapter = new AccountFragmentsAdapter(getChildFragmentManager(), m_accountDataFetcher);
            m_accountFragmentsAdapter.setFollowFragmentSearchListener(this);
        }
        // With swiping off, pages change only through CountTabsLayout, which calls onTabChanged.
        m_viewPager.enableSwiping(false);
        m_viewPager.setAdapter(m_accountFragmentsAdapter);
        
        m_currentTabIndex = TAB_INDEX_EVENTS;
        // Both posted selections read m_currentTabIndex when they run, so a tab change made before
        // then is the one applied.
        m_viewPager.post(new Runnable() {
            @Override
            public void run() {
                m_viewPager.setCurrentItem(m_currentTabIndex, false);
            }
        });
        m_countTabsLayout.post(new Runnable() {
            @Override
            public void run() {
                m_countTabsLayout.selectTabAtIndex(m_currentTabIndex);
            }
        });
        m_countTabsLayout.setListener(this);
    }

    /**
     * True only for someone else's private account that the local user does not follow, i.e.
     * followed_status is empty or anything but "1". Example: private_account 1 with
     * followed_status "0" gives true; with "1" it gives false; the own account always gives false.
     * m_accountUser must already be loaded.
     */
    private boolean shouldShowPrivately() {
        return !m_isMyAccount &&
                m_accountUser.private_account != 0
                && (TextUtils.isEmpty(m_accountUser.followed_status)
                || !m_accountUser.followed_status.equals("1"));
    }

    public void hideKeyboard() {
        m_accountFragmentsAdapter.hideKeyboard();
    }

    private void configureSummaryView() {
        // getResources below needs an attached fragment, so nothing is drawn when detached or
        // without a context.
        if (isDetached() || getContext() == null) {
            return;
        }
        m_usernameTextView.setText(m_accountUser.decodedUsername());
        m_addressTextView.setText(m_accountUser.decodedCity());

        // The count is passed both to pick the plural form and as the format argument, e.g. 5
        // picks the plural for 5 and prints 5.
        String streakDays = getResources().getQuantityString(R.plurals.streak_days,
                m_accountUser.mystorystreak_count,
                m_accountUser.mystorystreak_count);
        m_streakTextView.setText(streakDays);

        loadProfileImage();
    }

    private void loadProfileImage() {
        // The image view is left unchanged when no usable URL comes back.
        String imageUrl = ImageUtil.compatibleImageUrl(m_accountUser.profile_pic);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtil.setProfilePic(m_accountUser.id, m_accountImageView, imageUrl, R.drawable.no_image_icon);
        }
    }

    /**
     * Only acts when private, overwriting all four counts with -1 and keeping the same true/false
     * flags that updateTabCounts uses per tab; otherwise the real counts stay.
     */
    private void updateUIForPrivacy() {
        if (m_showPrivately) {
            m_countTabsLayout.setCountForIndex(TAB_INDEX_EVENTS, -1, false);
            m_countTabsLayout.setCountForIndex(TAB_INDEX_PHOTOS, -1, false);

            m_countTabsLayout.setCountForIndex(TAB_INDEX_FOLLOWERS, -1, true);
            m_countTabsLayout.setCountForIndex(TAB_INDEX_FOLLOWING, -1, true);
        }
    }

    /**
     * Chat shows only when the local user follows this account, it is not the own account, and the
     * events or photos tab is selected. INVISIBLE keeps the button's layout space.
     */
    private void updateChatButtonVisibility() {
        // hidden
        if (!m_amFollowing
                || m_isMyAccount
                || (m_currentTabIndex != TAB_INDEX_EVENTS && m_currentTabIndex != TAB_INDEX_PHOTOS)) {
            m_chatButton.setVisibility(View.INVISIBLE);
        }
        // visible
        else {
            m_chatButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For another account, the follow button appears only after the followers list has loaded. Its
     * text and selection mirror m_amFollowing, it is disabled while blocked, and updateMuteButton
     * then re-enables mute. For the own account, only the edit button shows. Chat visibility is
     * redrawn last because it depends on m_amFollowing.
     */
    private void updateFollowButton() {
        if (!m_isMyAccount) {
            // not my account
            // hide edit button
            // show follow button
            
            m_muteButton.setEnabled(false);
            m_followButton.setVisibility(m_followingLoaded ? View.VISIBLE : View.INVISIBLE);
            m_editButton.setVisibility(View.INVISIBLE);

            if (!m_amFollowing) {
                // unselected follow button
                m_followButton.setSelected(false);
                m_followButton.setText(R.string.account_follow);
            } else {
                // selected follow button
                m_followButton.setSelected(true);
                m_followButton.setText(R.string.account_unfollow);
            }
            
            // disable button if blocked
            m_followButton.setEnabled(!m_accountBlocked);
            
            // enabled button anyway
            updateMuteButton();
        } else {
            // my account
            // show edit button
            // hide follow button

            m_muteButton.setEnabled(false);
            m_followButton.setVisibility(View.INVISIBLE);
            m_editButton.setVisibility(View.VISIBLE);
            m_editButton.setEnabled(true);
        }

        updateChatButtonVisibility();
    }

    /**
     * In both branches, the button is enabled only once the fetcher reports that blocked users
     * were fetched.
     */
    private void updateBlockButton() {
        if (m_isMyAccount) {
            // show my blocks
            // button is enabled once the blocked users are loaded
            m_blockButton.setEnabled(m_accountDataFetcher.isBlockedUsersFetched());
            m_blockButton.setSelected(true);
            m_blockButton.setText(R.string.account_blocked);
        } else {
            m_blockButton.setEnabled(m_accountDataFetcher.isBlockedUsersFetched()); // enabled if we finished loading blocked users

            // Membership is tested with a Person built from only the account id, and
            // m_accountBlocked is overwritten from the list on every call.
            boolean unblocked = !m_blockedUsers.contains(Person.personWithIdOnly(m_accountId));
            m_accountBlocked = !unblocked;

            // selected when blocked
            m_blockButton.setSelected(m_accountBlocked);
            m_blockButton.setText(m_accountBlocked ? R.string.account_unblock : R.string.account_block);
        }
    }

    private void updateMuteButton() {
        // disabled when my account
        m_muteButton.setEnabled(!m_isMyAccount);

        m_muteButton.setSelected(m_accountMuted);
        m_muteButton.setText(m_accountMuted ? R.string.account_unmute : R.string.account_mute);
    }

    /**
     * Called by CountTabsLayout; animates the pager to the page and redraws chat visibility for
     * the new tab.
     */
    @Override
    public void onTabChanged(int tabIndex) {
        hideKeyboard();
        
        if (m_viewPager != null) {
            m_viewPager.setCurrentItem(tabIndex, true);
        }
        m_currentTabIndex = tabIndex;
        updateChatButtonVisibility();
    }

    private void promptBlockUser() {
        Activity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "ERROR: promptBlockUser activity is null");
            return;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Falls back to "this user" when the profile has not loaded yet.
        alertDialog.setTitle(activity.getString(R.string.block_user_title, m_accountUser != null ? PPTextUtils.decodeUTF8EncodedString(m_accountUser.username) : "this user"));
        alertDialog.setMessage(activity.getString(R.string.block_user_message));
        // Cancel sits on the positive button and OK on the negative; only OK starts the block, and
        // the button state is then set by blockUserCompleted or blockUserFailed.
        alertDialog.setPositiveButton(activity.getString(R.string.cancel), null);
        alertDialog.setNegativeButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                m_accountDataFetcher.performBlockUser();
            }
        });
        alertDialog.show();
    }

    @OnClick(R.id.chat_button)
    void onChatButtonClicked(View v) {
        // Does nothing until the profile has loaded, since the Person is built from it.
        if (m_listener != null && m_accountUser != null) {
            m_listener.onChatButtonClicked(Person.personWithProfile(m_accountUser));
        }
    }

    @OnClick(R.id.edit_account_button)
    void onEditButtonClicked(View v) {
        if (m_listener != null) {
            m_listener.onEditClicked();
        }
    }

    @OnClick(R.id.mute_button)
    void onMuteButtonClicked(View v) {
        m_accountMuted = !m_accountMuted;
        updateMuteButton();
    }

    @OnClick(R.id.follow_button)
    void onFollowButtonClicked(View v) {
        // Stays disabled until a follow or unfollow callback re-enables it, so repeated taps
        // cannot send overlapping requests.
        m_followButton.setEnabled(false);
        if (m_amFollowing) {
            m_accountDataFetcher.performUnfollowUser(m_accountId);
        } else {
            m_accountDataFetcher.performFollowUser(m_accountId);
        }
    }

    @OnClick(R.id.block_button)
    void onBlockButtonClicked(View v) {
        if (m_isMyAccount) {
            // my account
            if (m_listener != null) {
                List<Person> blockedUsers = m_accountDataFetcher.getBlockedUsers();
                // The listener gets the fetcher's blocked list as Gson JSON, or an empty string
                // when the fetcher holds none.
                String blockedUsersJson = blockedUsers != null ? new Gson().toJson(blockedUsers) : "";
                m_listener.onMyBlocksClicked(blockedUsersJson);
            }
        } else {
            // not my account
            if (!m_accountBlocked) {
                // Blocking asks for confirmation first; unblocking starts at once and disables the
                // button until an unblock callback arrives.
                promptBlockUser();
            } else {
                m_blockButton.setEnabled(false);
                m_accountDataFetcher.performUnblockUser();
            }
        }
    }

    @Override
    public void onSearchFocused() {
        // Scrolls to y = getMaxScrollAmount(); onScrollChange then enables child scrolling if that
        // value reaches m_outerScrollableHeight.
        m_outerScrollView.scrollTo(0, m_outerScrollView.getMaxScrollAmount());
    }

    /* -------------------------------------------------
     * Account Screen Data Fetcher events
     * ------------------------------------------------- */

    private void refreshAccount() {
        m_accountDataFetcher.fetchAccount();
    }

    @Override // Account Data Fetcher Listener
    public void accountDetailsFetchComplete() {
        // Stops the pull-to-refresh spinner before reading the newly fetched profile.
        m_swipeRefreshLayout.setRefreshing(false);
        m_accountUser = m_accountDataFetcher.getAccount();

        // Only a name that was not passed in is replaced, and the action bar title follows it.
        if (TextUtils.isEmpty(m_accountName)) {
            m_accountName = m_accountUser.fullName();
            PPActivity activity = getPPActivity();
            if (activity != null) {
                activity.setActionBarTitle(m_accountName == null ? "" : m_accountName);
            }
        }

        m_profileLoaded = true;

        m_showPrivately = shouldShowPrivately();
        // For a private account, the summary (name, city, streak, picture) is not filled in and
        // the counts show -1.
        if (!m_showPrivately) {
            updateTabCounts();
            configureSummaryView();
        } else {
            updateUIForPrivacy();
        }
    }

    @Override // Account Data Fetcher Listener
    public void accountDetailsFetchFailed(String reason) {
        // A failed fetch only stops the spinner; the previous profile and views stay as they are.
        m_swipeRefreshLayout.setRefreshing(false);
    }

    private void refreshBlockedAccounts() {
        // The list is cleared and the button disabled until a blocked-users callback re-enables it
        // through updateBlockButton.
        m_blockedUsers = new ArrayList<>();
        m_blockButton.setEnabled(false);
        m_accountDataFetcher.fetchBlockedUsers();
    }

    public void refreshFollowing() {
        m_accountDataFetcher.fetchFollowedByUser();
    }

    private void refreshFollowers() {
        // The followers list decides m_amFollowing; the list followed by the local user is
        // requested alongside it.
        m_accountDataFetcher.fetchFollowersOfUser();
        m_accountDataFetcher.fetchFollowedByLocalUser();
    }

    private void updateTabCounts() {
        m_countTabsLayout.setCountForIndex(TAB_INDEX_EVENTS, m_accountUser.event_count, false);
        m_countTabsLayout.setCountForIndex(TAB_INDEX_PHOTOS, m_accountUser.photo_count, false);
        // Follower and following tabs pass true, the events and photos tabs false, as in
        // updateUIForPrivacy.
        m_countTabsLayout.setCountForIndex(TAB_INDEX_FOLLOWERS, m_accountUser.followers_count, true);
        m_countTabsLayout.setCountForIndex(TAB_INDEX_FOLLOWING, m_accountUser.following_count, true);
    }

    /* -------------------------------------------------
     * On Scroll Change
     * ------------------------------------------------- */

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Example with a threshold of 396: scrollY 395 keeps child scrolling off, 396 turns it on.
        // The keyboard is hidden on every scroll event.
        if (scrollY >= m_outerScrollableHeight) {
            // top details scrolled away, let the child content scroll
            m_accountFragmentsAdapter.setContentScrollsEnabled(true);
        } else {
            m_accountFragmentsAdapter.setContentScrollsEnabled(false);
        }
        hideKeyboard();
    }

    /* -------------------------------------------------
     * Account Screen Data Fetcher Listener - General Updates
     * ------------------------------------------------- */

    @Override // Account Data Fetcher Listener
    public void accountDetailsUpdated() {
        // Unlike accountDetailsFetchComplete, this uses the profile already held, always writes
        // the real counts before the privacy check, and fills the summary even for a private
        // account.
        updateTabCounts();
        m_showPrivately = shouldShowPrivately();
        updateUIForPrivacy();
        configureSummaryView();
    }

    @Override // Account Data Fetcher Listener
    public void blockedUsersFetchCompleted() {
        // Completed, failed and updated all reread the fetcher's list and redraw, so the button
        // reflects whatever list the fetcher holds.
        m_blockedUsers = m_accountDataFetcher.getBlockedUsers();
        updateBlockButton();
    }

    @Override // Account Data Fetcher Listener
    public void blockedUsersFetchFailed(String reason) {
        m_blockedUsers = m_accountDataFetcher.getBlockedUsers();
        updateBlockButton();
    }

    @Override // Account Data Fetcher Listener
    public void blockedUsersUpdated() {
        m_blockedUsers = m_accountDataFetcher.getBlockedUsers();
        updateBlockButton();
    }

    @Override // Account Data Fetcher Listener
    public void blockUserCompleted() {
        // updateBlockButton then recomputes m_accountBlocked from m_blockedUsers, so the final
        // state depends on whether that list already contains this account.
        m_accountBlocked = true;
        m_blockButton.setSelected(true);
        updateBlockButton();
        m_blockButton.setEnabled(true);
        // The follow button's enabled state follows m_accountBlocked.
        updateFollowButton();
    }

    @Override // Account Data Fetcher Listener
    public void blockUserFailed(String reason) {
        // A failure only re-enables the button; the blocked flag and label are unchanged.
        m_blockButton.setEnabled(true);
    }

    @Override // Account Data Fetcher Listener
    public void unblockUserCompleted() {
        m_blockButton.setEnabled(true);
        // As with blocking, updateBlockButton then recomputes the flag from the list, and the
        // follow button's enabled state follows it.
        m_accountBlocked = false;
        m_blockButton.setSelected(false);
        updateBlockButton();
        updateFollowButton();
    }

    @Override // Account Data Fetcher Listener
    public void unblockUserFailed(String reason) {
        m_blockButton.setEnabled(true);
    }

    @Override // Account Data Fetcher Listener
    public void followersOfUserFetchCompleted() {
        String userToCheckFollow = UserData.getLocalUserId();
        // m_amFollowing becomes true when a Person built from the local user id is in this
        // account's followers list.
        Person userIdPerson = Person.personWithIdOnly(userToCheckFollow);

        m_amFollowing = m_accountDataFetcher.getFollowersOfUser().contains(userIdPerson);
        // The first successful load is what lets updateFollowButton show the follow button.
        m_followingLoaded = true;
        updateFollowButton();
    }

    /**
     * Nothing changes, so if no load has succeeded, m_followingLoaded stays false and the follow
     * button stays invisible.
     */
    @Override // Account Data Fetcher Listener
    public void followersOfUserFetchFailed(String reason) {
        
    }

    @Override // Account Data Fetcher Listener
    public void followersOfUserUpdated() {
        // Same check as the completed fetch, but m_followingLoaded is left as it is.
        String userToCheckFollow = UserData.getLocalUserId();
        Person userIdPerson = Person.personWithIdOnly(userToCheckFollow);

        m_amFollowing = m_accountDataFetcher.getFollowersOfUser().contains(userIdPerson);
        updateFollowButton();
    }

    @Override // Account Data Fetcher Listener
    public void followedByUserFetchCompleted() {
        // The followed lists are not read here; the button is only redrawn from the current flags.
        updateFollowButton();
    }

    @Override // Account Data Fetcher Listener
    public void followedByUserFetchFailed(String reason) {

    }

    @Override // Account Data Fetcher Listener
    public void followedByUserUpdated() {
        updateFollowButton();
    }

    @Override // Account Data Fetcher Listener
    public void followedByLocalUserFetchCompleted() {
        updateFollowButton();
    }

    @Override // Account Data Fetcher Listener
    public void followedByLocalUserFetchFailed(String reason) {
        
    }

    @Override // Account Data Fetcher Listener
    public void followersByLocalUserUpdated() {
        updateFollowButton();
    }

    @Override // Account Data Fetcher Listener
    public void followUserCompleted(final String requestId) {
        // m_amFollowing is not changed here, so the redraw shows the new follow state only after a
        // followers callback has updated it.
        m_followButton.setEnabled(!m_accountBlocked);
        updateFollowButton();
    }

    @Override // Account Data Fetcher Listener
    public void followUserFailed(final String requestId, final String reason) {
        // A failure only restores the enabled state, still off while the account is blocked.
        m_followButton.setEnabled(!m_accountBlocked);
    }

    @Override // Account Data Fetcher Listener
    public void unfollowUserCompleted(final String requestId) {
        m_followButton.setEnabled(!m_accountBlocked);
        updateFollowButton();
    }

    @Override // Account Data Fetcher Listener
    public void unfollowUserFailed(final String requestId, final String reason) {
        m_followButton.setEnabled(!m_accountBlocked);
    }

    @Subscribe // Bus Event from Child Events Fragment (one of the tabs)
    public void onEventCountChangedEvent(AccountEventsFragment.EventCountChangedEvent event) {
    }

    @Override
    protected int getLayoutId() {
        // Layout holding the R.id views named in the @BindView fields and @OnClick methods.
        return R.layout.fragment_account;
    }

}
