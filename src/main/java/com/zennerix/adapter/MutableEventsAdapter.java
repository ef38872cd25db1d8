/*
 * Shows a scrolling list of events known by id, where each row can be swiped open to mute or
 * unmute it, or tapped to open the event. The id list and the set of muted ids come in through
 * setters and are read again on every bind. The full event for a row comes from the sequential
 * fetcher; until it has one, the row shows only its name and a spinner. Mute, unmute and open
 * actions are passed to the mute listener, while the adapter itself only changes the row's views.
 * Opening one row's swipe panel closes any other panel that is on screen.
 */
package com.zennerix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.zennerix.R;
import com.zennerix.activity.account.EventItemListAdapter;
import com.zennerix.model.event.BaseEvent;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.EventFetcherSequential;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.Responses.GetAutoCheckedInEventIds.AutoIdEvent;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.view.InfiniteScrollingAdapter;
import com.zennerix.view.InfinitelyScrollable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Set;

/**
 * Rows are created, bound and counted through onCreateViewHolder2, onBindViewHolder2 and
 * getItemCount2, which override the base infinite-scroll adapter; m_inflater and m_context come
 * from that base.
 */
public class MutableEventsAdapter extends InfiniteScrollingAdapter
{
    /**
     * Ordered ids behind the rows, indexed directly by position; a null list means zero rows.
     */
    protected List<AutoIdEvent> m_eventIds;
    /**
     * Ids of muted events, checked on every bind; null counts as nothing muted. The adapter never
     * adds to or removes from this set, so a row keeps its muted look after rebinding only if the
     * id is added here by other code.
     */
    protected Set<String> m_mutedEvents;

    /**
     * Scanned in onOpened to find the rows currently on screen and close their swipe panels.
     */
    protected RecyclerView m_parentRecyclerView;
    /**
     * Source of loaded events by id; when it is null, every row stays in the pending state.
     */
    protected EventFetcherSequential m_eventFetcherSequential;
    protected EventItemListAdapter.OnEventClickListener m_clickListener;
    /**
     * Receives mute, unmute and open actions. When it is null, the mute and unmute taps do
     * nothing, not even the visual toggle.
     */
    protected EventMuteListener m_eventMuteListener;

    public MutableEventsAdapter(Context context, InfinitelyScrollable listener,
                                  EventFetcherSequential fetcherSequential, RecyclerView parentRecyclerView)
    {
        super(context, listener);
        m_parentRecyclerView = parentRecyclerView;
        m_eventFetcherSequential = fetcherSequential;
    }

    public void setEventsIds(List<AutoIdEvent> eventIds)
    {
        // Only the reference is stored and no refresh is triggered, so rows already on screen show
        // old data until they are bound again.
        m_eventIds = eventIds;
    }

    public void setMutedEvents(Set<String> mutedEvents)
    {
        m_mutedEvents = mutedEvents;
    }

    public void setEventMuteListener(final EventMuteListener listener)
    {
        m_eventMuteListener = listener;
    }

