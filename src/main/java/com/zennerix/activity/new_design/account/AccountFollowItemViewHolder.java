/*
 * Holds one row of the follow list: picture, full name, username, a background that alternates by
 * row, and a follow/unfollow button with a chat button. configureWithFollowPerson resets the
 * reused row before it applies the new person. Taps go to a Listener along with the person and the
 * row index. A follow tap flips the local state and redraws the button before the listener is
 * told.
 */
package com.zennerix.activity.new_design.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.common.Person;
import com.zennerix.util.ImageUtil;
import com.squareup.picasso.Picasso;

public class AccountFollowItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * For onFollowFollowClicked, isFollowing is the state after the tap, not before it.
     */
    public interface Listener {
        void onFollowFollowClicked(final Person followPerson, final boolean isFollowing, final int rowIndex);
        void onFollowChatClicked(final Person followPerson, final int rowIndex);
        void onFollowRowClicked(final Person followPerson, final int rowIndex);
    }

    private static final String TAG = "AccountFollowItemViewHolder";

    // UI controls
    @BindView(R.id.base_layout)
    RelativeLayout m_baseLayout;
    @BindView(R.id.user_image)
    ImageView m_userImage;
    @BindView(R.id.full_name_text_view)
    TextView m_fullNameTextView;
    @BindView(R.id.username_text_view)
    TextView m_usernameTextView;
    @BindView(R.id.chat_button)
    ImageButton m_chatButton;
    @BindView(R.id.follow_button)
    ImageButton m_followButton;

    // Data
    private boolean m_isFollowing;
    /**
     * -1 means no row is configured. reset and the constructor both set this value.
     */
    private int m_index;
    private Person m_followPerson;
    private Listener m_listener;

    AccountFollowItemViewHolder(final View itemView) {
        super(itemView);

        // Binds the annotated fields and click handlers to views inside itemView.
        ButterKnife.bind(this, itemView);

        m_index = -1;
    }

    public void setListener(final Listener listener) {
        m_listener = listener;
    }

    /**
     * Clears every per-row value because the holder is reused for other people. The pending
     * Picasso load is cancelled so an earlier picture cannot appear in this row.
     */
    private void reset() {
        m_isFollowing = false;
        m_index = -1;
        m_followPerson = null;

        Picasso.with(m_userImage.getContext()).cancelRequest(m_userImage);
        m_userImage.setImageResource(R.drawable.no_image_icon);
        m_fullNameTextView.setText("");
        m_usernameTextView.setText("");
        m_chatButton.setVisibility(View.INVISIBLE);
        m_followButton.setVisibility(View.VISIBLE);
        m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));
    }

    /**
     * isLocalUser hides both buttons. isFollowing picks the button icon.
     */
    void configureWithFollowPerson(final Person followPerson, final int rowIndex, final boolean isFollowing, final boolean isLocalUser) {
        reset();

        m_index = rowIndex;
        m_followPerson = followPerson;
        m_isFollowing = isFollowing;

        // Set profile image
        if (!TextUtils.isEmpty(followPerson.profilePicUrl)) {
            String correctedUrl = ImageUtil.compatibleImageUrl(followPerson.profilePicUrl);

            // compatibleImageUrl may return null or empty, and then the placeholder is used.
            if (correctedUrl != null && correctedUrl.length() > 0) {
                ImageUtil.setProfilePic(
                    followPerson.userId,
                    m_userImage,
                    correctedUrl,
                    R.drawable.no_image_icon);
            }
            else {
                // User doesn't have a profile image
                m_userImage.setImageResource(R.drawable.no_image_icon);
            }
        }

        m_fullNameTextView.setText(followPerson.fullName());
        m_usernameTextView.setText(followPerson.decodedUsername());

        // Alternate background colors
        if (rowIndex % 2 == 1) {
            m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
        }

        // INVISIBLE rather than GONE, so the row layout keeps its shape.
        if (isLocalUser) {
            // User is local user, don't show any buttons
            m_followButton.setVisibility(View.INVISIBLE);
            m_chatButton.setVisibility(View.INVISIBLE);
        }

        // Runs after the local-user branch, so when following, the chat button copies the follow
        // button's hidden state and stays hidden.
        setFollowState(isFollowing);
    }

    public void setFollowState(final boolean isFollowing) {
        m_isFollowing = isFollowing;

        if (isFollowing) {
            m_followButton.setImageResource(R.drawable.un_friend_image_red);
            // The chat button shows only when following and the follow button itself is visible.
            m_chatButton.setVisibility(m_followButton.getVisibility());
        }
        else {
            m_followButton.setImageResource(R.drawable.add_friend_image_green);
            m_chatButton.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.follow_button)
    public void onFollowButtonClicked(final View view) {
        // Example: a row showing "following" (true) is tapped. The state becomes false, the icon
        // turns to add-friend green and the listener receives false.
        final boolean isFollowing = !m_isFollowing;
        m_isFollowing = !m_isFollowing;
        setFollowState(m_isFollowing);

        if (m_listener != null) {
            m_listener.onFollowFollowClicked(m_followPerson, isFollowing, m_index);
        }
    }

    @OnClick(R.id.chat_button)
    public void onChatButtonClicked(final View view) {
        if (m_listener != null) {
            m_listener.onFollowChatClicked(m_followPerson, m_index);
        }
    }

    @OnClick(R.id.click_capture_view)
    public void onFollowRowClicked(final View view) {
        if (m_listener != null) {
            m_listener.onFollowRowClicked(m_followPerson, m_index);
        }
    }
}
