/*
 * Loads pages of events from the REST API for one selected view and keeps the loaded list current
 * by reacting to bus events. The views are nearest (by device location), search (by text), the
 * local user's created events, or any other view passed straight to getEvents. fetchPage chooses
 * the request from m_currentEventView and hands it a GetEventsCallback, whose success appends the
 * page to the inherited m_resultsArray and advances m_pageInfo. Changing the view or the search
 * text resets the page info. Like toggles go through LikeEventCallback, which posts a
 * LikeChangedEvent that this fetcher's own onLikeChanged applies back to the list item. The bus
 * handlers run only between subscribeForBusNotifications and unsubscribeFromBusNotifications; each
 * finds its item through getIndexForEventId and notifies the base class of the added, removed or
 * updated position.
 */
package com.zennerix.data.datafetchers.events;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.zennerix.PPFragment;
import com.zennerix.ZenneRixApp;
import com.zennerix.UserData;
import com.zennerix.busevents.count_changed_events.CommentsCountUpdatedEvent;
import com.zennerix.busevents.count_changed_events.LikeChangedEvent;
import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.busevents.event_changes.EventCreatedEvent;
import com.zennerix.busevents.event_changes.EventDeletedEvent;
import com.zennerix.busevents.event_changes.MultiplePhotosDeletedEvent;
import com.zennerix.busevents.event_changes.QuickStartCreatedEvent;
import com.zennerix.busevents.photo_events.PhotoDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoLinkedEvent;
import com.zennerix.busevents.photo_events.PhotoRemovedFromEventBusEvent;
import com.zennerix.busevents.photo_events.SetCoverPhotoEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.data.datafetchers.BasePageDataFetcher;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.NetworkUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventListDataFetcher extends BasePageDataFetcher<Event>
{
    private static final String TAG = "EventListDataFetcher";

    /**
     * Selects the request fetchPage makes. Until setEventView or setEventSearchText is called it
     * is null, which matches none of the special views, so fetchPage takes the generic getEvents
     * branch with a null view.
     */
    private RestAPI.EventView m_currentEventView;
    /**
     * Supplies location lookups and the Context for callbacks. When it is null, fetchPage and
     * toggleLikeEvent only log and return.
     */
    private PPFragment m_parentFragment;
    /**
     * Maps an event id to its like or unlike request. The callback's done listener removes the
     * entry, so an entry marks a request that has not yet finished.
     */
    private SimpleArrayMap<String, LikeEventCallback> m_likeEventCallbackMap;
    private String m_searchText;
    /**
     * Keeps register and unregister paired, so a second subscribe or an unmatched unsubscribe does
     * nothing on the bus.
     */
    private boolean m_busRegistered;
    /**
     * The page request in flight. It is non-null while loading, success and failure both clear it,
     * and a new fetchPage cancels the old one before starting.
     */
    private GetEventsCallback m_currentGetEventsCallback;

    public EventListDataFetcher(int pageSize, PPFragment parentFragment)
    {
        super(pageSize, Integer.MAX_VALUE);
        m_parentFragment = parentFragment;
        m_likeEventCallbackMap = new SimpleArrayMap<>();
    }

    public void setEventView(RestAPI.EventView eventView)
    {
        // Reselecting the same view keeps the loaded pages; only a different view resets the page
        // info.
        if (m_currentEventView != eventView)
        {
            m_currentEventView = eventView;
            resetPageInfo();
        }
    }

    public void subscribeForBusNotifications()
    {
        if (!m_busRegistered)
        {
            m_busRegistered = true;
            BusProvider.get().register(this);
        }
    }

    public void unsubscribeFromBusNotifications()
    {
        if (m_busRegistered)
        {
            BusProvider.get().unregister(this);
            m_busRegistered = false;
        }
    }

    public void setEventSearchText(String searchText)
    {
        // Always switches to the search view and resets paging, even when the text is unchanged.
        m_currentEventView = RestAPI.EventView.search;
        m_searchText = searchText;
        resetPageInfo();
    }

    public int getIndexForEventId(String eventId)
    {
        // Scans under m_resultLock and returns the position of the first event with a matching id,
        // or -1 if nothing is loaded or there is no match. For example, with ids [a, b, c] and "c"
        // it returns 2. A null eventId never matches, so it returns -1.
        synchronized (m_resultLock)
        {
            // Nothing has been loaded yet
            if (m_resultsArray == null)
                return -1;

            int i = 0;
            for (Event event : m_resultsArray)
            {
                if (event.id.equals(eventId))
                    return i;

                i++;
            }
        }

        return -1;
    }

    @Override
    public void fetchPage()
    {
        if (m_parentFragment == null)
        {
            Log.e(TAG, "EventListDataFetcher: fetchPage, Parent Fragment is null");
            return;
        }

        // Only one GetEventsCallback is tracked at a time, so the previous request is cancelled
        // before a new one is made.
        if (m_currentGetEventsCallback != null)
        {
            m_currentGetEventsCallback.cancel();
            m_currentGetEventsCallback = null;
        }

        if (NetworkUtil.hasInternetConnection(ZenneRixApp.getAppContext()))
        {
            // Stamps the time this fetch started in the inherited field, before any branch sends
            // its request.
            m_initialRequestTime = new Date().getTime();

            if (m_currentEventView == RestAPI.EventView.nearest)
            {
                // The nearest view needs the device location first. The request is sent from this
                // callback, so m_currentGetEventsCallback stays null and isLoading is false while
                // the location is being looked up.
                m_parentFragment.getLastLocation(new GetLocationCallback()
                {
                    @Override
                    public void onLocationRetrieved(Location location)
                    {
                        if (location != null)
                        {
                            m_currentGetEventsCallback = new GetEventsCallback(m_parentFragment.getContext());
                            // Events nearest the retrieved coordinates, newest created first, at
                            // the current page offset and size.
                            RestAPI.getEvents(m_currentEventView, RestAPI.EventSort.created, RestAPI.SortDir.desc,
                                    m_pageInfo.pageSize, 0, m_pageInfo.pageOffset, 0,
                                    null, null,
                                location.getLatitude(), location.getLongitude(),
                                null, null,
                                    m_currentGetEventsCallback);
                        }
                    }

                    @Override
                    public void onLocationRetrieveFailed()
                    {
                        notifyFetchFailed("Unable to get current user location");
                    }
                });
            }
            else if (m_currentEventView == RestAPI.EventView.search)
            {
                // With null or empty search text no request is sent and no failure is reported.
                if (m_searchText != null && m_searchText.length() > 0)
                {
                    m_currentGetEventsCallback = new GetEventsCallback(m_parentFragment.getContext());
                    RestAPI.searchEvents(m_searchText, m_pageInfo.pageOffset, m_pageInfo.pageSize, m_currentGetEventsCallback);
                }
            }
            else if (m_currentEventView == RestAPI.EventView.my_events)
            {
                m_currentGetEventsCallback = new GetEventsCallback(m_parentFragment.getContext());
                // Lists the events the local user created, paged with the same size and offset as
                // the other views.
                RestAPI.getProfileEvents(UserData.getLocalUserId(), RestAPI.ProfileEventFilter.created,
                        m_pageInfo.pageSize, m_pageInfo.pageOffset, m_currentGetEventsCallback);
            }
            else
            {
                m_currentGetEventsCallback = new GetEventsCallback(m_parentFragment.getContext());
                RestAPI.getEvents(m_currentEventView, RestAPI.EventSort.created, RestAPI.SortDir.desc,
                        m_pageInfo.pageSize, 0, m_pageInfo.pageOffset, 0, null,
                        null, m_currentGetEventsCallback);
            }
        }
        else
        {
            notifyFetchFailed("No internet connection");
        }
    }

    public void toggleLikeEvent(Event event)
    {
        if (m_parentFragment == null)
        {
            Log.e(TAG, "ERROR: toggleLikeEvent called but parent fragment is null");
            return;
        }

        // A request for this event that is still pending makes repeated toggles no-ops. At most
        // one like request per event id is outstanding.
        LikeEventCallback callback = m_likeEventCallbackMap.get(event.id);
        if (callback != null && !callback.isComplete())
        {
            // A like request for this event is already in progress
            return;
        }
        else
        {
            // Create and register our callback then make the REST call
            callback = new LikeEventCallback(m_parentFragment.getActivity(), event);
            m_likeEventCallbackMap.put(event.id, callback);

            // Chooses the direction from the event's current state: a liked event is unliked and
            // an unliked one is liked.
            if (event.isLiked())
            {
                // Call REST API to unlike
                RestAPI.unlikeEvent(event.id, callback);
            }
            else
            {
                // Call REST API to like
                RestAPI.likeEvent(event.id, callback);
            }
        }
    }

    public boolean isLoading()
    {
        // True from the start of a page request until its success or failure, or until a later
        // fetchPage replaces it.
        return m_currentGetEventsCallback != null;
    }

    public boolean isLikeInProgress(String eventId)
    {
        // True while the map holds an entry for the id. The entry is removed when the callback
        // finishes, before the change is posted.
        return m_likeEventCallbackMap.get(eventId) != null;
    }

    /**
     * Tracks a like/unlike request and, once done, posts the resulting like state on the bus.
     */
    private class LikeEventCallback extends RetrofitCallback<Responses.VoteResult>
    {
        public final Event m_event;
        /**
         * These are the values posted when the call finishes. They start as the event's own state,
         * so a call that never reaches success posts the unchanged state back.
         */
        private boolean m_postResponseIsLiked;
        private int m_responseLikeCount;

        public LikeEventCallback(Context context, Event event)
        {
            super(context);
            m_event = event;
            // Until success runs, the posted count is the event's own count and the posted like
            // state is the event's own state.
            m_responseLikeCount = event.like_aggr;
            m_postResponseIsLiked = event.isLiked();

            // The listener posts whatever result it is given. For example, a liked event with 5
            // likes whose unlike fails posts liked = true and count 5. If the unlike succeeds and
            // the response holds 4, it posts liked = false and count 4.
            addListener(new RetrofitCallback.Listener()
            {
                @Override
                public void onCallbackDone(RetrofitCallback callback, Result result)
                {
                    // The entry is removed before posting, so isLikeInProgress is already false
                    // when onLikeChanged updates the item.
                    m_likeEventCallbackMap.remove(m_event.id);
                    BusProvider.get().post(new LikeChangedEvent(LikeChangedEvent.Type.Event, m_event.id, m_postResponseIsLiked,
                            m_responseLikeCount));
                }
            });
        }

        @Override
        protected void success(Responses.VoteResult response)
        {
            m_responseLikeCount = response.like_aggr;
            // The new state is the opposite of the event's state when the response arrives. The
            // count comes from the server response, not from local arithmetic.
            m_postResponseIsLiked = !m_event.isLiked();
        }
    }

    private class GetEventsCallback extends RetrofitCallback<Responses.GetEvents>
    {
        public GetEventsCallback(Context context)
        {
            super(context);
        }

        @Override
        public void success(Responses.GetEvents response)
        {
            m_currentGetEventsCallback = null;
            // Page info gets the number of events actually received, or 0 when the response has no
            // list.
            m_pageInfo.onLastPageSuccess(response.events != null ? response.events.size() : 0);

            if (m_resultsArray == null)
                m_resultsArray = new ArrayList<>();

            if (response.events != null)
            {
                m_resultsArray.addAll(response.events);
            }

            notifyPageFetched();

            // Completion is signalled after the page notification, and only when page info reports
            // no further page.
            if (!m_pageInfo.hasNextPage())
                notifyAllComplete();
        }

        @Override
        public void failure()
        {
            // Clearing the in-flight marker first makes isLoading false before listeners hear
            // about the failure.
            m_currentGetEventsCallback = null;
            m_pageInfo.onLastPageFailed();

            notifyFetchFailed("Failed to load events");
        }
    }

    /**
     * Bus Events
     */
    //region Bus Event Handlers

    @Subscribe
    public void onQuickStartCreated(QuickStartCreatedEvent busEvent)
    {
        // Only the my_events list takes new events, inserting them at the top. Page info is told
        // about the extra item. If nothing has been loaded yet, the event is not added.
        if (m_currentEventView == RestAPI.EventView.my_events)
        {
            // Update our data set
            if (m_resultsArray != null)
            {
                m_resultsArray.add(0, busEvent.m_event);
                m_pageInfo.onExternalItemAdded();
                notifyItemAdded(0);
            }
        }
    }

    @Subscribe
    public void onEventCreated(EventCreatedEvent busEvent)
    {
        // Same handling as onQuickStartCreated: only my_events gains the item, at position 0, and
        // only once a list exists.
        if (m_currentEventView == RestAPI.EventView.my_events)
        {
            // Update our data set
            if (m_resultsArray != null)
            {
                m_resultsArray.add(0, busEvent.m_event);
                m_pageInfo.onExternalItemAdded();
                notifyItemAdded(0);
            }
        }
    }

    @Subscribe
    public void onCommentsCountUpdated(CommentsCountUpdatedEvent busEvent)
    {
        // Type 0 denotes an event item
        if (busEvent.m_type == 0)
        {
            int index = getIndexForEventId(busEvent.m_itemId);
            if (index >= 0)
            {
                m_resultsArray.get(index).comment_count = busEvent.m_commentCount;
                notifyItemUpdated(index);
            }
        }
    }

    @Subscribe
    public void onLikeChanged(LikeChangedEvent busEvent)
    {
        // This receives the LikeChangedEvent posted by this fetcher's own LikeEventCallback as
        // well as any posted elsewhere for the same event id.
        if (busEvent.m_type == LikeChangedEvent.Type.Event)
        {
            int index = getIndexForEventId(busEvent.m_itemId);
            if (index >= 0)
            {
                Event event = m_resultsArray.get(index);
                event.setLiked(busEvent.m_userLikes);
                event.like_aggr = busEvent.m_likeCount;
                notifyItemUpdated(index);
            }
        }
    }

    @Subscribe
    public void onSetCoverPhoto(SetCoverPhotoEvent busEvent)
    {
        // The parent context is needed to reach Picasso. Without it the cover change is not
        // applied at all.
        if (m_parentFragment != null && m_parentFragment.getContext() != null)
        {
            int index = getIndexForEventId(busEvent.m_eventId);
            if (index >= 0)
            {
                Event event = m_resultsArray.get(index);
                event.cover = busEvent.m_coverPhoto;

                Picasso picasso = Picasso.with(m_parentFragment.getContext());
                // Drops the cached image for the new cover's medium URL so the list item reloads
                // the image instead of showing the cached one.
                picasso.invalidate(event.cover.getFullUrl(Responses.PhotoSize.Medium));
                notifyItemUpdated(index);
            }
        }
    }

    @Subscribe
    public void onEventChanged(EventChangedEvent busEvent)
    {
        int index = getIndexForEventId(busEvent.m_event.id);
        if (index >= 0)
        {
            // Replaces the item with a new Event built from the posted one and keeps its position.
            m_resultsArray.set(index, new Event(busEvent.m_event));
            notifyItemUpdated(index);
        }
    }

    @Subscribe
    public void onEventDeleted(EventDeletedEvent busEvent)
    {
        int index = getIndexForEventId(busEvent.m_eventId);
        if (index >= 0)
        {
            // Removes by position, then tells page info that a loaded item is gone before
            // notifying the removal at that index.
            m_resultsArray.remove(index);
            m_pageInfo.onLoadedItemDeleted();
            notifyItemRemoved(index);
        }
    }

    @Subscribe
    public void onPhotoUnlinkedEvent(final PhotoRemovedFromEventBusEvent busEvent)
    {
        if (busEvent == null || busEvent.getPhotoIds() == null)
            return;

        // Each non-null photo id decrements the same event's count once. For example, three ids
        // for one event give three decrements and three update notifications. A missing event id
        // skips every photo.
        for (String photoId : busEvent.getPhotoIds())
        {
            if (photoId == null || TextUtils.isEmpty(busEvent.getEventId()))
                continue;
            final int index = getIndexForEventId(busEvent.getEventId());
            if (index >= 0)
            {
                m_resultsArray.get(index).decrementPhotoCountOnDeleted(UserData.getLocalUserId());
                notifyItemUpdated(index);
            }
        }
    }

    @Subscribe
    public void onPhotoDeleted(PhotoDeletedEvent busEvent)
    {
        // Decrement the photo count of the event the photo belonged to
        Responses.BasePhoto photo = null;
        // The instanceof test also rejects a null photo. Only BasePhoto instances carry the
        // event_id used for the lookup.
        if (busEvent.m_photo instanceof Responses.BasePhoto)
            photo = (Responses.BasePhoto) busEvent.m_photo;

        if (photo != null && !TextUtils.isEmpty(photo.event_id))
        {
            final int index = getIndexForEventId(photo.event_id);
            if (index >= 0)
            {
                m_resultsArray.get(index).decrementPhotoCountOnDeleted(UserData.getLocalUserId());
                notifyItemUpdated(index);
            }
        }
    }

    @Subscribe
    public void onMultiplePhotosDeleted(MultiplePhotosDeletedEvent multiplePhotosDeletedEvent)
    {
        if (multiplePhotosDeletedEvent == null || multiplePhotosDeletedEvent.eventPhotos == null)
            return;

        // The set collects positions, so an event losing several photos is notified once. For
        // example, photos from the events at positions 2, 2 and 5 give two decrements at 2 and one
        // at 5, but only two notifications.
        Set<Integer> changedItems = new HashSet<>();
        for (Responses.BasePhoto photo : (List<Responses.BasePhoto>) (List) multiplePhotosDeletedEvent.eventPhotos)
        {
            if (photo == null || TextUtils.isEmpty(photo.event_id))
                continue;
            final int index = getIndexForEventId(photo.event_id);
            if (index >= 0)
            {
                m_resultsArray.get(index).decrementPhotoCountOnDeleted(UserData.getLocalUserId());
                changedItems.add(index);
            }
        }

        if (changedItems.size() > 0)
        {
            for (Integer changedItem : changedItems)
            {
                notifyItemUpdated(changedItem);
            }
        }
    }

    @Subscribe
    public void onUploadFinished(UploadFinishedEvent busEvent)
    {
        if (busEvent.m_eventIds == null)
            return;

        for (int i = 0; i < busEvent.m_eventIds.size(); i++)
        {
            int index = getIndexForEventId(busEvent.m_eventIds.get(i));

            // Orphaned uploads change no event. Otherwise each loaded event in the list gains one
            // photo, and it takes the uploaded photo as its cover if it has none or the cover has
            // an empty filename.
            if (!busEvent.m_orphaned && index >= 0)
            {
                Event event = m_resultsArray.get(index);
                event.incrementPhotoCountOnNew(UserData.getLocalUserId());

                if (event.cover == null || TextUtils.isEmpty(event.cover.filename))
                {
                    // There is no cover, set it to this one
                    event.cover = new Responses.CoverPhoto();
                    event.cover.base_url = busEvent.m_photo.base_url;
                    event.cover.filename = busEvent.m_photo.filename;
                }

                notifyItemUpdated(index);
            }
        }
    }

    @Subscribe
    public void onPhotoLinked(PhotoLinkedEvent busEvent)
    {
        // Increment the photo count of the event the photo was linked to
        Responses.BasePhoto photo = null;
        if (busEvent.m_photo instanceof Responses.BasePhoto)
            photo = (Responses.BasePhoto) busEvent.m_photo;

        if (photo != null)
        {
            // A null event_id never matches any loaded event, so getIndexForEventId returns -1 and
            // nothing changes.
            int index = getIndexForEventId(photo.event_id);
            if (index >= 0)
            {
                m_resultsArray.get(index).incrementPhotoCountOnNew(UserData.getLocalUserId());
                notifyItemUpdated(index);
            }
        }
    }
    //endregion
}
