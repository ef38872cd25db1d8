/*
 * Shows one recent-chat row: the person's photo and activity dot, then either their latest message
 * with its date or, with no message, their full name and username, on a striped background that
 * turns blue when the message is unread. configureWithRecentMessage first calls resetUI so a
 * recycled row keeps nothing from its previous person, then stores the RecentChatMessage that both
 * click handlers pass to the listener. Clicks do nothing until setListener has been called.
 */
package com.zennerix.activity.new_design.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.messaging.RecentChatMessage;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class RecentChatsViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "RecentChatsViewHolder";

    // Attributes.
    RecentChatsViewHolderListener m_listener;
    /**
     * Row last passed to configureWithRecentMessage; it stays null until the first configure, so a
     * click before that hands null to the listener.
     */
    RecentChatMessage m_currentMessage;

    @BindView(R.id.shadow_view)                         View                        m_userImageShadowView;
    @BindView(R.id.user_image)                          ImageView                   m_userImageView;
    @BindView(R.id.active_status_icon)                  ImageView                   m_activeStatusIcon;
    @BindView(R.id.date_text_view)                      TextView                    m_dateTextView;
    @BindView(R.id.name_text_view)                      TextView                    m_nameTextView;
    @BindView(R.id.message_content_text_view)           TextView                    m_messageTextView;
    @BindView(R.id.no_chat_names_layout)                RelativeLayout              m_noChatsNamesLayout;
    @BindView(R.id.no_chats_full_name_text_view)        TextView                    m_noChatsFullnameTextView;
    @BindView(R.id.no_chats_username_text_view)         TextView                    m_noChatsUsernameTextView;

    public interface RecentChatsViewHolderListener {
        void onRecentChatRowClicked(final RecentChatMessage message);
        void onRecentChatUserPhotoClicked(final RecentChatMessage message);
    }

    public RecentChatsViewHolder(final View itemView) {
        super(itemView);

        ButterKnife.bind(this, itemView);
    }

    public void setListener(final RecentChatsViewHolderListener listener) {
        m_listener = listener;
    }

    /**
     * Clears everything an earlier bind could have set; cancelling the Picasso request stops a
     * slow load for a previous person from landing in this recycled row.
     */
    public void resetUI() {

        // No photo image.
        Picasso.with(itemView.getContext()).cancelRequest(m_userImageView);
        m_userImageView.setImageResource(R.drawable.no_image_icon);

        // Other fields.
        m_dateTextView.setText("");
        m_messageTextView.setText("");
        m_nameTextView.setText("");

        // Active status requires reset.
        m_activeStatusIcon.setVisibility(View.INVISIBLE);

        // Follower-only fields.
        m_noChatsNamesLayout.setVisibility(View.INVISIBLE);
        m_noChatsFullnameTextView.setText("");
        m_noChatsUsernameTextView.setText("");
    }

    /**
     * isUserOnline wins over isUserRecentlyActive when picking the status dot, and rowIndex only
     * picks the stripe colour. message and its remoteUser must be non-null, because both are
     * dereferenced before any check.
     */
    public void configureWithRecentMessage(final RecentChatMessage message, final boolean isUserOnline, final boolean isUserRecentlyActive, final int rowIndex) {

        // Reset UI first.
        resetUI();

        // Reset the message.
        m_currentMessage = message;

        // Set image if we can.
        if (!TextUtils.isEmpty(m_currentMessage.remoteUser.profilePicUrl)) {
            // An empty profilePicUrl skips this block and keeps the placeholder set by resetUI; a
            // URL that converts to null or empty sets that placeholder again.
            final String photoUrl = ImageUtil.compatibleImageUrl(m_currentMessage.remoteUser.profilePicUrl);
            if (photoUrl != null && photoUrl.length() > 0) {
                ImageUtil.setProfilePic(m_currentMessage.remoteUser.userId, m_userImageView, photoUrl, R.drawable.no_image_icon);
            }
            else {
                // No photo image.
                m_userImageView.setImageResource(R.drawable.no_image_icon);
            }
        }

        // Message date info..
        if (m_currentMessage.message != null && m_currentMessage.message.date != null) {
            m_dateTextView.setText(FormattingUtil.stringDisplayDateRecentMessage(m_currentMessage.message.date));
            m_nameTextView.setText(m_currentMessage.remoteUser.fullName());
            // Messages not marked local get a leading "<<": text "hi" from the remote user shows
            // as "<<hi", while the local user's own "hi" shows as "hi".
            String isRemote = m_currentMessage.message.isLocal ? "" : "<<";
            m_messageTextView.setText(String.format(Locale.US, "%s%s", isRemote, m_currentMessage.message.text));
            m_nameTextView.setVisibility(View.VISIBLE);
            m_messageTextView.setVisibility(View.VISIBLE);
            m_dateTextView.setVisibility(View.VISIBLE);
        } else {
            // No message, just follower.
            m_noChatsNamesLayout.setVisibility(View.VISIBLE);
            // A message that exists but has a null date also lands here and is shown like a
            // follower row with no chat.
            m_noChatsFullnameTextView.setText(m_currentMessage.remoteUser.fullName());
            m_noChatsUsernameTextView.setText(m_currentMessage.remoteUser.decodedUsername());
        }

        // User is online?
        if (isUserOnline) {
            m_activeStatusIcon.setImageResource(R.drawable.chat_online_dot);
            m_activeStatusIcon.setVisibility(View.VISIBLE);
        }
        else if (isUserRecentlyActive) {
            m_activeStatusIcon.setImageResource(R.drawable.chat_recent_dot);
            m_activeStatusIcon.setVisibility(View.VISIBLE);
        }
        else {
            m_activeStatusIcon.setVisibility(View.INVISIBLE);
        }

        // Fill color - blue for unread.
        if (m_currentMessage != null && m_currentMessage.message != null && !m_currentMessage.message.isRead) {
            // Unread rows alternate the two pale blue shades and read or message-less rows
            // alternate off-white and white, by rowIndex parity: unread row 3 gets
            // pale_pp_blue_second, read row 2 gets white. A negative index gives -1 from % 2 and
            // so takes the even-row colour.
            itemView.setBackgroundColor(rowIndex % 2 == 1 ? ContextCompat.getColor(itemView.getContext(),R.color.pale_pp_blue_second) : ContextCompat.getColor(itemView.getContext(),R.color.pale_pp_blue));
        } else {
            itemView.setBackgroundColor(rowIndex % 2 == 1 ? ContextCompat.getColor(itemView.getContext(),R.color.slightly_off_white_color) : ContextCompat.getColor(itemView.getContext(),R.color.white));
        }
    }

    /**
     * Both handlers forward the stored row rather than the clicked view, so the listener gets
     * whichever message this holder was last configured with.
     */
    @OnClick(R.id.recent_chat_row_click_capture_view)
    public void onRecentChatRowClicked(final View v) {
        if (m_listener != null) {
            m_listener.onRecentChatRowClicked(m_currentMessage);
        }
    }

    @OnClick(R.id.recent_chat_user_image_click_capture_view)
    public void onRecentChatUserPhotoClicked(final View v) {
        if (m_listener != null) {
            m_listener.onRecentChatUserPhotoClicked(m_currentMessage);
        }
    }
}
