package com.zennerix.activity.new_design.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.busevents.chat_events.NewRecentChatMessageEvent;
import com.zennerix.busevents.chat_events.RecentChatMessagesUpdatedEvent;
import com.zennerix.data.datafetchers.BaseDataFetcher;
import com.zennerix.data.datafetchers.FollowingDataFetcher;
import com.zennerix.data.datamanagers.firebase.activity.RecentActiveDataHandler;
import com.zennerix.data.datamanagers.firebase.messaging.RecentMessagesDataHandler;
import com.zennerix.model.common.Person;
import com.zennerix.model.messaging.PPMessage;
import com.zennerix.model.messaging.RecentChatMessage;
import com.zennerix.util.BusProvider;
import com.zennerix.util.UniqueList;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.SearchBoxView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows one row per followed user, joined with the latest message from the recent-messages map.
 * Without search text only rows that have a message are listed. With search text, every followed
 * user whose name or username matches is listed.
 */
public class RecentChatsFragment extends PPFragment implements SearchBoxView.SearchBoxListener, BaseDataFetcher.DataFetcherListener, RecentActiveDataHandler.Listener, RecentChatsAdapter.Listener {

    private static final String TAG = "RecentChatsFragment";

    // Private data.
    private String m_filterText;
    private RecentChatsAdapter m_adapter;
    private FollowingDataFetcher m_followingDataFetcher;
    private RecentActiveDataHandler m_recentActiveDataHandler;
    /**
     * Set while a recent-messages request or its posted fill is pending, so repeated triggers do
     * not start overlapping fills. It is cleared in the posted task, or when no activity is
     * available.
     */
    private boolean m_fetchingRecentChats;
    /**
     * Rebuilt by every fill; holds the sorted rows that the filtered list is derived from.
     */
    private List<RecentChatMessage> m_recentMessages;
    private List<RecentChatMessage> m_filteredRecentMessages;
    /**
     * Serialises filtering against the bus handler that moves a row to the top, since both touch
     * the two lists.
     */
    private final Object m_syncObject = new Object();

    /**
     * Null when the host does not implement Listener, or after detach; click callbacks are then
     * dropped.
     */
    private Listener m_listener;

    // Bound views.
    @BindView(R.id.search_view)                         SearchBoxView       m_searchBoxView;
    @BindView(R.id.recent_chats_recycler_view)          PPRecyclerView      m_recyclerView;
    @BindView(R.id.recent_chats_loading_progress_bar)   ProgressBar         m_recentChatsLoading;

    public RecentChatsFragment() {
        // Requires empty public constructor
    }

    public interface Listener {
        void openP2PChat(final RecentChatMessage recentChatMessage);
        void openUserAccount(final RecentChatMessage recentChatMessage);
    }

    public static RecentChatsFragment newInstance() {
        return new RecentChatsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recent_chats;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show loading spinner
        m_recentChatsLoading.setVisibility(View.VISIBLE);

        configureTopBar();

        // Setup search view.
        m_searchBoxView.setListener(this);

        // Fetch the following users, which helps calculate recent chats.
        loadFollowingUsers();

        // We are active.
        RecentActiveDataHandler.notifyLocalUserActive();

        // Setup recycler view.
        m_recyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);
        // The adapter starts empty. Real rows arrive through updateFilteredChats once both the
        // following list and the recent messages are in.
        m_adapter = new RecentChatsAdapter(getContext(), new ArrayList<RecentChatMessage>());
        m_adapter.setListener(this);
        m_recyclerView.setAdapter(m_adapter);

        // Hook up scroll listener.
        m_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting to drag the list closes the search keyboard.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // If we've already filled the recent chat list before, hide the spinner.
        if (m_filteredRecentMessages != null)
        {
            m_recentChatsLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Register as listener.
        if (context instanceof Listener) {
            m_listener = (Listener) context;
        }
        else {
            Log.e(TAG, "ERROR: RecentChatsFragment onAttach context does not implement listener");
        }

        // Bus registration spans onAttach to onDetach, not the lifetime of the view.
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_listener = null;
        BusProvider.get().unregister(this);
    }

