/*
 * Binds one TellStoryRequest to a swipe-to-reveal row showing a profile picture, username,
 * influencer marker and status icon. For sent requests it also shows which of the video, audio or
 * music options matches the request. configureWithTellStoryRequest resets the row, stores the
 * request, index and listener, and registers the holder as the SwipeRevealLayout's swipe listener.
 * While the row is swiped, onSlide shifts the user-image layout left in proportion to how far the
 * action panel is revealed. The action buttons report the stored request and index to the
 * Listener, and each of them closes the panel.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.model.story.telling_stories.TellStoryRecvRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.model.story.telling_stories.TellStorySentRequest;
import com.zennerix.util.ImageUtil;
import com.squareup.picasso.Picasso;

public class GroupSubSentTellStoryViewHolder extends RecyclerView.ViewHolder implements SwipeRevealLayout.SwipeListener {

    private static final String TAG = GroupSubSentTellStoryViewHolder.class.getSimpleName();

    public interface Listener {
        void onGroupSubItemClicked(final TellStoryRequest in_requestSent, final int in_index);
        void onDeclineSubItemClicked(final TellStoryRequest in_requestSent, final int in_index);
        void onSubItemVideoClicked(final TellStoryRequest in_requestSent, final int in_index);
        void onSubItemAudioClicked(final TellStoryRequest in_requestSent, final int in_index);
    }

    @BindView(R.id.base_layout)
    RelativeLayout m_baseLayout;

    @BindView(R.id.swipe_reveal_layout)
    SwipeRevealLayout m_swipeRevealLayout;

    @BindView(R.id.user_image_view)
    ImageView m_userImageView;

    @BindView(R.id.request_type_image_view)
    ImageView m_requestTypeImageView;

    @BindView(R.id.username_text_view)
    TextView m_usernameTextView;

    @BindView(R.id.user_image_layout)
    RelativeLayout m_userImageLayout;

    @BindView(R.id.float_layout)
    RelativeLayout m_floatLayout;

    @BindView(R.id.influencer_image_view)
    ImageView m_influencerImageView;

    /**
     * These three views may be missing from the inflated layout, in which case they stay null;
     * configure checks all three before touching them.
     */
    @Nullable
    @BindView(R.id.video_icon)
    ImageView m_videoIconImage;

    @Nullable
    @BindView(R.id.audio_icon)
    ImageView m_audioIconImage;

    @Nullable
    @BindView(R.id.music_icon)
    ImageView m_musicIconImage;

    @BindView(R.id.shadow_view)
    View m_shadowView;

    private TellStoryRequest m_tellStoryRequest;

    /**
     * -1 means no slide has been seen yet. The first onSlide records the layout's resting X here,
     * and that value is kept across rebinds so reset can restore it.
     */
    private float m_initialUserImageX = -1;
    /**
     * Read in reset, which configure always runs before it registers the swipe listener, so the
     * value is set before onSlide can run.
     */
    private float m_userImageClosedStartMargin;
    /**
     * The pixel width of the revealed button panel, used to convert a slide fraction into a
     * horizontal distance.
     */
    private float m_revealButtonsWidth;

    private int m_index;

    private Listener m_listener;

    GroupSubSentTellStoryViewHolder(View in_view) {
        super(in_view);

        ButterKnife.bind(this, in_view);
        m_index = -1;

        m_revealButtonsWidth =
                in_view.getContext().getResources()
                       .getDimensionPixelSize(R.dimen.manage_stories_sent_buttons_layout_width);
    }

    /**
     * The getters return what the last configure call stored; the index is -1 before the first
     * configure.
     */
    public TellStoryRequest getTellStoryRequest() {
        return m_tellStoryRequest;
    }

    public int getIndex() {
        return m_index;
    }

    /**
     * Returns a recycled row to a neutral state. It cancels any pending picture load for the old
     * request, clears the username and status bitmap, hides the influencer mark and restores the
     * white background.
     */
    private void reset() {
        m_index = -1;

        m_usernameTextView.setText("");

        Context context = m_userImageView.getContext();
        Picasso.with(context).cancelRequest(m_userImageView);
        m_userImageView.setImageResource(R.drawable.no_image_icon);
        m_requestTypeImageView.setImageBitmap(null);

        m_influencerImageView.setVisibility(View.INVISIBLE);

        m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));

        // Re-read here on every reset; onSlide measures positions from this closed-state start
        // margin.
        m_userImageClosedStartMargin =
                itemView.getContext().getResources().getDimensionPixelSize(R.dimen.manage_stories_group_sub_row_user_image_start);

        // Puts the image back at the X read at the start of the first onSlide, so a recycled row
        // that was mid-swipe does not keep its shifted image.
        if (m_initialUserImageX > 0) {
            m_userImageLayout.setX(m_initialUserImageX);
        }
    }

    void configureWithTellStoryRequest(final TellStoryRequest in_requestRecv, final int in_index, final Listener in_listener) {
        // reset runs first because it sets m_index to -1; the new index is stored after it.
        reset();
        m_listener = in_listener;
        m_index = in_index;
        m_tellStoryRequest = in_requestRecv;
        // The holder registers itself on every bind, so slide callbacks always reach the holder
        // that currently owns the row.
        m_swipeRevealLayout.setSwipeListener(this);

        final Constants.StoryDictationType storyDictationType = in_requestRecv.getStoryDictationType();

        // User image view
        String str = ImageUtil.compatibleImageUrl(in_requestRecv.account_profile_pic);
        // A null or empty URL shows the placeholder and starts no load.
        if (str != null && str.length() > 0) {
            ImageUtil.setProfilePic(in_requestRecv.account_id, m_userImageView, str, R.drawable.no_image_icon);
        }
        else {
            m_userImageView.setImageResource(R.drawable.no_image_icon);
        }

        // Username
        m_usernameTextView.setText(in_requestRecv.decodedUsername());

        // Declined takes precedence over expired, and both over the dictation type, for example an
        // expired audio request shows the clock icon.
        if (in_requestRecv.isDeclined()) {
            m_requestTypeImageView.setImageResource(R.drawable.red_cross_icon);
            m_requestTypeImageView.setVisibility(View.VISIBLE);
        }
        else if (in_requestRecv.isExpired()) {
            m_requestTypeImageView.setImageResource(R.drawable.clock_back_image);
            m_requestTypeImageView.setVisibility(View.VISIBLE);
        }
        else {
            switch (storyDictationType) {
                case VIDEO:
                    m_requestTypeImageView.setImageResource(R.drawable.preview_video_record_round_icon_new_opaque);
                    m_requestTypeImageView.setVisibility(View.VISIBLE);
                    break;

                case AUDIO:
                    m_requestTypeImageView.setImageResource(R.drawable.preview_mic_round_icon_opaque);
                    m_requestTypeImageView.setVisibility(View.VISIBLE);
                    break;

                default:
                    m_requestTypeImageView.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // Runs only for sent requests whose layout has all three option icons. The matching type
        // gets the solid silhouette and the other two get the semi-alpha one, so an AUDIO request
        // shows only the audio icon solid. For other types the icons keep their current images.
        if (in_requestRecv instanceof TellStorySentRequest && m_musicIconImage != null && m_audioIconImage != null && m_videoIconImage != null) {
            switch (storyDictationType) {
                case VIDEO:
                    m_videoIconImage.setImageResource(R.drawable.white_video_round_silouette);
                    m_audioIconImage.setImageResource(R.drawable.white_audio_round_silouette_semi_alpha);
                    m_musicIconImage.setImageResource(R.drawable.white_music_round_silouette_semi_alpha);
                    break;

                case AUDIO:
                    m_videoIconImage.setImageResource(R.drawable.white_video_round_silouette_semi_alpha);
                    m_audioIconImage.setImageResource(R.drawable.white_audio_round_silouette);
                    m_musicIconImage.setImageResource(R.drawable.white_music_round_silouette_semi_alpha);
                    break;

                case MUSIC:
                    m_videoIconImage.setImageResource(R.drawable.white_video_round_silouette_semi_alpha);
                    m_audioIconImage.setImageResource(R.drawable.white_audio_round_silouette_semi_alpha);
                    m_musicIconImage.setImageResource(R.drawable.white_music_round_silouette);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Moves the user image left by the revealed share of the button panel. With a 200px panel and
     * a 48px start margin, a slideOffset of 0.1 gives 48 − 20 = 28. An offset of 0.5 gives 48 −
     * 100 = −52, which is clamped to 0.
     */
    @Override
    public void onSlide(SwipeRevealLayout view, float slideOffset) {
        // Runs once per holder, before the first move, so the untouched position is what gets
        // saved.
        if (m_initialUserImageX < 0) {
            m_initialUserImageX = m_userImageLayout.getX();
        }
        float dX = m_revealButtonsWidth * slideOffset;
        float newX = m_userImageClosedStartMargin - dX;
        // The clamp keeps the image from sliding past the row's left edge.
        newX = Math.max(newX, 0);
        m_userImageLayout.setX(newX);
    }

    /**
     * The interface requires these two callbacks, but nothing happens when the panel opens or
     * closes.
     */
    @Override
    public void onClosed(SwipeRevealLayout view) {
    }

    @Override
    public void onOpened(SwipeRevealLayout view) {
    }

    @OnClick(R.id.group_sub_row_click_capture_view)
    public void onGroupSubRowClicked(final View in_view) {
        if (m_listener != null) {
            m_listener.onGroupSubItemClicked(m_tellStoryRequest, m_index);
        }
    }

    @OnClick(R.id.cross_button)
    public void onCrossButtonClicked(final View in_view) {
        if (m_tellStoryRequest.isDeclined()) {
            m_swipeRevealLayout.close(true);
        }
        else {
            if (m_listener != null) {
                if (m_tellStoryRequest instanceof TellStoryRecvRequest) {
                    m_listener.onDeclineSubItemClicked(m_tellStoryRequest, m_index);
                }
            }

            m_swipeRevealLayout.close(true);
        }
    }

    @Optional
    @OnClick(R.id.music_button)
    public void onMusicButtonClicked(final View in_view) {
        m_swipeRevealLayout.close(true);
    }

    @Optional
    @OnClick(R.id.audio_button)
    public void onAudioButtonClicked(final View in_view) {
        if (m_listener != null) {
            m_listener.onSubItemAudioClicked(m_tellStoryRequest, m_index);
        }

        m_swipeRevealLayout.close(true);
    }

    @Optional
    @OnClick(R.id.video_button)
    public void onVideoButtonClicked(final View in_view) {
        if (m_listener != null) {
            m_listener.onSubItemVideoClicked(m_tellStoryRequest, m_index);
        }

        m_swipeRevealLayout.close(true);
    }
}
