package com.zennerix.restapi;

import com.squareup.otto.Subscribe;
import com.zennerix.ZenneRixApp;
import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.busevents.event_changes.EventDeletedEvent;
import com.zennerix.model.event.Event;
import com.zennerix.util.BusProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fetches events by id one request at a time and keeps them. Each new id list starts a pass that
 * fetches the ids not yet held, in list order; the listener hears of each event, each failure and
 * the end of the pass.
 */
public class EventFetcherSequential {

    public interface EventFetcherSequentialListener {
        void onSingleEventFetched(Event event);
        void onSingleEventFetchFailed(String eventId);
        void onAllEventsComplete();
    }

    private final Map<String, Event> m_events = new HashMap<>();
    private List<String> m_eventIdsToFetch = new ArrayList<>();
    /** Ids tried in the current pass, so a failed one is not asked for again in it. */
    private final Set<String> m_triedEventIds = new HashSet<>();
    private RetrofitCallback<Responses.GetSingleEvent> m_currentCallback;
    private EventFetcherSequentialListener m_listener;

    public void setListener(EventFetcherSequentialListener listener) {
        m_listener = listener;
    }

    public Event getEventForId(String eventId) {
        return m_events.get(eventId);
    }

    public void updateEventIdsToFetchList(List<String> eventIds) {
        m_eventIdsToFetch = new ArrayList<>(eventIds);
        m_triedEventIds.clear();
        if (m_currentCallback == null)
            fetchNextEvent();
    }

    /** Drops the request in flight and the ids still to fetch; fetched events are kept. */
    public void cancelEvents() {
        RetrofitCallback.cancel(m_currentCallback);
        m_currentCallback = null;
        m_eventIdsToFetch.clear();
    }

    public void registerForBusNotifications() {
        BusProvider.get().register(this);
    }

    public void unregisterForBusNotifications() {
        BusProvider.get().unregister(this);
    }

    @Subscribe
    public void onEventChanged(EventChangedEvent busEvent) {
        if (busEvent.m_event != null && m_events.containsKey(busEvent.m_event.id))
            m_events.put(busEvent.m_event.id, busEvent.m_event);
    }

    @Subscribe
    public void onEventDeleted(EventDeletedEvent busEvent) {
        m_events.remove(busEvent.m_eventId);
    }

    private void fetchNextEvent() {
        String nextId = null;
        for (String eventId : m_eventIdsToFetch) {
            if (!m_events.containsKey(eventId) && !m_triedEventIds.contains(eventId)) {
                nextId = eventId;
                break;
            }
        }
        if (nextId == null) {
            m_currentCallback = null;
            if (m_listener != null)
                m_listener.onAllEventsComplete();
            return;
        }

        final String eventId = nextId;
        m_triedEventIds.add(eventId);
        m_currentCallback = new RetrofitCallback<Responses.GetSingleEvent>(ZenneRixApp.getAppContext()) {
            @Override
            protected void success(Responses.GetSingleEvent response) {
                if (response.event == null) {
                    failure();
                    return;
                }
                m_events.put(eventId, response.event);
                if (m_listener != null)
                    m_listener.onSingleEventFetched(response.event);
                fetchNextEvent();
            }

            @Override
            protected void failure() {
                if (m_listener != null)
                    m_listener.onSingleEventFetchFailed(eventId);
                fetchNextEvent();
            }
        };
        m_currentCallback.initialize();
        RestAPI.getPublicEvent(eventId, null, null, m_currentCallback);
    }
}
