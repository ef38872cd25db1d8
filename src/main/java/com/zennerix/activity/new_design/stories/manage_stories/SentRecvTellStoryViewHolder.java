/*
 * Renders one row of a list of tell-story requests, sent or received, and turns taps on the row
 * and its swipe-revealed controls into Listener callbacks. After construction binds the views,
 * configureWithTellStoryRequest fills the row: it first calls reset so nothing from the row's
 * previous request survives recycling, then sets the message, picture, dates, status icon,
 * striping and reveal icons. The configured request, position and listener are kept in fields, and
 * the click handlers read them back when forwarding to the listener.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.text.Html;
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
import butterknife.Optional;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.model.story.telling_stories.TellStoryRecvRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.model.story.telling_stories.TellStorySentRequest;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * ViewHolder for a received/sent tell-story-request inside
 * a RecyclerView
 */
public class SentRecvTellStoryViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "SentRecvTellStoryViewHolder";

    /**
     * Adapter position of the configured row, passed unchanged to every Listener callback; -1
     * means not configured, and both the constructor and reset set it.
     */
    private int m_index;
    private TellStoryRequest m_tellStoryRequest; // can represent either a received request or a sent request
    /**
     * Receiver of row and reveal-button clicks; it stays null until the first configure call, and
     * every handler that calls it checks for null first.
     */
    private Listener m_listener;

    @BindView(R.id.base_layout) RelativeLayout m_baseLayout;
    @BindView(R.id.swipe_reveal_layout) SwipeRevealLayout m_swipeRevealLayout;

    @BindView(R.id.message_text_view) TextView m_messageTextView;
    @BindView(R.id.time_text_view) TextView m_timeTextView;
    @BindView(R.id.elapsed_text_view) TextView m_elapsedTextView;
    @BindView(R.id.rerequest_button) ImageButton m_reRequestButton;
    @BindView(R.id.resend_button) ImageButton m_resendButton;
    @BindView(R.id.repost_text_button) TextView m_repostTextButton;

    @BindView(R.id.float_layout) RelativeLayout m_floatLayout;
    @BindView(R.id.floating_background_view) View m_floatingBackgroundView;
    @BindView(R.id.floating_right_gradient_image) ImageView m_floatingRightGradientImage;
    @BindView(R.id.shadow_view) View m_shadowView;

    @BindView(R.id.user_image_view) ImageView m_userImageView;
    @BindView(R.id.influencer_image_view) ImageView m_influencerImageView;
    @BindView(R.id.request_type_image_view) ImageView m_requestTypeImageView;

    // the reply-type icons in the revealed layout (may be absent from the layout)
    ImageView m_videoIconImage;
    ImageView m_audioIconImage;
    ImageView m_musicIconImage;

    /**
     * Callbacks for the row's tap targets; each receives the request and index stored by the last
     * configure call, not values read back from the views.
     */
    public interface Listener {
        /**
         * This is called when the user has clicked the row of a received request
         * @param tellStoryRequest
         * @param index
         */
        void onReceivedTellStoryClicked(final TellStoryRequest tellStoryRequest, final int index);
        /**
         * called when the sent tellStoryRequest was clicked
         * @param tellStoryRequest
         * @param index
         */
        void onSentTellStoryClicked(final TellStoryRequest tellStoryRequest, final int index);

        /**
         * This is called when the user has clicked the cross-button
         * to decline the tell-story request
         * @param tellStoryRequest
         * @param index
         */
        void onDeclineTellStoryClicked(final TellStoryRequest tellStoryRequest, final int index);

        /**
         * This is called when the user has clicked the audio button
         * @param tellStoryRequest
         * @param index
         */
        void onSentTellStoryAudioClicked(final TellStoryRequest tellStoryRequest, final int index);

        /**
         * This is called when the user has clicked the video button
         * @param tellStoryRequest
         * @param index
         */
        void onSentTellStoryVideoClicked(final TellStoryRequest tellStoryRequest, final int index);
    }

    /**
     * Binding must come before the findViewById lookups because m_baseLayout is only set by
     * ButterKnife.bind; binding fails on a missing required view, while the three icon lookups
     * just yield null.
     */
    SentRecvTellStoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        m_index = -1;

        // findViewById searches m_baseLayout's subtree and returns null for an absent id, which
        // the null checks in configureWithTellStoryRequest rely on.
        m_videoIconImage = (ImageView)m_baseLayout.findViewById(R.id.video_icon);
        m_audioIconImage = (ImageView)m_baseLayout.findViewById(R.id.audio_icon);
        m_musicIconImage = (ImageView)m_baseLayout.findViewById(R.id.music_icon);
    }

    /**
     * Returns -1 until the holder has been configured.
     */
    public int getIndex() {
        return m_index;
    }
    public TellStoryRequest getTellStoryRequest() {
        return m_tellStoryRequest;
    }

    /**
     * Puts back the defaults for views that configureWithTellStoryRequest may change, because a
     * recycled holder still shows the previous request; for example an expired, repostable row
     * leaves the repost buttons visible and the time label pushed down, and without this the next
     * ordinary row would keep them.
     */
    private void reset() {
        m_index = -1;

        m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));

        m_messageTextView.setText("");

        m_elapsedTextView.setText("");

        m_timeTextView.setText("");
        // The top margin is zeroed because the expired-and-repostable branch raises it to make
        // room for the resend controls.
        RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) m_timeTextView.getLayoutParams();
        timeLayoutParams.topMargin = 0;
        m_timeTextView.setLayoutParams(timeLayoutParams);

        // we cancel any previous picasso request to stop temp images from being used
        Picasso.with(m_userImageView.getContext()).cancelRequest(m_userImageView);
        m_userImageView.setImageResource(R.drawable.no_image_icon);

        // Only the image is cleared; visibility is left alone because every branch of the
        // request-type section sets it explicitly.
        m_requestTypeImageView.setImageBitmap(null);
        m_influencerImageView.setVisibility(View.INVISIBLE);

        m_resendButton.setVisibility(View.INVISIBLE);
        m_reRequestButton.setVisibility(View.INVISIBLE);
        m_repostTextButton.setVisibility(View.INVISIBLE);

        // White is the even-row default; odd rows switch this view, the base layout and the
        // gradient to off-white later.
        m_floatingBackgroundView.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));

        m_floatingRightGradientImage.setImageResource(R.drawable.white_l_to_r_gradient);
    }

    /**
     * Fills the row from the given request: message, profile pic, dates,
     * request-type icon, alternating background and the reply-type icons.
     *
     * @param tellStoryRequest
     * @param index
     * @param listener
     */
    void configureWithTellStoryRequest(final TellStoryRequest tellStoryRequest, final int index, final Listener listener) {
        // reset must run before the new fields are assigned, since it overwrites m_index with -1.
        reset();

        m_listener = listener;
        m_index = index;
        m_tellStoryRequest = tellStoryRequest;

        // Read once and used by both the request-type switch and the reveal-icon switch.
        Constants.StoryDictationType storyDictationType = tellStoryRequest.getStoryDictationType();

        String decodedMessage = "";
        // The names are escaped, because the message is parsed as HTML below.
        String username = Html.escapeHtml(String.valueOf(tellStoryRequest.decodedUsername()));
        // A name such as "Tom & Jerry" becomes "Tom &amp; Jerry", which Html.fromHtml shows again
        // as "Tom & Jerry" instead of treating markup in the name as formatting.
        String eventname = Html.escapeHtml(String.valueOf(tellStoryRequest.decodedEventname()));
        // Declined is tested before expired, so a request that is both gets the declined wording;
        // within each state the outgoing flag picks the sent or received string resource, six
        // templates in all, each given the escaped user name and event name in that order.
        if (tellStoryRequest.isDeclined()) {
            if (tellStoryRequest.isOutgoing()) {
                String messageFormatText = itemView.getContext().getString(R.string.manage_stories_sent_declined_message_text);
                decodedMessage = String.format(Locale.US, messageFormatText, username, eventname);
            }
            else {
                String messageFormatText = itemView.getContext().getString(R.string.manage_stories_received_declined_message_text);
                decodedMessage = String.format(Locale.US, messageFormatText, username, eventname);
            }
        }
        else if (tellStoryRequest.isExpired()) {
            if (tellStoryRequest.isOutgoing()) {
                String messageFormatText = itemView.getContext().getString(R.string.manage_stories_sent_expired_message_text);
                decodedMessage = String.format(Locale.US, messageFormatText, username, eventname);
            }
            else {
                String messageFormatText = itemView.getContext().getString(R.string.manage_stories_received_expired_message_text);
                decodedMessage = String.format(Locale.US, messageFormatText, username, eventname);
            }
        }
        else if (tellStoryRequest.isOutgoing()) {
            String messageFormatText = itemView.getContext().getString(R.string.manage_stories_sent_message_text);
            decodedMessage = String.format(Locale.US, messageFormatText, username, eventname);
        }
        else {
            String messageFormatText = itemView.getContext().getString(R.string.manage_stories_received_message_text);
            decodedMessage = String.format(Locale.US, messageFormatText, username, eventname);
        }

        // FROM_HTML_MODE_LEGACY turns the template's markup into styled text; only the template
        // contributes tags, because both inserted names were escaped.
        m_messageTextView.setText(Html.fromHtml(decodedMessage, Html.FROM_HTML_MODE_LEGACY));

        // profile pic
        String profilePicUrlString = ImageUtil.compatibleImageUrl(tellStoryRequest.account_profile_pic);
        // The converted URL is used only when it is non-null and non-empty; otherwise the same
        // placeholder that reset already applied is set directly.
        if ((null != profilePicUrlString) && (profilePicUrlString.length() > 0)) {
            ImageUtil.setProfilePic(tellStoryRequest.account_id, m_userImageView, profilePicUrlString, R.drawable.no_image_icon);
        }
        else {
            m_userImageView.setImageResource(R.drawable.no_image_icon);
        }

        // Elapsed label by state: declined shows a red "--"; expired with repost allowed shows
        // action buttons and no text; expired without repost shows a grey "--"; otherwise the
        // short relative age of request_date in grey, or nothing when the date is null, since
        // reset emptied it.
        if (tellStoryRequest.isDeclined()) {
            m_elapsedTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.pic_pocket_red));
            m_elapsedTextView.setText("--");
        }
        else if (tellStoryRequest.isExpired()) {
            if (tellStoryRequest.canRepost()) {
                // Outgoing requests offer repost with the resend button, received ones offer
                // re-request with the re-request button, each with its own label and colour; reset
                // hid both buttons, so only one of them is shown.
                if (tellStoryRequest.isOutgoing()) {
                    m_repostTextButton.setVisibility(View.VISIBLE);
                    m_resendButton.setVisibility(View.VISIBLE);

                    m_repostTextButton.setText(R.string.manage_stories_repost);
                    m_repostTextButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_primary));
                }
                else {
                    m_repostTextButton.setVisibility(View.VISIBLE);
                    m_reRequestButton.setVisibility(View.VISIBLE);

                    m_repostTextButton.setText(R.string.manage_stories_rerequest);
                    m_repostTextButton.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.story_dictation_video_color));
                }

                // The time label moves down by this dimension to sit clear of the shown buttons;
                // reset puts the margin back to 0.
                RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) m_timeTextView.getLayoutParams();
                timeLayoutParams.topMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.manage_stories_sent_row_time_with_resend_top);
                m_timeTextView.setLayoutParams(timeLayoutParams);

                m_elapsedTextView.setText("");
            }
            else {
                m_elapsedTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.grey_text));
                m_elapsedTextView.setText("--");
            }
        }
        else if (tellStoryRequest.request_date != null) {
            m_elapsedTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.grey_text));
            String daysAgo = FormattingUtil.stringDisplayDateDaysHoursBeforeShort(tellStoryRequest.request_date);
            m_elapsedTextView.setText(daysAgo);
        }

        // time of the request
        m_timeTextView.setText(FormattingUtil.stringDisplayDateLong(tellStoryRequest.request_date));

        // the specific type of request
        if (tellStoryRequest.isDeclined()) {
            // Status icon: declined and expired override the dictation type; otherwise VIDEO and
            // AUDIO get their own icons.
            m_requestTypeImageView.setImageResource(R.drawable.red_cross_icon);
            m_requestTypeImageView.setVisibility(View.VISIBLE);
        }
        else if (tellStoryRequest.isExpired()) {
            m_requestTypeImageView.setImageResource(R.drawable.clock_back_image);
            m_requestTypeImageView.setVisibility(View.VISIBLE);
        }
        else {
            switch (storyDictationType) {
                case VIDEO: {
                    m_requestTypeImageView.setImageResource(R.drawable.preview_video_record_round_icon_new_opaque);
                    m_requestTypeImageView.setVisibility(View.VISIBLE);
                }
                break;

                case AUDIO: {
                    m_requestTypeImageView.setImageResource(R.drawable.preview_mic_round_icon_opaque);
                    m_requestTypeImageView.setVisibility(View.VISIBLE);
                }
                break;

                default: {
                    // MUSIC and any other dictation type land here, so such rows show no
                    // request-type icon.
                    m_requestTypeImageView.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }

        // Odd positions are striped: index 3 gives 3 % 2 == 1 and turns the row, floating
        // background and gradient off-white, while index 4 keeps the white set by reset. Java's
        // remainder keeps the sign, so a negative index such as -1 gives -1 and stays white.
        if ((index % 2) == 1) {
            m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
            m_floatingBackgroundView.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
            m_floatingRightGradientImage.setImageResource(R.drawable.off_white_l_to_r_gradient);
        }

        m_floatLayout.setVisibility(View.VISIBLE);

        // Now configure the revealed layout with the proper icons
        if ((tellStoryRequest instanceof TellStorySentRequest) &&
                (m_musicIconImage != null) &&
                (m_audioIconImage != null) &&
                (m_videoIconImage != null)) {
            // Only sent requests get reveal icons, and only when the layout has all three; the
            // icon matching the dictation type is drawn opaque and the other two semi-transparent,
            // so AUDIO gives a full audio icon with dimmed video and music. Other types leave the
            // icons' current images, because reset does not touch them.
            switch (storyDictationType) {
                case VIDEO: {
                    m_videoIconImage.setImageResource(R.drawable.white_video_round_silouette);
                    m_audioIconImage.setImageResource(R.drawable.white_audio_round_silouette_semi_alpha);
                    m_musicIconImage.setImageResource(R.drawable.white_music_round_silouette_semi_alpha);
                }
                break;

                case AUDIO: {
                    m_videoIconImage.setImageResource(R.drawable.white_video_round_silouette_semi_alpha);
                    m_audioIconImage.setImageResource(R.drawable.white_audio_round_silouette);
                    m_musicIconImage.setImageResource(R.drawable.white_music_round_silouette_semi_alpha);
                }
                break;

                case MUSIC: {
                    m_videoIconImage.setImageResource(R.drawable.white_video_round_silouette_semi_alpha);
                    m_audioIconImage.setImageResource(R.drawable.white_audio_round_silouette_semi_alpha);
                    m_musicIconImage.setImageResource(R.drawable.white_music_round_silouette);
                }
                break;

                default:
                // do nothing
                break;
            }
        }
    }

    /**
     * Received requests go to onReceivedTellStoryClicked; every other request type, sent ones
     * included, goes to onSentTellStoryClicked. Nothing is called before a listener has been set.
     */
    @OnClick(R.id.sent_recv_row_click_capture_view)
    public void onRowClicked(final View view) {
        if (m_listener != null) {
            if (m_tellStoryRequest instanceof TellStoryRecvRequest) {
                m_listener.onReceivedTellStoryClicked(m_tellStoryRequest, m_index);
            }
            else {
                m_listener.onSentTellStoryClicked(m_tellStoryRequest, m_index);
            }
        }
    }

    /**
     * Declined rows only close the revealed layout with no callback; otherwise the listener is
     * asked to decline first and the layout closes afterwards.
     */
    @OnClick(R.id.cross_click_capture_view)
    public void onCrossButtonClicked(final View view) {
        // if the request was already declined, there's nothing for the user to do here
        if (m_tellStoryRequest.isDeclined()) {
            m_swipeRevealLayout.close(true);
            return;
        }

        if (m_listener != null) {
            m_listener.onDeclineTellStoryClicked(m_tellStoryRequest, m_index);
        }

        // close the revealed-layout
        m_swipeRevealLayout.close(true);
    }

    @Optional
    @OnClick(R.id.music_click_capture_view)
    public void onMusicButtonClicked(final View view) {
        // close the revealed-layout
        m_swipeRevealLayout.close(true);
    }

    /**
     * Optional like the music target; forwards the stored request and index to
     * onSentTellStoryAudioClicked, then closes the revealed layout.
     */
    @Optional
    @OnClick(R.id.audio_click_capture_view)
    public void onAudioButtonClicked(final View view) {
        if (m_listener != null) {
            m_listener.onSentTellStoryAudioClicked(m_tellStoryRequest, m_index);
        }

        // close the revealed-layout
        m_swipeRevealLayout.close(true);
    }

    /**
     * Same as the audio handler, but forwards to onSentTellStoryVideoClicked.
     */
    @Optional
    @OnClick(R.id.video_click_capture_view)
    public void onVideoButtonClicked(final View view) {
        if (m_listener != null) {
            m_listener.onSentTellStoryVideoClicked(m_tellStoryRequest, m_index);
        }

        // close the revealed-layout
        m_swipeRevealLayout.close(true);
    }
}