    private void configureTopBar() {
        // Setup top bar.
        final PPActivity activity =  getPPActivity();
        if (activity != null) {
            activity.setActionBarTitle(getString(R.string.recent_chats_title));
            // Only the stylish top bar has a Done button to hide; other activities get just the
            // title.
            if (activity instanceof PPStylishTopBarActivity) {
                ((PPStylishTopBarActivity) activity).getStylishTopBar().setDoneHidden(true);
            }
        }
    }

    private void hideKeyboard() {
        m_searchBoxView.hideKeyboard();
    }

    private void loadFollowingUsers() {

        // Begin loading following users data.
        m_followingDataFetcher = new FollowingDataFetcher(UserData.getLocalUserId());
        m_followingDataFetcher.addListener(this);
        m_followingDataFetcher.fetchItems();
    }

    private void fillRecentChatLists() {
        // A trigger that arrives while a fill is pending is ignored, not queued.
        if (m_fetchingRecentChats) {
            return;
        }
        m_fetchingRecentChats = true;

        // Initialize the recent chat list. It is filled once the recent messages arrive.
        m_recentMessages = new ArrayList<>();

        // m_recentMessages is already empty here, so any filtering before the callback runs shows
        // no rows.
        RecentMessagesDataHandler.sharedInstance().recentChatMessages(new RecentMessagesDataHandler.GetRecentChatMessagesCallback() {
            @Override
            public void onGotRecentChatMessages(final Map<String, PPMessage> messages) {

                // messages is a map of (remote-user-id:recent-message) pairs. We use this information to create a RecentChatMessage
                // for each person the local user is following.

                // The list is filled after the activity's come-in animation.
                final PPStylishTopBarActivity activity = getStylishTopBarActivity();
                // Without an activity the fill is abandoned. Clearing the flag lets the next
                // update event or following-list completion retry.
                if (activity != null) {
                    activity.performTaskPostComeInAnimation(new Runnable() {
                        @Override
                        public void run() {

                            // No longer fetching recent chats.
                            m_fetchingRecentChats = false;
                            m_recentChatsLoading.setVisibility(View.GONE);

                            // If there are no messages, be sure to handle this case.
                            final Map<String, PPMessage> messageMap = messages != null ? messages : new HashMap<String, PPMessage>();

                            // Setup a message for each person in the user's following list.
                            final UniqueList<Person> followingList = m_followingDataFetcher.getResultsAsPersonUniqueList();
                            // Rows come only from the following list; message stays null for
                            // followed users with no chat.
                            for (final Person person : followingList) {

                                // See if we have a message for this person.
                                final PPMessage message = messageMap.get(person.userId);

                                RecentChatMessage recentChatMessage = new RecentChatMessage();
                                recentChatMessage.message = message;
                                recentChatMessage.remoteUser = person;

                                m_recentMessages.add(recentChatMessage);
                            }

                            // Notify the RecentMessages data handler about messages from users we don't follow.
                            if (messages != null) {
                                final Set<String> messageKeys = messages.keySet();
                                for (final String messageKey : messageKeys) {
                                    // Senders missing from the following list get no row; they are
                                    // only reported to the data handler.
                                    final Person person = followingList.getByUniqueId(messageKey);
                                    if (person == null) {

                                        // This is a user we have a message for, but don't follow.
                                        RecentMessagesDataHandler.sharedInstance().unreadMessageFoundForNonFollowingUser(messageKey);

                                    }
                                }
                            }

                            // Now we have a message object for all our following items. Sort them in tiers by whether they have a message.
                            m_recentMessages.sort(new Comparator<RecentChatMessage>() {
                                // Example: followed users "bob" and "Al" without messages, and X
                                // and Y with messages where Y is newer, sort to Al, bob, Y, X. The
                                // unfiltered view drops rows without a message, so that first tier
                                // only shows up in search results.
                                @Override
                                public int compare(RecentChatMessage o1, RecentChatMessage o2) {
                                    // If both have a message, sort by date, newest first.
                                    if (o1.message != null && o2.message != null) {
                                        return o2.message.date.compareTo(o1.message.date);
                                    }
                                    // Otherwise, the one without a message comes first.
                                    else if (o2.message == null && o1.message != null) {
                                        return 1;
                                    }
                                    else if (o2.message != null) {
                                        return -1;
                                    }

                                    // Neither has a message, just sort by name.
                                    return o1.remoteUser.fullName().toLowerCase().compareTo(o2.remoteUser.fullName().toLowerCase());
                                }
                            });

                            // Listen for user-activity for all recent-chat users.
                            List<String> userIds = new ArrayList<String>();
                            // Activity is watched for every followed user, not just those with a
                            // message.
                            if (m_recentMessages != null) {
                                for (RecentChatMessage message : m_recentMessages) {
                                    userIds.add(message.remoteUser.userId);
                                }
                            }

                            // Each fill creates a new handler. The adapter is handed the same one
                            // so rows can read online and recently-active state from it.
                            m_recentActiveDataHandler = new RecentActiveDataHandler(userIds);
                            m_recentActiveDataHandler.setListener(RecentChatsFragment.this);
                            m_recentActiveDataHandler.fetchActivityRecords();
                            m_adapter.setRecentActiveDataHandler(m_recentActiveDataHandler);

                            // Update the chat lists.
                            updateFilteredChats(m_filterText);
                        }
                    });
                }
                else {
                    // Better luck next time!
                    m_fetchingRecentChats = false;
                }
            }
        });
    }