    /**
     * Returns null either when there is no fetcher or when the fetcher has nothing for the id;
     * onBindViewHolder2 treats both cases as pending.
     */
    protected BaseEvent getBaseEventForId(final String eventId)
    {
        return (m_eventFetcherSequential != null) ? m_eventFetcherSequential.getEventForId(eventId) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the layout params are resolved.
        View layoutView = m_inflater.inflate(R.layout.mutable_event_item, parent, false);
        EventViewHolder eventViewHolder = new EventViewHolder(layoutView);
        return eventViewHolder;
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, final int position)
    {
        // The cast assumes the holder was made by onCreateViewHolder2.
        final EventViewHolder eventViewHolder = (EventViewHolder) holder;
        // position must lie inside m_eventIds, which getItemCount2 guarantees by returning the
        // list's size.
        final AutoIdEvent autoIdEvent = m_eventIds.get(position);

        // The name from the id record is set first so that a pending row still shows a title; a
        // loaded event overwrites it below.
        eventViewHolder.m_name.setText(autoIdEvent.decodedName());

        // Every branch sets all three views because holders are recycled; a row once shown as
        // muted and reused for an unmuted event would otherwise keep its overlay.
        if (m_mutedEvents != null && m_mutedEvents.contains(autoIdEvent.id))
        {
            eventViewHolder.m_mutedOverlayView.setVisibility(View.VISIBLE);
            eventViewHolder.m_muteButtonLayout.setVisibility(View.INVISIBLE);
            eventViewHolder.m_unmuteButtonLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            eventViewHolder.m_mutedOverlayView.setVisibility(View.GONE);
            eventViewHolder.m_muteButtonLayout.setVisibility(View.VISIBLE);
            eventViewHolder.m_unmuteButtonLayout.setVisibility(View.INVISIBLE);
        }

        // Odd positions (1, 3, 5) get the off-white background and even positions get white,
        // giving striped rows. The color is set on every bind because a recycled holder keeps its
        // old color.
        if (position % 2 == 1)
        {
            eventViewHolder.itemView.setBackgroundColor(
                    ContextCompat.getColor(eventViewHolder.itemView.getContext(), R.color.slightly_off_white_color));
        }
        else
        {
            eventViewHolder.itemView.setBackgroundColor(
                    ContextCompat.getColor(eventViewHolder.itemView.getContext(), R.color.white));
        }

        // The listener is replaced on each bind, so a recycled holder always reacts with its
        // current row.
        eventViewHolder.m_swipeRevealLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener()
        {
            @Override
            public void onOpened(SwipeRevealLayout swipeRevealLayout)
            {
                // Close up any open items when this one is opened
                final int numItems = m_parentRecyclerView.getChildCount();
                // Only attached children are visited, so rows scrolled off screen are not closed
                // here.
                for (int i = 0; i < numItems; i++)
                {
                    View childView = m_parentRecyclerView.getChildAt(i);
                    RecyclerView.ViewHolder genericViewHolder = m_parentRecyclerView.getChildViewHolder(childView);
                    if (genericViewHolder instanceof EventViewHolder)
                    {
                        EventViewHolder childHolder = (EventViewHolder)genericViewHolder;
                        // Skips the row that just opened so that it stays open.
                        if (childHolder != eventViewHolder)
                        {
                            childHolder.m_swipeRevealLayout.close(true);
                        }
                    }
                }
            }

            @Override
            public void onClosed(SwipeRevealLayout swipeRevealLayout)
            {
                // Do nothing
            }

            @Override
            public void onSlide(SwipeRevealLayout swipeRevealLayout, float slideOffset)
            {
                // Do nothing
            }
        });

