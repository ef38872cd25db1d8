/*
 * Loads and caches three kinds of event data: invitees, plot details and photos, each fetched
 * through RestAPI with a callback registered on the parent fragment. Each success callback stores
 * its result, sets a success flag where there is one, and only then tells the listener, so the
 * getters are safe to read from the matching completed call. cancel only drops the listener;
 * responses that arrive afterwards still update the stored data. Photos are kept both as a list in
 * request order and as a map by photo id, and onPhotoDeleted removes a photo from the plot photos,
 * the list and the map.
 */
package com.zennerix.activity.events;

import android.content.Context;
import android.util.Log;

import com.zennerix.PPFragment;
import com.zennerix.model.PlotEvent;
import com.zennerix.model.PlotPhoto;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;

import java.util.HashMap;
import java.util.List;

public class EventDetailsDataFetcher {

    private static final String TAG = EventDetailsDataFetcher.class.getSimpleName();

    public interface EventDataFetcherListener {
        public void inviteesFetchCompleted();
        public void inviteesFetchFailed(String message);
        public void eventPlotFetchCompleted();
        public void eventPlotFetchFailed(String message);
        public void photoFetchCompleted();
        public void photoFetchFailed(String message);
    }

    /**
     * Every fetch uses it to register callbacks and to supply the activity context; if it is null,
     * a fetch reports failure at once.
     */
    private PPFragment m_parentFragment;

    private String m_eventId;
    /**
     * Set only by the Event constructor; fetchEventPhotos needs it for the photo count, so a
     * fetcher built from an id alone reports failure for photos.
     */
    private Event m_event;

    private List<Responses.EventInvitee> m_invitees;
    private boolean m_inviteesSuccessfullyFetched;
    private GetEventInviteesCallback m_getEventInviteesCallback;

    private PlotEvent m_plotEvent;
    private boolean m_plotEventSuccessfullyFetched;
    private GetEventPlotCallback m_getEventPlotCallback;

    private List<Responses.EventPhoto> m_sortedPhotosList;
    /**
     * Guards the writes to m_eventPhotoMap in the photo callback and in onPhotoDeleted.
     */
    private final Object m_eventPhotoMapLock = new Object();
    private HashMap<String, Responses.BasePhoto> m_eventPhotoMap;
    /**
     * True while a photo request is outstanding, so repeated calls to fetchEventPhotos return
     * without a second request until a callback clears it.
     */
    private boolean m_fetchingEventPhotos;

    private EventDataFetcherListener m_eventDataFetcherListener;

    public EventDetailsDataFetcher(PPFragment fragment, Event event) {
        m_parentFragment = fragment;
        m_event = event;
        // The event must not be null because its id is read here.
        m_eventId = event.id;
        m_eventPhotoMap = new HashMap<>();
    }

    public EventDetailsDataFetcher(PPFragment fragment, String eventId) {
        m_parentFragment = fragment;
        m_eventId = eventId;
        m_eventPhotoMap = new HashMap<>();
    }

    public void setEventDataFetcherListener(EventDataFetcherListener listener) {
        m_eventDataFetcherListener = listener;
    }

    public void cancel() {
        // Later callbacks still store their results but no longer notify anyone.
        m_eventDataFetcherListener = null;
    }

    public void fetchInvitees() {
        if (m_parentFragment == null) {
            Log.e(TAG, "The parent fragment must be set before fetching invitees");
            if (m_eventDataFetcherListener != null) {
                m_eventDataFetcherListener.inviteesFetchFailed("The parent fragment must be set before fetching invitees");
            }
            return;
        }

        m_getEventInviteesCallback = m_parentFragment.registerRetrofitCallback(
                m_getEventInviteesCallback,
                new GetEventInviteesCallback(m_parentFragment.getActivity()));
        RestAPI.getEventInvitees(m_eventId, m_getEventInviteesCallback);
    }

    public List<Responses.EventInvitee> getInvitees() {
        return m_invitees;
    }

    public boolean isInviteesSuccessfullyFetched() {
        // Stays false until the first success and is never reset, so after a later failed refetch
        // it still reports true and getInvitees returns the earlier list.
        return m_inviteesSuccessfullyFetched;
    }

    public void fetchPlotEvent() {
        if (m_parentFragment == null) {
            Log.e(TAG, "The parent fragment must be set before fetching event plot");
            if (m_eventDataFetcherListener != null) {
                m_eventDataFetcherListener.eventPlotFetchFailed("The parent fragment must be set before fetching event plot");
            }
            return;
        }

        m_getEventPlotCallback = m_parentFragment.registerRetrofitCallback(
                m_getEventPlotCallback,
                new GetEventPlotCallback(m_parentFragment.getActivity()));
        RestAPI.getEventPlotDetails(m_eventId, m_getEventPlotCallback);
    }

    public PlotEvent getPlotEvent() {
        return m_plotEvent;
    }

    public boolean isPlotEventSuccessfullyFetched() {
        return m_plotEventSuccessfullyFetched;
    }

