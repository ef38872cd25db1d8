/*
 * Collects compass readings in arrival order and finds the reading in effect at a given time
 * offset. Every read and write of the list happens under one private lock. Readers get either a
 * copied list or one shared event object.
 */
package com.zennerix.model.compass;

import java.util.ArrayList;
import java.util.List;

public class CompassVideoSync {
	private final Object m_compassEventsLock = new Object();
	private List<CompassTimeEvent> m_compassTimeEvents = new ArrayList<CompassTimeEvent>();
	
	public void addAngle(float angle, double latitude, double longitude, long timeOffset)
	{
		synchronized (m_compassEventsLock) {
		// Only the first event may have a non-positive offset
		if (m_compassTimeEvents.size() > 0 && timeOffset <= 0) {
			return;
		}
		
			CompassTimeEvent event = new CompassTimeEvent();
			event.angle = angle;
			event.offsetTimestamp = timeOffset;
			event.latitude = latitude;
			event.longitude = longitude;
			m_compassTimeEvents.add(event);
		}
	}
	
	public List<CompassTimeEvent> getCompassTimeEvents() {
		
		synchronized (m_compassEventsLock) {
			return new ArrayList<CompassTimeEvent>(m_compassTimeEvents);
		}
	}
	
	/**
	 * Scans in list order for the first event whose offset exceeds time and returns the event
	 * before it. For offsets 0, 100 and 200 at time 150, the loop breaks at index 2 and returns
	 * index 1. A time before the first offset yields the first event, a time past the last yields
	 * the last, and an empty list yields null. The scan relies on offsets rising in list order.
	 */
	public CompassTimeEvent getCompassTimeEventForTime(long time) {

		synchronized (m_compassEventsLock) {
			if (m_compassTimeEvents != null && m_compassTimeEvents.size() > 0)
			{
				int nearestIndex = 0;
				for (int i = 0; i < m_compassTimeEvents.size(); i++)
				{
					if (m_compassTimeEvents.get(i).offsetTimestamp > time)
					{
						nearestIndex = i > 0 ? (i - 1) : i;
						break;
					}
					nearestIndex = i;
				}
				return m_compassTimeEvents.get(nearestIndex);
			}
			else {
				return null;
			}
		}
	}
}
