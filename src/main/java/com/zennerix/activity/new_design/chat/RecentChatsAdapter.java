/*
 * Feeds a RecyclerView of recent chat rows, binding each row with its message and whether the
 * remote user is active now or was active recently. updateFilteredRecentMessages replaces the list
 * shown, posting both the copy and the refresh to the main thread. Row and photo clicks go from
 * each RecentChatsViewHolder to this adapter, and then to the registered Listener if there is one.
 */
package com.zennerix.activity.new_design.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.data.datamanagers.firebase.activity.RecentActiveDataHandler;
import com.zennerix.model.messaging.RecentChatMessage;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class RecentChatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements
            RecentChatsViewHolder.RecentChatsViewHolderListener
{
    private static final String TAG = "RecentChatsAdapter";

    /**
     * Receives the row taps and user-photo taps that the view holders pass up.
     */
    public interface Listener {
        void onRecentChatRowClicked(final RecentChatMessage activityMessage);

        void onRecentChatUserPhotoClicked(final RecentChatMessage activityMessage);
    }

    private Context m_context;
    private final LayoutInflater m_inflater;
    private List<RecentChatMessage> m_filteredRecentMessages;
    private Listener m_listener;
    /**
     * Optional; without it every row is bound as neither online nor recently online.
     */
    private RecentActiveDataHandler m_recentActiveDataHandler;

    public RecentChatsAdapter(final Context context, final List<RecentChatMessage> recentMessages) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        // Holds the caller's list itself, not a copy, until the first update.
        m_filteredRecentMessages = recentMessages;
    }

    public void setListener(final Listener listener) {
        m_listener = listener;
    }

    public void setRecentActiveDataHandler(final RecentActiveDataHandler recentActiveDataHandler) {
        m_recentActiveDataHandler = recentActiveDataHandler;
    }

    public void updateFilteredRecentMessages(final List<RecentChatMessage> recentChatMessages) {
        // The swap and notifyDataSetChanged both run on the main thread, so the list never changes
        // under the RecyclerView from another thread. The copy means later edits to the caller's
        // list do not reach the adapter without a refresh.
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                m_filteredRecentMessages = new ArrayList<>(recentChatMessages);

                notifyDataSetChanged();
            }
        });
    }

    private boolean isOnline(final RecentChatMessage recentChatMessage) {
        // Both checks look up the remote user's id and give false when no data handler is set.
        return (m_recentActiveDataHandler != null && m_recentActiveDataHandler.isUserCurrentlyActive(recentChatMessage.remoteUser.userId));
    }

    private boolean isRecentlyOnline(final RecentChatMessage recentChatMessage) {
        return (m_recentActiveDataHandler != null && m_recentActiveDataHandler.isUserRecentlyActive(recentChatMessage.remoteUser.userId));
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return ((m_filteredRecentMessages != null) ? m_filteredRecentMessages.size() : 0);
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // attachToRoot is false because the RecyclerView adds the row to itself.
        View view = m_inflater.inflate(R.layout.recent_chat_row, parent, false);

        RecentChatsViewHolder rcvh = new RecentChatsViewHolder(view);
        return rcvh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder rawHolder, final int position) {
        // onCreateViewHolder creates only RecentChatsViewHolder, so this check passes for every
        // holder made there.
        if (rawHolder instanceof RecentChatsViewHolder) {
            RecentChatMessage recentChatMessage = m_filteredRecentMessages.get(position);
            RecentChatsViewHolder holder = (RecentChatsViewHolder)rawHolder;

            boolean online = isOnline(recentChatMessage);
            boolean recentlyOnline = isRecentlyOnline(recentChatMessage);
            holder.configureWithRecentMessage(m_filteredRecentMessages.get(position), online, recentlyOnline, position);
            // The holder reports clicks to this adapter, which passes them to m_listener.
            holder.setListener(this);
        }
    }

    @Override
    public void onRecentChatRowClicked(final RecentChatMessage activityMessage) {
        // Clicks are dropped when no listener is set.
        if (m_listener != null) {
            m_listener.onRecentChatRowClicked(activityMessage);
        }
    }

    @Override
    public void onRecentChatUserPhotoClicked(final RecentChatMessage activityMessage) {
        if (m_listener != null) {
            m_listener.onRecentChatUserPhotoClicked(activityMessage);
        }
    }
}
