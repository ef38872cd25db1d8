/*
 * Keeps one in-process set of muted event id strings. The set is loaded once as JSON from the
 * "pickpocket-session" preferences and saved back after every change. One lock guards the set.
 * Each mutator changes it under the lock and then calls saveMutedEvents, which on a new thread
 * takes a JSON snapshot under the same lock and applies it to preferences. Readers get a
 * membership answer or a copy of the set.
 */
package com.zennerix.util.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;

import java.util.HashSet;
import java.util.Set;

public class MutedEventsUtil {
    private static final String TAG = MutedEventsUtil.class.getSimpleName();
    /**
     * Made on the first getSharedInstance call; later calls ignore their context argument.
     */
    private static MutedEventsUtil sSharedInstance;

    private static final String KEY_MUTED_EVENTS = "muted_events";
    private Set<String> m_mutedEvents;

    private final Object m_mutedEventsLock = new Object();

    private MutedEventsUtil(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pickpocket-session", 0);

        String mutedEventsJson = prefs.getString(KEY_MUTED_EVENTS, null);
        // Missing or empty JSON starts an empty set; otherwise the stored JSON is read back as a
        // HashSet<String>.
        if(TextUtils.isEmpty(mutedEventsJson))
            m_mutedEvents  = new HashSet<>();
        else
            m_mutedEvents = (Set<String>) GsonUtil.fromJson(mutedEventsJson, new TypeToken<HashSet<String>>(){}.getType());
    }

    public static MutedEventsUtil getSharedInstance(Context appContext) {
        if(sSharedInstance == null)
            sSharedInstance = new MutedEventsUtil(appContext);
        return sSharedInstance;
    }

    public Set<String> getMutedEvents() {
        synchronized (m_mutedEventsLock) {
            // Returns a copy so callers can change it without touching the stored set or needing
            // the lock.
            return m_mutedEvents != null ? new HashSet<>(m_mutedEvents) : null;
        }
    }

    public boolean isEventMuted(final String eventId) {
        synchronized(m_mutedEventsLock) {
            // Ids are compared as strings, so a numeric id must be converted the way unmuteEvent
            // does.
            return m_mutedEvents.contains(eventId);
        }
    }

    private void saveMutedEvents(final Context context) {
        // The snapshot is taken when the thread runs, not when the change was made, so each save
        // writes whatever the set holds at that moment.
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                String mutedEvents = null;

                synchronized(m_mutedEventsLock) {
                    mutedEvents = GsonUtil.toJson(m_mutedEvents);
                }

                SharedPreferences prefs = context.getSharedPreferences("pickpocket-session", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_MUTED_EVENTS, mutedEvents);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.apply();
            }
        });
    }

    public void updateMutedEvents(final Context context, final Set<String> mutedEvents) {
        synchronized(m_mutedEventsLock) {
            // Copy of the set, so later changes by the caller don't affect it
            m_mutedEvents = new HashSet<>(mutedEvents);
        }
        saveMutedEvents(context);
    }

    public void muteEvent(final Context context, final String mutedEventId) {
        synchronized(m_mutedEventsLock) {
            m_mutedEvents.add(mutedEventId);
        }
        saveMutedEvents(context);
    }

    public void unmuteEvent(final Context context, final long mutedEventId) {
        synchronized(m_mutedEventsLock) {
            // The long id is turned into its decimal string, so 42 removes "42"; an id that is not
            // present leaves the set unchanged.
            m_mutedEvents.remove(String.valueOf(mutedEventId));
        }
        saveMutedEvents(context);
    }
}