    /**
     * Rebuilds m_filteredRecentMessages from m_recentMessages, keeping its current order, and
     * pushes it to the adapter. A null source list clears the adapter with null and leaves
     * m_filteredRecentMessages null, so onResume keeps the spinner showing.
     */
    private void updateFilteredChats(final String filterString) {

        synchronized (m_syncObject) {

            // Handle null cases.
            if (m_recentMessages == null) {
                m_filteredRecentMessages = null;
                m_adapter.updateFilteredRecentMessages(null);
                return;
            }

            m_filteredRecentMessages = new ArrayList<>();
            // Update the message
            if (TextUtils.isEmpty(filterString)) {
                if (m_recentMessages != null) {

                    // We also don't want to show rows with no message. These are rows from following users who we
                    // don't have a chat with.
                    for (RecentChatMessage message : m_recentMessages) {
                        if (message.message != null) {
                            m_filteredRecentMessages.add(message);
                        }
                    }
                }
            } else {

                // Filter the chats by name and username.
                final String lowercaseFilterString = filterString.toLowerCase();

                // Case-insensitive substring match on username or full name; rows without a
                // message are kept here. Example: "an" matches the full name "Dana Lee".
                for (RecentChatMessage message : m_recentMessages) {

                    // Filter on both full name and username.
                    String fullName = message.remoteUser.fullName().toLowerCase();
                    String username = message.remoteUser.decodedUsername().toLowerCase();
                    if (username.contains(lowercaseFilterString) || fullName.contains(lowercaseFilterString)) {
                        m_filteredRecentMessages.add(message);
                    }
                }
            }

            m_adapter.updateFilteredRecentMessages(m_filteredRecentMessages);
        }
    }

