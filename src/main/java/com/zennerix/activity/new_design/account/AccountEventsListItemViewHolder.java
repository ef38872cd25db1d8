/*
 * Displays one event row: name, start and end dates, a cover image loaded with Picasso and an
 * alternating background colour. configureWithEvent first clears everything left from an earlier
 * binding, since RecyclerView reuses holders, then fills the views and stores the event, index and
 * listener that a tap on the click capture view reports back.
 */
package com.zennerix.activity.new_design.account;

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
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.util.FormattingUtil;
import com.squareup.picasso.Picasso;

public class AccountEventsListItemViewHolder extends RecyclerView.ViewHolder
{
    public interface Listener
    {
        void onEventRowClicked(final Event event, final int index);
    }

    private static final String TAG = "AccountEventsListItemViewHolder";

    @BindView(R.id.base_layout)
    RelativeLayout m_baseLayout;

    @BindView(R.id.cover_image_view)
    ImageView m_coverImageView;

    @BindView(R.id.event_name_text_view)
    TextView m_nameTextView;

    @BindView(R.id.event_start_text_view)
    TextView m_startTextView;

    @BindView(R.id.event_end_text_view)
    TextView m_endTextView;

    private int m_index;
    private Event m_event;
    private Listener m_listener;

    AccountEventsListItemViewHolder(final View itemView)
    {
        super(itemView);
        ButterKnife.bind(this, itemView);

        // -1 marks a holder not yet bound to any row.
        m_index = -1;
    }

    private void reset()
    {
        // Cancelling the pending load stops an image for a previously bound event from arriving
        // late in this reused view.
        Picasso.with(m_coverImageView.getContext()).cancelRequest(m_coverImageView);
        m_coverImageView.setImageDrawable(null);
        m_index = -1;
        m_event = null;

        m_nameTextView.setText("");

        m_startTextView.setText("");

        m_endTextView.setText("");

        // White is the default; configureWithEvent overrides it only for odd rows.
        m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.white));
    }

    /**
     * Set up this item with data
     * @param event  The data for this item
     * @param index  The item index in the adapter
     * @param listener  The callback for clicks
     */
    void configureWithEvent(final Event event,
                            final int index,
                            final Listener listener)
    {
        reset();

        m_listener = listener;
        m_index = index;
        m_event = event;

        /*** Populate the item's fields ***/

        m_nameTextView.setText(event.decodedName());

        m_startTextView.setText(FormattingUtil.stringDisplayDateTypeAtWordWithYear(event.date_start));
        m_endTextView.setText(FormattingUtil.stringDisplayDateTypeAtWordWithYear(event.date_end));

        // Small size cover; an empty or null URL skips loading and leaves the image that reset
        // cleared.
        final String coverUrl = event.cover.getFullUrl(Responses.PhotoSize.Small);
        if (!TextUtils.isEmpty(coverUrl))
        {
            Picasso.with(m_coverImageView.getContext()).load(coverUrl).into(m_coverImageView);
        }

        // Odd indexes get the off-white background and even ones keep reset's white, e.g. row 3
        // off-white and row 4 white, giving striped rows.
        if ((index % 2) == 1)
        {
            m_baseLayout.setBackgroundColor(ContextCompat.getColor(m_baseLayout.getContext(), R.color.slightly_off_white_color));
        }
    }

    /*** Click events ***/

    @OnClick(R.id.click_capture_view)
    public void onClickEventRow(final View button)
    {
        if (m_listener != null)
        {
            // Reports the event and index stored by the last configureWithEvent; before any
            // binding these are null and -1.
            m_listener.onEventRowClicked(m_event, m_index);
        }
    }
}
