package com.zennerix.activity.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.data.datafetchers.events.EventListDataFetcher;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.view.InfiniteScrollingAdapter;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.crop.PicassoCustomCropTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Shows one event card for each result of the data fetcher. The fetcher owns the list, and this
 * adapter only reads it.
 */
public class HomeListAdapter extends InfiniteScrollingAdapter {

    public interface ClickListener {
        void onClickEvent(@NonNull Event event);
        void onClickLikeEvent(@NonNull Event event);
        void onClickCreator(@NonNull String userId);
    }

    private final ClickListener m_clickListener;

    private final EventListDataFetcher m_eventListDataFetcher;

    public HomeListAdapter(Context context,
                    final EventListDataFetcher eventListDataFetcher,
                    InfinitelyScrollable parent,
                    ClickListener clickListener) {
        super(context, parent);

        m_eventListDataFetcher = eventListDataFetcher;
        m_clickListener = clickListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        View itemLayoutView = m_inflater.inflate(R.layout.event_card_layout, parent, false);

        return new EventCardViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder2(final RecyclerView.ViewHolder holder, int position) {
        final EventCardViewHolder eventCardViewHolder = (EventCardViewHolder) holder;

        // The position indexes the fetcher's results directly, so every result must be an Event.
        final Event event = m_eventListDataFetcher.getResultsArray().get(position);
        String eventCoverPhotoUrl = event.cover.getFullUrl(Responses.PhotoSize.Medium);

        String[] coverPhotoTextArray = eventCoverPhotoUrl.split("/");
        // A URL whose last path segment is the text "null" means the event has no cover. The "no
        // photo" label is shown, although Picasso still tries the load below.
        if (coverPhotoTextArray != null &&
                coverPhotoTextArray.length > 0 &&
                coverPhotoTextArray[coverPhotoTextArray.length - 1].equals("null")) {
            eventCardViewHolder.m_noPhotoText.setVisibility(View.VISIBLE);
            eventCardViewHolder.m_coverPhotoSpinner.setVisibility(View.GONE);
        } else if (coverPhotoTextArray != null &&
                coverPhotoTextArray.length > 0 &&
                ImageUtil.isGenericZenneRixImage(coverPhotoTextArray[coverPhotoTextArray.length - 1])) {
            // Generic images are fitted inside the view rather than cropped.
            eventCardViewHolder.m_coverPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            eventCardViewHolder.m_noPhotoText.setVisibility(View.GONE);
            eventCardViewHolder.m_coverPhotoSpinner.setVisibility(View.VISIBLE);
        } else {
            eventCardViewHolder.m_coverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
            eventCardViewHolder.m_noPhotoText.setVisibility(View.GONE);
            eventCardViewHolder.m_coverPhotoSpinner.setVisibility(View.VISIBLE);
        }

        // Need to pull out crop coordinates as floats from percentages for transformation below
        float xOrigin = 0f;
        float yOrigin = 0f;
        float width = 1f;
        float height = 1f;
        // Crop values are percentages. For example, x1=10 and x2=60 give an origin of 0.1 and a
        // width of 0.5. With no crop the whole image is used (0, 0, 1, 1).
        if (event.cover.crop != null) {
            xOrigin = (float)event.cover.crop.x1 / 100f; // Divide by 100 to get a fraction
            yOrigin = (float)event.cover.crop.y1 / 100f; // Divide by 100 to get a fraction
            width = ((float)event.cover.crop.x2  / 100f) - ((float)event.cover.crop.x1 / 100f);
            height = ((float)event.cover.crop.y2  / 100f) - ((float)event.cover.crop.y1 / 100f);
        }

        // Either callback hides the loading spinner. On error, the "no photo" label is shown as
        // well.
        Picasso.with(m_context)
                .load(eventCoverPhotoUrl)
                .transform(new PicassoCustomCropTransform(xOrigin, yOrigin, width, height))
                .into(eventCardViewHolder.m_coverPhoto, new Callback() {
                    @Override
                    public void onSuccess() {
                        eventCardViewHolder.m_coverPhotoSpinner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        eventCardViewHolder.m_noPhotoText.setVisibility(View.VISIBLE);
                        eventCardViewHolder.m_coverPhotoSpinner.setVisibility(View.GONE);
                    }
                });

        // Event name
        eventCardViewHolder.m_eventName.setText(PPTextUtils.decodeUTF8EncodedString(event.name));

        // Event creator
        eventCardViewHolder.m_eventCreator.setText(PPTextUtils.decodeUTF8EncodedString(event.creator_username));

        // Favorite / like
        final boolean isLoading = m_eventListDataFetcher.isLikeInProgress(event.id);
        // While a like request is pending, the icon shows the state it is switching to. A liked
        // event being unliked shows inactive, and an unliked one being liked shows active.
        if (event.isLiked() != isLoading) {
            eventCardViewHolder.m_eventLikeButton.setImageResource(R.drawable.ic_favorite_active);
        } else {
            eventCardViewHolder.m_eventLikeButton.setImageResource(R.drawable.ic_favorite_inactive_light);
        }

        // Date
        if (event.date_start != null) {
            String dateStringSlashes = FormattingUtil.stringDisplayDateShortMonthDate(event.date_start);
            eventCardViewHolder.m_eventDate.setText(dateStringSlashes);
        } else {
            // Clears any date left over from a recycled card.
            eventCardViewHolder.m_eventDate.setText("");
        }

        // Disabled while a like for this event is pending, so a second tap is not sent before the
        // first is done.
        eventCardViewHolder.m_eventLikeButton.setEnabled(!isLoading);

        // Each bind replaces the listeners, so a recycled card reports the event now bound to it.
        // With no click listener, none are set.
        if (m_clickListener != null) {
            eventCardViewHolder.m_clickCaptureFrameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_clickListener.onClickEvent(event);
                }
            });
            eventCardViewHolder.m_eventLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_clickListener.onClickLikeEvent(event);
                }
            });
            eventCardViewHolder.m_eventCreator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_clickListener.onClickCreator(event.creator_id);
                }
            });
        }
    }

    /**
     * Reports zero items until the fetcher has results.
     */
    @Override
    public int getItemCount2() {
        // The results array can still be null before the first results arrive.
        return m_eventListDataFetcher.getResultsArray() != null ?
                m_eventListDataFetcher.getResultsArray().size() : 0;
    }

    public static class EventCardViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.event_photo_no_photo_text)
        TextView m_noPhotoText;

        @BindView(R.id.event_photo_image_view)
        ImageView m_coverPhoto;

        @BindView(R.id.event_photo_click_capture_view)
        View m_clickCaptureFrameLayout;

        @BindView(R.id.event_photo_spinner)
        ProgressBar m_coverPhotoSpinner;

        @BindView(R.id.event_name_text_view)
        TextView m_eventName;

        @BindView(R.id.event_date_text_view)
        TextView m_eventDate;

        @BindView(R.id.event_like_image_button)
        ImageButton m_eventLikeButton;

        @BindView(R.id.event_creator_username)
        TextView m_eventCreator;

        @BindView(R.id.play_image)
        ImageView m_playImageView;

        public EventCardViewHolder(final View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