    @Subscribe
    public void onNewRecentChatMessageBusEvent(final NewRecentChatMessageEvent event) {

        // A new message arrived, so we need to update the message of that row and move it to the top of the list.
        synchronized (m_syncObject) {

            // Get the remote user id for this message.
            final String remoteUserId = event.getRemoteUserId();
            // Ignored until the first fill has created the list.
            if (!TextUtils.isEmpty(remoteUserId) && m_recentMessages != null) {

                // Now move this recent chat message up to the top of the recent chat list.
                final PPMessage newRecentMessage = RecentMessagesDataHandler.sharedInstance().messageForRemoteId(remoteUserId);
                if (newRecentMessage != null) {

                    // Loop through our recent chat messages and replace that row.
                    int index = 0;
                    // If no followed user has this id, the loop ends with index equal to the list
                    // size.
                    for (RecentChatMessage message : m_recentMessages) {
                        if (message.remoteUser.userId.equals(remoteUserId)) {
                            message.message = newRecentMessage;
                            break;
                        }
                        index++;
                    }

                    // If the found chat message was NOT in the first row, we need to put it there.
                    if (index > 0 && index < m_recentMessages.size()) {
                        // Moving the updated row to index 0 keeps the list newest-first without a
                        // full re-sort.
                        RecentChatMessage recentChatMessage = m_recentMessages.get(index);
                        m_recentMessages.remove(index);
                        m_recentMessages.add(0, recentChatMessage);
                    }
                }
            }
        }

        // Update the filtered list.
        updateFilteredChats(m_filterText);
    }

    /**
     * Each update event rebuilds the whole list from the following list and a fresh message fetch.
     */
    @Subscribe
    public void onRecentChatMessagesUpdatedEvent(final RecentChatMessagesUpdatedEvent busEvent) {
        // Recent chat messages updated; refill the lists.
        fillRecentChatLists();
    }

    @Override
    public void onRecentChatRowClicked(final RecentChatMessage recentChatMessage) {
        hideKeyboard();
        if (m_listener != null) {
            m_listener.openP2PChat(recentChatMessage);
        }
    }

    @Override
    public void onRecentChatUserPhotoClicked(final RecentChatMessage recentChatMessage) {
        hideKeyboard();
        if (m_listener != null) {
            m_listener.openUserAccount(recentChatMessage);
        }
    }

    @Override
    public void onSearchBoxFocused() {
        // No further action needed.
    }

    @Override
    public void onSearchTriggered(final String searchText) {
        // No further action needed.
    }

    @Override
    public void onSearchTextChanged(final String newText) {
        // Null and empty text both store "", so after the first change m_filterText is never null.
        if (TextUtils.isEmpty(newText)) {
            m_filterText = "";
            updateFilteredChats("");
        } else {
            m_filterText = newText;
            updateFilteredChats(newText);
        }
    }

    @Override
    public void onItemAdded(final BaseDataFetcher dataFetcher, final int newItemIndex) {
        // No further action needed.
    }

    @Override
    public void onItemUpdated(final BaseDataFetcher dataFetcher, final int itemIndex) {
        // No further action needed.
    }

    @Override
    public void onItemRemoved(final BaseDataFetcher dataFetcher, final int removedIndex) {
        // No further action needed.
    }

    @Override
    public void onPageCompleted(final BaseDataFetcher dataFetcher) {
        // No further action needed.
    }

    @Override
    public void onPageFailed(final BaseDataFetcher dataFetcher, final String errorMessage) {
        // No further action needed.
    }

    @Override
    public void onAllCompleted(final BaseDataFetcher dataFetcher) {
        // Receive the loading completed message.
        if (dataFetcher == m_followingDataFetcher) {

            // When done loading the following users, we start the query for recent messages immediately.
            fillRecentChatLists();
        }
    }

    @Override
    public void onRecentActiveLoadFailed(final RecentActiveDataHandler dataHandler, final String errorMessage) {
        // No further action needed.
    }

    @Override
    public void onRecentActivityLoaded(final RecentActiveDataHandler dataHandler) {
        // One or more recent-active records loaded.
        if (m_adapter != null) {
            // A full rebind, so every row re-reads its online and recently-active dot.
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRecentActiveUpdated(final String userId) {
        // No further action needed.
    }
}
