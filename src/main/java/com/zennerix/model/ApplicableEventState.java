/*
 * Plain holder describing an event label: its text and colour, the event it shows, what a tap on
 * the event name does, whether and which event count to show, and entries from the auto-checked-in
 * event ids response.
 */
package com.zennerix.model;

import com.zennerix.restapi.Responses;

import java.util.List;

public class ApplicableEventState
{
    public static enum EventNameClickAction
    {
        EventNameClickActionOpenEvent, EventNameClickActionDoNothing, EventNameClickActionOpenGallery, EventNameClickActionMutableEventsDialog
    }

    public String                                      text;
    public int                                         textColor;
    public String                                      displayedEventId;
    public EventNameClickAction                        eventNameClickAction;
    public boolean                                     showEventCount;
    public int                                         eventCount;
    public List<Responses.GetAutoCheckedInEventIds.AutoIdEvent> autoEventIds;
}
