/*
 * Shows one completed tell-story request as a list row: a bold, HTML-escaped username with the
 * quoted event name, the viewed count, the profile picture, the request date, influencer and
 * sent/received markers, and a status icon. configureWithTellStoryCompleteRequest always calls
 * reset first, so a recycled row drops the previous request's image load, text, icons and
 * background tint before the new values are applied. The request, index and listener stored during
 * configuration are what onClickRow later hands to the Listener. Rows are tinted by index parity
 * to alternate their background.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.Constants;
import com.zennerix.R;
import com.zennerix.model.story.telling_stories.TellStoryCompleteRequest;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class CompleteTellStoryViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = CompleteTellStoryViewHolder.class.getSimpleName();

    /**
     * Receives the request and index stored by the most recent
     * configureWithTellStoryCompleteRequest call when the row's click area is tapped.
     */
    public interface Listener {
        void onCompleteStoryRowClicked(final TellStoryCompleteRequest in_requestRecv, final int in_index);
    }

    @BindView(R.id.base_layout)
    RelativeLayout m_baseLayout;

    @BindView(R.id.time_text_view)
    TextView m_timeTextView;

    @BindView(R.id.message_text_view)
    TextView m_messageTextView;

    @BindView(R.id.count_text_view)
    TextView m_countTextView;

    @BindView(R.id.sent_icon)
    ImageView m_sentIconImageView;

    @BindView(R.id.received_icon)
    ImageView m_receivedIconImageView;

    @BindView(R.id.influencer_icon)
    ImageView m_influencerIconImageView;

    @BindView(R.id.shadow_view)
    View m_shadowView;

    @BindView(R.id.user_image_view)
    ImageView m_userImageView;

    @BindView(R.id.request_type_image_view)
    ImageView m_requestTypeImageView;

    /**
     * Null until the first configure call, so a tap before then reports a null request.
     */
    private TellStoryCompleteRequest m_tellStoryRequest;

    /**
     * -1 marks a holder that has not been configured yet or has just been reset.
     */
    private int m_index;

    private Listener m_listener;

    CompleteTellStoryViewHolder(View itemView) {
        super(itemView);
        // Fills every @BindView field and wires the @OnClick handler from itemView; the fields
        // must not be used before this runs.
        ButterKnife.bind(this, itemView);
        m_index = -1;
    }

    /**
     * Clears what a previous binding left behind. Cancelling the pending Picasso request stops a
     * slow image for the old row from landing in this view later. The background goes back to
     * white so the odd-row tint does not carry over.
     */
    private void reset() {
        m_index = -1;

        m_messageTextView.setText("");
        m_timeTextView.setText("");

        Context context = m_userImageView.getContext();
        Picasso.with(context).cancelRequest(m_userImageView);
        m_userImageView.setImageResource(R.drawable.no_image_icon);
        m_requestTypeImageView.setImageBitmap(null);
        m_sentIconImageView.setVisibility(View.INVISIBLE);
        m_receivedIconImageView.setVisibility(View.INVISIBLE);
        m_influencerIconImageView.setVisibility(View.INVISIBLE);

        m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));
    }

    /**
     * Order matters: reset runs before the new listener, index and request are stored, because
     * reset itself sets m_index back to -1.
     */
    void configureWithTellStoryCompleteRequest(final TellStoryCompleteRequest in_requestRecv, final int in_index, final Listener in_listener) {
        reset();
        m_listener = in_listener;
        m_index = in_index;
        m_tellStoryRequest = in_requestRecv;

        final Constants.StoryDictationType storyDictationType = in_requestRecv.getStoryDictationType();

        // Message
        String str = String.format(
                Locale.US,
                "<b>%s</b> - \"%s\"",
                Html.escapeHtml(String.valueOf(in_requestRecv.decodedUsername())),
                Html.escapeHtml(String.valueOf(in_requestRecv.decodedEventname())));
        // The username and event name are escaped before being wrapped in markup, so characters in
        // them display as text. For example, a username "A<b" is shown literally as bold "A<b" and
        // does not open a tag. String.valueOf turns a null name into the text "null".
        Spanned message = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        m_messageTextView.setText(message);

        // Fetch Count
        str = String.format(Locale.US, "%d", in_requestRecv.viewed_count);
        // Locale.US keeps the digits ASCII on every device locale; a viewed_count of 42 shows as
        // "42".
        m_countTextView.setText(str);

        // User image view
        str = ImageUtil.compatibleImageUrl(in_requestRecv.account_profile_pic);
        // A null or empty compatible URL falls back to the placeholder drawable instead of
        // starting a load.
        if (str != null && str.length() > 0) {
            ImageUtil.setProfilePic(in_requestRecv.account_id, m_userImageView, str, R.drawable.no_image_icon);
        }
        else {
            m_userImageView.setImageResource(R.drawable.no_image_icon);
        }

        // Time
        String formattedDate = FormattingUtil.stringDisplayDateLong(in_requestRecv.request_date);
        m_timeTextView.setText(formattedDate);

        // Influencer
        m_influencerIconImageView.setVisibility(in_requestRecv.isInfluencer()?View.VISIBLE:View.INVISIBLE);

        // Sent or received
        if (in_requestRecv.isOutgoing()) {
            // Only one of the two direction icons is shown; reset has already hidden both, so the
            // other stays hidden.
            m_sentIconImageView.setVisibility(View.VISIBLE);
        }
        else {
            m_receivedIconImageView.setVisibility(View.VISIBLE);
        }

        // Declined takes precedence over expired, and both take precedence over the dictation
        // type. A declined video request shows the red cross, not the video icon.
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
                    // Any dictation type other than VIDEO or AUDIO hides the status icon.
                    m_requestTypeImageView.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        // Odd indexes get the off-white tint and even ones keep reset's white. Index 3 is tinted
        // and 4 is not; a negative odd index gives -1 from %, so it stays white.
        if (in_index % 2 == 1) {
            m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
        }
    }

    @OnClick(R.id.complete_row_click_capture_view)
    public void onClickRow(final View in_view) {
        // Nothing happens when no listener was supplied to configure.
        if (m_listener != null) {
            m_listener.onCompleteStoryRowClicked(m_tellStoryRequest, m_index);
        }
    }
}
