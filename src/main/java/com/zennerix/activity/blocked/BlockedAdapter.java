/*
 * Supplies a RecyclerView with one row per person, each showing an avatar, the username twice and
 * a block/unblock button. The list of people is fixed at construction. Two id sets change
 * afterwards: ids shown as blocked and ids with a request in flight. onBindViewHolder reads both
 * sets to pick the button's label, colours and click action, and whether it is enabled. The
 * setters never refresh rows, so callers must call notifyDataSetChanged after changing either set.
 */
package com.zennerix.activity.blocked;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.model.common.Person;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlockedAdapter extends RecyclerView.Adapter {

    /**
     * Ids of users whose block or unblock request is pending. Their button is drawn disabled.
     */
    private Set<String> m_busy;
    private List<Person> m_blockedUsers;
    /**
     * Ids shown as blocked. This set starts with every id in the list, so each row first offers
     * Unblock. Removing an id keeps the row but flips its button to Block.
     */
    private Set<String> m_blockedUserIds;

    Activity m_activity;
    LayoutInflater m_inflater;
    private static final String TAG = "BlockedAdapter";
    private BlockedUserListener m_listener;

    public BlockedAdapter (final Activity activity, final List<Person> blockedUsers) {
        m_activity = activity;
        m_inflater = LayoutInflater.from(activity);
        m_blockedUsers = blockedUsers;
        m_blockedUserIds = new HashSet<String>();
        // A null list leaves this set empty and makes getItemCount return 0.
        if (m_blockedUsers != null) {
            for (Person user : m_blockedUsers) {
                m_blockedUserIds.add(user.getId());
            }
        }
        m_busy = new HashSet<String>();
    }

    /**
     * Because these are sets, marking an id busy twice, or clearing one that is not busy, has no
     * further effect.
     */
    public void setBusy(final String userId, final boolean busy) {
        if (busy) {
            m_busy.add(userId);
        } else {
            m_busy.remove(userId);
        }
    }

    public void setBlockedUserListener(final BlockedUserListener listener) {
        m_listener = listener;
    }

    public void updateUserBlocked(final String userId, final boolean blocked) {
        if (blocked) {
            m_blockedUserIds.add(userId);
        } else {
            m_blockedUserIds.remove(userId);
        }
    }

    /**
     * This returns null only when the list itself is null. An out-of-range position throws from
     * List.get.
     */
    public Person getItem(final int position) {
        if (m_blockedUsers != null) {
            return m_blockedUsers.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return m_blockedUsers != null ? m_blockedUsers.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = m_inflater.inflate(R.layout.blocked_user_item, parent, false);
        return new BlockedUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockedUserViewHolder blockedHolder = (BlockedUserViewHolder) holder;
        final Person blockedUser = getItem(position);
        // A null or empty URL falls back to the grey avatar drawable. The else branch also
        // replaces any image left on a recycled row.
        if ( !TextUtils.isEmpty(blockedUser.profilePicUrl)) {
            String imageUrl = ImageUtil.compatibleImageUrl(blockedUser.profilePicUrl);
            Picasso.with(m_activity).load(imageUrl).into(blockedHolder.m_contactPhoto);
        } else {
            blockedHolder.m_contactPhoto.setImageResource(R.drawable.comment_avatar_back_grey);
        }

        blockedHolder.m_nameTextView.setText(PPTextUtils.decodeUTF8EncodedString(blockedUser.username));
        // Both text views show the same decoded username field.
        blockedHolder.m_usernameTextView.setText(PPTextUtils.decodeUTF8EncodedString(blockedUser.username));
        blockedHolder.m_blockButton.setVisibility(View.VISIBLE);
        // Example: with id "a" in the set, the row shows Unblock in white on the selected
        // background, and a click calls performUnblockAction. After updateUserBlocked("a", false)
        // and a refresh, the same row shows Block in the blocked colour, and a click calls
        // performBlockAction.
        if (m_blockedUserIds.contains(blockedUser.getId())) {
            blockedHolder.m_blockButton.setText(m_activity.getString(R.string.block_button_unblock));
            blockedHolder.m_blockButton.setTextColor(ContextCompat.getColor(blockedHolder.itemView.getContext(),R.color.white) );
            blockedHolder.m_blockButton.setBackgroundResource(R.drawable.button_block_selected_background);
            // The listener captures the Person, not the position. m_listener is read at click
            // time, so a listener set after binding still receives clicks.
            blockedHolder.m_blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (m_listener != null) {
                        m_listener.performUnblockAction(blockedUser);
                    }
                }
            });
        } else {
            blockedHolder.m_blockButton.setText(m_activity.getString(R.string.block_button_block));
            blockedHolder.m_blockButton.setTextColor(ContextCompat.getColor(blockedHolder.itemView.getContext(),R.color.account_blocked_color) );
            blockedHolder.m_blockButton.setBackgroundResource(R.drawable.button_inverted_red_background);
            blockedHolder.m_blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (m_listener != null) {
                        m_listener.performBlockAction(blockedUser);
                    }
                }
            });
        }
        // This runs on every bind, so a busy row stays disabled across refreshes, and any row
        // whose id is not busy is enabled again.
        blockedHolder.m_blockButton.setEnabled( !m_busy.contains(blockedUser.getId()));
    }

    /**
     * The fields are package-visible so the binding class in this package can assign them.
     */
    static class BlockedUserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.blocked_user_image)
        ImageView m_contactPhoto;
        @BindView(R.id.blocked_user_name)
        TextView m_nameTextView;
        @BindView(R.id.blocked_user_username)
        TextView m_usernameTextView;
        @BindView(R.id.block_button)
        Button m_blockButton;

        public BlockedUserViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

        }

    }

    /**
     * The fragment implements this to send the actual block or unblock request for the clicked
     * person.
     */
    public interface BlockedUserListener {
        void performBlockAction(final Person user);
        void performUnblockAction(final Person user);
    }

}
