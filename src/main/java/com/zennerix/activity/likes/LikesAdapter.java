/*
 * Lists the users who liked an event in a RecyclerView, one row per EventLikeUser, and reports row
 * taps to a Listener. The adapter keeps a reference to the list it is given rather than a copy. An
 * owner that refills that list in place and then calls notifyDataSetChanged changes what is shown.
 * Each row shows the user's formatted full name and a profile picture, and the whole row view is
 * the click target.
 */
package com.zennerix.activity.likes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.restapi.Responses.EventLikeUser;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;

import java.util.List;

public class LikesAdapter extends RecyclerView.Adapter
{
    private static final String TAG = LikesAdapter.class.getSimpleName();

    private final LayoutInflater    m_inflater;
    private final Context           m_context;
    /**
     * Shared with the caller, not copied. A null list makes both counts 0, so no row is ever
     * bound.
     */
    private List<EventLikeUser>     m_likedUsers;

    private Listener                m_listener;

    public LikesAdapter(Context context, List<EventLikeUser> likedUsers)
    {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_likedUsers = likedUsers;
    }

    public void setListener(Listener listener)
    {
        m_listener = listener;
    }

    /**
     * Gives the same result as getItemCount; the adapter itself does not call it.
     */
    public int getCount()
    {
        return m_likedUsers != null ? m_likedUsers.size() : 0;
    }

    public EventLikeUser getItem(int position)
    {
        // No bounds or null check. It relies on RecyclerView only asking for positions below
        // getItemCount().
        return m_likedUsers.get(position);
    }

    @Override
    public int getItemCount()
    {
        return m_likedUsers != null ? m_likedUsers.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View rootView = m_inflater.inflate(R.layout.event_like_user_item, parent, false);
        return new LikeViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        // The cast is safe because onCreateViewHolder only ever creates LikeViewHolder instances.
        LikeViewHolder likeViewHolder = (LikeViewHolder) holder;

        final EventLikeUser likeUser = getItem(position);
        if (likeUser == null)
        {
            Log.e(TAG, "LikesAdapter, likeUser is null for position: " + position);
            return;
        }

        // Set name
        String fullName = m_context.getString(R.string.full_name, likeUser.first_name, likeUser.last_name);
        likeViewHolder.m_name.setText(PPTextUtils.decodeUTF8EncodedString(fullName));

        // Rows are recycled, so both visibilities are set on every bind. Only the not-checked-in
        // avatar is ever shown here, which undoes any earlier state of a reused row.
        ImageView avatarImg = likeViewHolder.m_notCheckedInAvatar;
        avatarImg.setVisibility(View.VISIBLE);
        likeViewHolder.m_checkedInAvatar.setVisibility(View.GONE);

        // The URL is passed through ImageUtil before loading, and the user id and a grey
        // placeholder go along with it.
        String compatibleImageUrl = ImageUtil.compatibleImageUrl(likeUser.profile_pic);
        ImageUtil.setProfilePic(likeUser.id, avatarImg, compatibleImageUrl, R.drawable.comment_avatar_back_grey);

        // The listener is replaced on each bind so that a recycled row reports its current user.
        // m_listener is read at click time, so a listener set after binding still receives the
        // tap.
        likeViewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_listener != null)
                    m_listener.onLikeUserClicked(likeUser);
            }
        });
    }

    static class LikeViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.not_checked_in_avatar)    ImageView m_notCheckedInAvatar;
        @BindView(R.id.checked_in_avatar)        ImageView m_checkedInAvatar;
        @BindView(R.id.name)                     TextView  m_name;

        public LikeViewHolder(View view)
        {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface Listener
    {
        void onLikeUserClicked(EventLikeUser eventLikeUser);
    }
}
