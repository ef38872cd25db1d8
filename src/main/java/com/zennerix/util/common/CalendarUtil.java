/*
 * Reads and writes the device calendar through the CalendarContract content provider for an
 * activity that owns the calendar permission checks. addEventToCalendar inserts one timed event
 * synchronously on the calling thread. calendarContainsEvent searches every calendar on a new
 * thread and hands its answer back on the main thread through a callback. Both methods check
 * permission first; without it they request it and stop, so a caller must repeat the call once
 * permission is granted.
 */
package com.zennerix.util.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.zennerix.PPActivity;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class CalendarUtil {
    private static final String TAG = "CalendarUtil";

    /**
     * Receives the calendarContainsEvent result on the main thread after a search, or directly on
     * the caller's thread when permission is missing.
     */
    public interface CalendarCallback {
        void onContainsEventResult(final boolean containsEvent);
    }

    public interface CalendarAddEventCallback {
        void onAddedEvent(final boolean addedEvent);
    }

    /**
     * Start and end are stored as epoch milliseconds with the device's default time zone ID; no
     * result reaches the caller, and a failed insert, signalled by a null URI, is only logged.
     */
    public static void addEventToCalendar(final PPActivity parentActivity, final String eventTitle, final Date startDate, final Date endDate) {
        if (!parentActivity.hasCalendarPermissions()) {
            // prompt for permission
            parentActivity.requestCalendarPermissions();
            return;
        }
        long startMillis = startDate.getTime();
        long endMillis = endDate.getTime();

        ContentResolver cr = parentActivity.getContentResolver();
        ContentValues values = new ContentValues();
        TimeZone timeZone = TimeZone.getDefault();

        // writing to calendar

        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
        values.put(CalendarContract.Events.TITLE, eventTitle);
        // The event goes into the writable calendar with the lowest id, or into calendar 1 when the
        // provider lists none.
        long calendarId = 1;
        // The selection keeps calendars whose access level is at least contributor, the level
        // needed to add events.
        Cursor calCursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=" + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR,
                null, CalendarContract.Calendars._ID + " ASC");
        if (calCursor != null) {
            try {
                if (calCursor.moveToFirst()) {
                    calendarId = calCursor.getLong(0);
                }
            } finally {
                calCursor.close();
            }
        }
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

        if (cr.insert(CalendarContract.Events.CONTENT_URI, values) == null) {
            Log.e(TAG, "ERROR: Inserting event into calendar " + calendarId);
        }
    }

    /**
     * Reports true when any calendar holds an event instance that overlaps a two-second window
     * around date and whose title equals eventTitle exactly, case included. Without permission the
     * callback gets false at once.
     */
    public static void calendarContainsEvent(final PPActivity parentActivity, final String eventTitle,
                                             final Date date, final CalendarCallback completeCallback) {
        if (!parentActivity.hasCalendarPermissions()) {
            // prompt for permission
            parentActivity.requestCalendarPermissions();
            completeCallback.onContainsEventResult(false);
            return;
        }
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                Uri calendars = CalendarContract.Calendars.CONTENT_URI;
                String[] columns = {
                        CalendarContract.Calendars._ID,                 // 0
                        CalendarContract.Calendars.ACCOUNT_NAME,        // 1
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, // 2
                        CalendarContract.Calendars.NAME,                // 3
                        CalendarContract.Calendars.CALENDAR_COLOR,      // 4
                };
                ContentResolver cr = parentActivity.getContentResolver();
                // No selection is passed, so every calendar the provider lists is searched, not
                // only writable ones.
                Cursor calCursor = cr.query(calendars, columns, null, null, null);

                // A null cursor still posts false to the main thread, so the callback fires on
                // this path too.
                if (calCursor == null) {
                    ThreadUtil.executeOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            completeCallback.onContainsEventResult(false);
                        }
                    });
                    return;
                }

                // Ids are collected first, so the calendar cursor is fully walked before the
                // per-calendar event queries run.
                ArrayList<String> idList = new ArrayList<>();
                try {
                    if (calCursor.getCount() > 0) {
                        while (calCursor.moveToNext()) {
                            String _id = calCursor.getString(0);
                            String displayName = calCursor.getString(2);
                            String calendarName = calCursor.getString(3);
                            idList.add(_id);
                        }
                    }
                } catch (AssertionError ex) {
                    // Only an AssertionError is caught here; ids gathered before it are still
                    // searched.
                    Log.e(TAG, "ERROR: Getting calendars: " + ex.getLocalizedMessage());
                }
                boolean containsEvent = false;
                for (String calId : idList) {
                    Cursor eventCursor = null;
                    Uri.Builder eventBuilder = Uri.parse("content://com.android.calendar/instances/when")
                            .buildUpon();
                    long now = date.getTime();
                    // The instances/when URI takes begin and end milliseconds as path segments and
                    // returns instances overlapping that range. For a date of 12:00:00.000 the
                    // window runs from 11:59:59.000 to 12:00:01.000, so an event covering noon
                    // matches.
                    ContentUris.appendId(eventBuilder, now - 1000L);
                    ContentUris.appendId(eventBuilder, now + 1000L);

                    String[] eventFields = {
                            CalendarContract.Instances.TITLE,
                            CalendarContract.Instances.BEGIN,
                            CalendarContract.Instances.END,
                            CalendarContract.Instances.ALL_DAY
                    };

                    // Filtering by calendar_id keeps each query to one calendar, so the outer loop
                    // can stop at the first calendar with a match.
                    eventCursor = cr.query(eventBuilder.build(), eventFields, "calendar_id=" + calId, null,
                            CalendarContract.Instances.START_DAY + " ASC, " + CalendarContract.Instances.START_MINUTE + " ASC");

                    // A calendar whose query fails is skipped rather than ending the search.
                    if (eventCursor == null) {
                        continue;
                    }

                    System.out.println("eventCursor count=" + eventCursor.getCount());
                    if (eventCursor.getCount() > 0) {
                        if (eventCursor.moveToFirst()) {
                            do {
                                String title = eventCursor.getString(0);
                                Date begin = new Date(eventCursor.getLong(1));
                                Date end = new Date(eventCursor.getLong(2));
                                Boolean allDay = !(eventCursor.getString(3).equals("0"));
                                // The first instance with an equal title ends the inner loop, and
                                // the check after close ends the outer one.
                                if (title != null && title.equals(eventTitle)) {
                                    containsEvent = true;
                                    break;
                                }
                            } while (eventCursor.moveToNext());
                        }
                    }
                    eventCursor.close();
                    if (containsEvent) {
                        break;
                    }
                }
                calCursor.close();
                // A final copy is needed because the anonymous Runnable can capture only
                // effectively final locals.
                final boolean result = containsEvent;
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        completeCallback.onContainsEventResult(result);
                    }
                });
            }
        });


    }
}