    public void fetchEventPhotos() {
        if (m_fetchingEventPhotos) {
            return;
        }

        if (m_parentFragment == null) {
            Log.e(TAG, "The parent fragment must be set before fetching a photo");
            if (m_eventDataFetcherListener != null) {
                m_eventDataFetcherListener.photoFetchFailed("The parent fragment must be set before fetching a photo");
            }
            return;
        }

        if (m_event == null) {
            Log.e(TAG, "The event must be set before fetching photos");
            if (m_eventDataFetcherListener != null) {
                m_eventDataFetcherListener.photoFetchFailed("The event must be set before fetching photos");
            }
            return;
        }

        // Set before the request so a call arriving before the response is ignored; both the
        // success and failure callbacks clear it.
        m_fetchingEventPhotos = true;
        // null is passed as the previous callback because the in-progress flag already prevents a
        // second request.
        GetEventPhotoCallback getEventPhotoCallback = m_parentFragment.registerRetrofitCallback(
                null,
                new GetEventPhotoCallback(m_parentFragment.getActivity()));
        // Requests the event's photos sorted by creation time ascending and passes the event's
        // photo_count; that order is what getAllEventPhotos returns.
        RestAPI.getPhotos(
                RestAPI.GetPhotosView.event,
                RestAPI.PhotoSort.created,
                RestAPI.SortDir.asc,
                m_eventId,
                "0",
                m_event.photo_count,
                0,
                getEventPhotoCallback);
    }

    public Responses.BasePhoto getEventPhotoForId(String photoId) {
        // Returns null for an id that has not been loaded yet or has already been deleted.
        return m_eventPhotoMap.get(photoId);
    }

    public List<Responses.EventPhoto> getAllEventPhotos() {
        // Null until the first successful photo load; this is the same list onPhotoDeleted removes
        // entries from.
        return m_sortedPhotosList;
    }

    /**
     * Only the first matching entry is removed from each list because the loops break after it.
     */
    public void onPhotoDeleted(String photoId) {
        if (m_plotEvent != null) {
            List<PlotPhoto> photos = m_plotEvent.photos;
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i).id.equals(photoId)) {
                    photos.remove(i);
                    break;
                }
            }
        }

        if (m_sortedPhotosList != null) {
            for (int i = 0; i < m_sortedPhotosList.size(); i++) {
                if (m_sortedPhotosList.get(i).photo_id.equals(photoId)) {
                    m_sortedPhotosList.remove(i);
                    break;
                }
            }
        }

        if (m_eventPhotoMap != null) {
            synchronized (m_eventPhotoMapLock) {
                m_eventPhotoMap.remove(photoId);
            }
        }
    }

    private class GetEventInviteesCallback extends RetrofitCallback<Responses.GetEventInvitees> {
        public GetEventInviteesCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.GetEventInvitees response) {
            // Stored before the listener is notified, so the listener can read it through
            // getInvitees.
            m_invitees = response.invitees;
            m_inviteesSuccessfullyFetched = true;
            if (m_eventDataFetcherListener != null) {
                m_eventDataFetcherListener.inviteesFetchCompleted();
            }
        }

        @Override
        protected void failure() {
            if (m_eventDataFetcherListener != null) {
                m_eventDataFetcherListener.inviteesFetchFailed("Failed to fetch invitees");
            }
        }
    }

    private class GetEventPlotCallback extends RetrofitCallback<Responses.GetEventPlot> {
        public GetEventPlotCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.GetEventPlot response) {
            // Stored before notifying, as with invitees, so getPlotEvent already returns it inside
            // eventPlotFetchCompleted.
            m_plotEvent = response.event;
            m_plotEventSuccessfullyFetched = true;
            if (m_eventDataFetcherListener != null) {
                m_eventDataFetcherListener.eventPlotFetchCompleted();
            }
        }

        @Override
        protected void failure() {
            if (m_eventDataFetcherListener != null) {
                m_eventDataFetcherListener.eventPlotFetchFailed("Failed to fetch event plot details");
            }
        }
    }

    private class GetEventPhotoCallback extends RetrofitCallback<Responses.GetEventPhotos> {

        public GetEventPhotoCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.GetEventPhotos response) {
            // Cleared first, so a new fetch can start even when the response is null and the
            // listener is not told.
            m_fetchingEventPhotos = false;
            // A null response ends the fetch without storing anything or calling either listener
            // method.
            if (response != null) {
                List<Responses.EventPhoto> eventPhotos = response.photos;
                m_sortedPhotosList = eventPhotos;
                // Entries are only added here, so ids from an earlier load stay in the map until
                // onPhotoDeleted removes them, while the list is replaced outright.
                synchronized (m_eventPhotoMapLock) {
                    for (Responses.BasePhoto eventPhoto : eventPhotos) {
                        m_eventPhotoMap.put(eventPhoto.photo_id, eventPhoto);
                    }
                }
                if (m_eventDataFetcherListener != null) {
                    m_eventDataFetcherListener.photoFetchCompleted();
                }
            }
        }

        @Override
        protected void failure() {
            // Cleared so fetchEventPhotos can be retried after a failure.
            m_fetchingEventPhotos = false;
            if (m_eventDataFetcherListener != null) {
                m_eventDataFetcherListener.photoFetchFailed("Failed to fetch event plot details");
            }
        }
    }
}