        // autoIdEvent and position are captured from this bind and passed to the listener
        // unchanged.
        eventViewHolder.m_muteClickCaptureView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_eventMuteListener != null)
                {
                    // The listener is told first; then the row switches to the muted look at once,
                    // with the overlay fading in, and the panel slides shut.
                    m_eventMuteListener.onEventMuted(autoIdEvent.id, position);
                    final Animation fadeinAnimation =
                            AnimationUtils.loadAnimation(m_context, R.anim.fadein);
                    // The animation starts before the overlay is made visible, so the overlay
                    // appears and fades in from the start of the animation.
                    eventViewHolder.m_mutedOverlayView.startAnimation(fadeinAnimation);
                    eventViewHolder.m_mutedOverlayView.setVisibility(View.VISIBLE);
                    eventViewHolder.m_muteButtonLayout.setVisibility(View.INVISIBLE);
                    eventViewHolder.m_unmuteButtonLayout.setVisibility(View.VISIBLE);
                    eventViewHolder.m_swipeRevealLayout.close(true);
                }
            }
        });

        eventViewHolder.m_unmuteClickCaptureView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_eventMuteListener != null)
                {
                    // On unmute the buttons swap at once, but the overlay stays up while it fades
                    // out and is hidden only when the animation ends.
                    m_eventMuteListener.onEventUnmuted(autoIdEvent.id, position);
                    final Animation fadeoutAnimation =
                            AnimationUtils.loadAnimation(m_context, R.anim.fadeout);
                    fadeoutAnimation.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            // Do nothing
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            // INVISIBLE keeps the overlay's space in the layout, while a fresh
                            // bind of an unmuted row uses GONE.
                            if (eventViewHolder != null && eventViewHolder.m_mutedOverlayView != null)
                            {
                                eventViewHolder.m_mutedOverlayView.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                            // Do nothing
                        }
                    });
                    eventViewHolder.m_mutedOverlayView.startAnimation(fadeoutAnimation);
                    eventViewHolder.m_muteButtonLayout.setVisibility(View.VISIBLE);
                    eventViewHolder.m_unmuteButtonLayout.setVisibility(View.INVISIBLE);
                    eventViewHolder.m_swipeRevealLayout.close(true);
                }
            }
        });

        // The event is looked up on every bind, so a row bound again after the fetcher has loaded
        // its event switches from pending to the full view.
        final BaseEvent event = getBaseEventForId(autoIdEvent.id);
        if (event == null)
        {
            // Prepare for pending state
            eventViewHolder.m_startDateLayout.setVisibility(View.INVISIBLE);
            eventViewHolder.m_endDateLayout.setVisibility(View.INVISIBLE);
            // A pending row gets no click handler, so tapping it opens nothing.
            eventViewHolder.m_primaryContentLayout.setOnClickListener(null);
            // Clears the cover, host and photo state left on a recycled holder by a loaded event.
            Picasso.with(m_context).cancelRequest(eventViewHolder.m_coverPhoto);
            eventViewHolder.m_coverPhoto.setImageDrawable(null);
            eventViewHolder.m_host.setText("");
            // While pending, the spinner shows and the no-photo text stays hidden.
            eventViewHolder.m_noPhotoText.setVisibility(View.GONE);
            eventViewHolder.m_photoSpinner.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hide results pending state
            eventViewHolder.m_startDateLayout.setVisibility(View.VISIBLE);
            eventViewHolder.m_endDateLayout.setVisibility(View.VISIBLE);

            // The first tap on an open row only closes its panel; the event is reported to
            // onEventClicked only when the panel is already closed.
            eventViewHolder.m_primaryContentLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (eventViewHolder.m_swipeRevealLayout.isOpened())
                    {
                        eventViewHolder.m_swipeRevealLayout.close(true);
                    }
                    else
                    {
                        if (m_eventMuteListener != null)
                        {
                            m_eventMuteListener.onEventClicked(event);
                        }
                    }
                }
            });

            // Load the event cover photo
            final String coverPhotoUrl = event.cover.getFullUrl(Responses.PhotoSize.Small);
            // The last path segment of the cover URL selects the photo style. For example,
            // "a/b/null" splits into ["a", "b", "null"], so its last part is "null" and the row
            // shows no-photo text. Trailing empty parts are dropped, so "a/b/" ends in "b".
            final String[] splitStuff = coverPhotoUrl.split("/");
            // This branch does not skip the load below, and it leaves the scale type as the
            // previous bind set it; a later success or error callback can still change the spinner
            // and the no-photo text.
            if (splitStuff != null && splitStuff.length > 0 && splitStuff[splitStuff.length - 1].equals("null"))
            {
                // Display the 'No Photo' text
                eventViewHolder.m_noPhotoText.setVisibility(View.VISIBLE);
                eventViewHolder.m_photoSpinner.setVisibility(View.GONE);
            }
            else if (splitStuff != null &&
                    splitStuff.length > 0 &&
                    ImageUtil.isGenericZenneRixImage(splitStuff[splitStuff.length - 1]))
            {
                // Generic ZenneRix image, fit it in the center
                eventViewHolder.m_coverPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
                eventViewHolder.m_noPhotoText.setVisibility(View.GONE);
                eventViewHolder.m_photoSpinner.setVisibility(View.VISIBLE);
            }
            else
            {
                // Show the spinner while the cover photo loads
                eventViewHolder.m_coverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                eventViewHolder.m_noPhotoText.setVisibility(View.GONE);
                eventViewHolder.m_photoSpinner.setVisibility(View.VISIBLE);
            }
            // Loads the image for every loaded event. onSuccess hides the spinner and onError
            // shows the no-photo text, and these callbacks are the only place the spinner is
            // hidden for photo rows.
            Picasso.with(m_context).load(coverPhotoUrl).into(
                    eventViewHolder.m_coverPhoto, new Callback()
                    {
                        @Override
                        public void onSuccess()
                        {
                            // Hide the spinner
                            eventViewHolder.m_photoSpinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError()
                        {
                            // No photo text
                            eventViewHolder.m_noPhotoText.setVisibility(View.VISIBLE);
                            eventViewHolder.m_photoSpinner.setVisibility(View.GONE);
                        }
                    });

            eventViewHolder.m_name.setText(event.decodedName());
            // The host line puts the decoded creator name into the event_created_by string.
            eventViewHolder.m_host.setText(m_context.getString(R.string.event_created_by,
                    PPTextUtils.decodeUTF8EncodedString(event.creator_username)));

            // Formatted date and time are separated by '@'
            final String[] startDateSplit = FormattingUtil.formatDateAndTime(m_context, event.date_start).split("@");
            final String[] endDateSplit = FormattingUtil.formatDateAndTime(m_context, event.date_end).split("@");
            // Both values need exactly one '@'. Otherwise none of the four texts or widths are
            // set, and a recycled holder keeps what it showed before.
            if (startDateSplit.length == 2 && endDateSplit.length == 2)
            {
                eventViewHolder.m_startDate.setText(startDateSplit[0].trim());
                eventViewHolder.m_startTime.setText(startDateSplit[1].trim());
                eventViewHolder.m_endDate.setText(endDateSplit[0].trim());
                eventViewHolder.m_endTime.setText(endDateSplit[1].trim());

                // Both dates must trim to five characters, such as "Mar 5", to get the narrower
                // width; if either is longer, such as "Mar 15", both get the nominal width. Both
                // branches set the width because holders are recycled.
                if (startDateSplit[0].trim().length() == 5 && endDateSplit[0].trim().length() == 5)
                {
                    // Narrower width when both dates are five characters long
                    ViewGroup.LayoutParams startParams = eventViewHolder.m_startDate.getLayoutParams();
                    startParams.width = m_context.getResources()
                            .getDimensionPixelSize(R.dimen.profile_event_item_single_digit_date_width);
                    eventViewHolder.m_startDate.setLayoutParams(startParams);
                    ViewGroup.LayoutParams endParams = eventViewHolder.m_endDate.getLayoutParams();
                    endParams.width = m_context.getResources()
                            .getDimensionPixelSize(R.dimen.profile_event_item_single_digit_date_width);
                    eventViewHolder.m_endDate.setLayoutParams(endParams);
                }
                else
                {
                    // All other cases, nominal width
                    ViewGroup.LayoutParams startParams = eventViewHolder.m_startDate.getLayoutParams();
                    startParams.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_date_width);
                    eventViewHolder.m_startDate.setLayoutParams(startParams);
                    ViewGroup.LayoutParams endParams = eventViewHolder.m_endDate.getLayoutParams();
                    endParams.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_date_width);
                    eventViewHolder.m_endDate.setLayoutParams(endParams);
                }

                // A ':' at index 1 means a one-digit hour: "7:30 PM" passes, while "10:30 PM" has
                // '0' there. The end time is checked only if the start time passes, and a trimmed
                // time shorter than two characters would throw here.
                if (startDateSplit[1].trim().charAt(1) == ':' && endDateSplit[1].trim().charAt(1) == ':')
                {
                    // Narrower width when both times have a single digit hour
                    ViewGroup.LayoutParams startParams = eventViewHolder.m_startTime.getLayoutParams();
                    startParams.width = m_context.getResources()
                            .getDimensionPixelSize(R.dimen.profile_event_item_single_digit_time_width);
                    eventViewHolder.m_startTime.setLayoutParams(startParams);
                    ViewGroup.LayoutParams endParams = eventViewHolder.m_endTime.getLayoutParams();
                    endParams.width = m_context.getResources()
                            .getDimensionPixelSize(R.dimen.profile_event_item_single_digit_time_width);
                    eventViewHolder.m_endTime.setLayoutParams(endParams);
                }
                else
                {
                    // All other cases, nominal width
                    ViewGroup.LayoutParams startParams = eventViewHolder.m_startTime.getLayoutParams();
                    startParams.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_time_width);
                    eventViewHolder.m_startTime.setLayoutParams(startParams);
                    ViewGroup.LayoutParams endParams = eventViewHolder.m_endTime.getLayoutParams();
                    endParams.width = m_context.getResources().getDimensionPixelSize(R.dimen.profile_event_item_time_width);
                    eventViewHolder.m_endTime.setLayoutParams(endParams);
                }
            }
        }
    }

    public void setClickListener(EventItemListAdapter.OnEventClickListener photoClickListener)
    {
        m_clickListener = photoClickListener;
    }

    @Override
    public int getItemCount2()
    {
        // A null id list gives zero rows instead of failing.
        return m_eventIds != null ? m_eventIds.size() : 0;
    }

    /**
     * Interface for listening to this object's child view clicks
     */
    public interface OnEventClickListener
    {
        void onClickEvent(Event event);
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.swipe_reveal_layout)
        public SwipeRevealLayout m_swipeRevealLayout;
        @BindView(R.id.primary_content_layout)
        public RelativeLayout m_primaryContentLayout;
        @BindView(R.id.cover_photo)
        public ImageView m_coverPhoto;
        @BindView(R.id.name_text_view)
        public TextView m_name;
        @BindView(R.id.host_text_view)
        public TextView m_host;
        @BindView(R.id.start_date_layout)
        public LinearLayout m_startDateLayout;
        @BindView(R.id.start_date)
        public TextView m_startDate;
        @BindView(R.id.start_time)
        public TextView m_startTime;
        @BindView(R.id.end_date_layout)
        public LinearLayout m_endDateLayout;
        @BindView(R.id.end_date)
        public TextView m_endDate;
        @BindView(R.id.end_time)
        public TextView m_endTime;
        @BindView(R.id.event_photo_no_photo_text)
        public TextView m_noPhotoText;
        @BindView(R.id.event_photo_spinner)
        public ProgressBar m_photoSpinner;

        @BindView(R.id.mute_buttons_layout)
        public RelativeLayout m_muteButtonsLayout;
        @BindView(R.id.unmute_button_layout)
        public RelativeLayout m_unmuteButtonLayout;
        @BindView(R.id.mute_button_layout)
        public RelativeLayout m_muteButtonLayout;
        @BindView(R.id.unmute_speaker_click_capture_view)
        public FrameLayout m_unmuteClickCaptureView;
        @BindView(R.id.mute_speaker_click_capture_view)
        public FrameLayout m_muteClickCaptureView;
        @BindView(R.id.item_muted_overlay_view)
        public View m_mutedOverlayView;

        @BindView(R.id.unlink_button_layout)
        public RelativeLayout m_unlinkButtonLayout;
        @BindView(R.id.unlink_click_capture_view)
        public FrameLayout m_unlinkClickCaptureView;
        @BindView(R.id.item_removed_overlay_view)
        public View m_removeOverlayView;

        @BindView(R.id.play_button_image)
        public ImageView m_playButtonImage;

        public View.OnClickListener m_slideOutButtonClickListener;

        public EventViewHolder(View itemView)
        {
            super(itemView);
            // Binding happens in the constructor, so every field is set before the first
            // onBindViewHolder2 uses it.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Callbacks for row actions; the positions they receive are the ones captured when the row was
     * last bound.
     */
    public interface EventMuteListener
    {
        void onEventMuted(final String eventId, final int position);
        void onEventUnmuted(final String eventId, final int position);
        void onEventClicked(final BaseEvent event);
    }
}
