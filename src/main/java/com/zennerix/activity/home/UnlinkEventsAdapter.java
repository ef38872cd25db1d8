/*
 * Turns the events list into an unlink list: each row hides its mute and unmute controls and shows
 * an unlink control instead. Rows come from the inherited m_eventIds list, while event details are
 * looked up by id in the map given to setPhotoLinkEvents. Tapping a row's unlink area fades in its
 * overlay; when the fade ends, the listener gets the id and current position, and then the entry
 * is removed and the list redrawn. eventUnlinkFailed appends an id back to the list.
 */
package com.zennerix.activity.home;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.adapter.MutableEventsAdapter;
import com.zennerix.model.event.BaseEvent;
import com.zennerix.model.event.PhotoLinkEvent;
import com.zennerix.restapi.EventFetcherSequential;
import com.zennerix.restapi.Responses;
import com.zennerix.view.InfinitelyScrollable;

import java.util.HashMap;

public class UnlinkEventsAdapter extends MutableEventsAdapter {
    private static String TAG = UnlinkEventsListener.class.getSimpleName();

    /**
     * eventPosition is the entry's index in m_eventIds when the fade ends, taken before the entry
     * is removed.
     */
    public interface UnlinkEventsListener {
        void onEventUnlinked(final String eventId, final int eventPosition);
    }
    private UnlinkEventsListener m_unlinkListener;
    /**
     * Keyed by event id; until setPhotoLinkEvents runs it is null, and every lookup then yields
     * null.
     */
    private HashMap<String, PhotoLinkEvent> m_photoLinkEvents;

    public UnlinkEventsAdapter(final Context context, final InfinitelyScrollable listener, final EventFetcherSequential eventFetcherSequential, RecyclerView parentRecyclerView) {
        super(context, listener, eventFetcherSequential, parentRecyclerView);
        m_parentRecyclerView = parentRecyclerView;
        m_eventFetcherSequential = eventFetcherSequential;
    }

    public void setUnlinkListener(final UnlinkEventsListener listener) {
        m_unlinkListener = listener;
    }

    public void setPhotoLinkEvents(final HashMap<String, PhotoLinkEvent> photoLinkEvents) {
        m_photoLinkEvents = photoLinkEvents;
    }

    @Override
    protected BaseEvent getBaseEventForId(final String eventId) {
        return (m_photoLinkEvents != null) ? m_photoLinkEvents.get(eventId) : null;
    }

    /**
     * Appends a new entry with an empty name at the end of m_eventIds; no change notification is
     * sent from here.
     */
    public void eventUnlinkFailed(final String eventId) {
        Responses.GetAutoCheckedInEventIds.AutoIdEvent idEvent = new Responses.GetAutoCheckedInEventIds.AutoIdEvent();
        idEvent.id = eventId;
        idEvent.name = "";  // TODO: need the name
        m_eventIds.add(idEvent);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder2(holder, position);

        // The entry object is captured rather than the position, because the tap and the end of
        // the fade happen later, when positions may have shifted.
        final Responses.GetAutoCheckedInEventIds.AutoIdEvent autoIdEvent = m_eventIds.get(position);
        final EventViewHolder eventViewHolder = (EventViewHolder) holder;

        // These visibilities are set on every bind, overriding whatever the base bind or an
        // earlier use of this holder left behind.
        int buttonLayoutVisibility = View.INVISIBLE;
        eventViewHolder.m_unmuteButtonLayout.setVisibility(View.INVISIBLE);
        eventViewHolder.m_muteButtonLayout.setVisibility(buttonLayoutVisibility);
        eventViewHolder.m_unlinkButtonLayout.setVisibility(View.VISIBLE);

        buttonLayoutVisibility = View.GONE;
        eventViewHolder.m_removeOverlayView.setVisibility(buttonLayoutVisibility);

        eventViewHolder.m_unlinkClickCaptureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps have no effect until a listener has been set.
                if (m_unlinkListener != null) {
                    Animation fadeInAndOut = AnimationUtils.loadAnimation(m_context, R.anim.fadein);
                    fadeInAndOut.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) { }
                        public void onAnimationRepeat(Animation animation) { }
                        // Removal waits for the fade to finish. Other rows may have been removed
                        // meanwhile, so the entry's current position is looked up when the fade
                        // ends.
                        public void onAnimationEnd(Animation animation) {
                            final int currentPosition = m_eventIds.indexOf(autoIdEvent);
                            // A second tap on the same row starts a second fade. The first fade to
                            // end removes the entry, so the second finds index -1 and returns, and
                            // the unlink is reported only once.
                            if (currentPosition < 0) return;
                            m_unlinkListener.onEventUnlinked(autoIdEvent.id, currentPosition);
                            eventViewHolder.m_removeOverlayView.setVisibility(View.GONE);
                            m_eventIds.remove(currentPosition);
                            notifyDataSetChanged();
                        }
                    });

                    // The swipe layout is closed with animation, so the row slides shut while its
                    // overlay fades.
                    eventViewHolder.m_removeOverlayView.startAnimation(fadeInAndOut);
                    eventViewHolder.m_removeOverlayView.setVisibility(View.VISIBLE);

                    eventViewHolder.m_swipeRevealLayout.close(true);
                }
            }
        });
    }
}
