/*
 * Keeps at most one Timer that checks the user out automatically when the checked-in event ends.
 * The constructor registers on the Otto bus, whose producer replays the current check-in from
 * UserData to each new subscriber. A check-in replaces the timer with one scheduled at the event's
 * date_end. An update to that same event, while a timer is pending, reschedules it, or posts a
 * checkout and a toast at once if the event has already ended. A checkout only cancels the timer.
 */
package com.zennerix.busevents.event_changes;

import android.content.Context;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.model.event.Event;
import com.zennerix.util.BusProvider;
import com.zennerix.util.MainThreadTimerTask;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.ToastUtil;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.Timer;

/**
 * for tracking check in and check out events, also auto check out
 *
 */
public class EventCheckInProvider {
	/**
	 * Null whenever no automatic checkout is pending; each path cancels the old Timer before
	 * dropping it.
	 */
	private Timer m_timer;
	private final Context m_context;
	
	public EventCheckInProvider(Context context) {
		m_context = context;
		BusProvider.get().register(this);
	}
	
	@Produce
	public EventCheckInEvent produceCheckInEvent() {
		Event event = UserData.getCheckinEvent();
		return new EventCheckInEvent(event);
	}
	
	@Subscribe
	public void onEventCheckIn(EventCheckInEvent event) {
		cancelTimer();
		if (event.m_event != null) {
			if (m_timer != null) {
				m_timer.cancel();
				m_timer = null;
			}
			m_timer = new Timer();
			CheckOutTask checkOutTask = new CheckOutTask();
			m_timer.schedule(checkOutTask, event.m_event.date_end);
		}
	}

	@Subscribe
	public void onEventUpdated(EventChangedEvent event) {
		Event checkedInEvent = UserData.getCheckinEvent();
		// With no pending timer, updates are ignored even for the checked-in event.
		if (checkedInEvent == null || m_timer==null || event.m_event==null || event.m_event.id==null) return;
		if (!event.m_event.id.equals(checkedInEvent.id)) return;

		m_timer.cancel();
		m_timer = null;

		if (!event.m_event.isEnded()) {
			m_timer = new Timer();
			CheckOutTask checkOutTask = new CheckOutTask();
			m_timer.schedule(checkOutTask, event.m_event.date_end);
		}
		else {
			BusProvider.get().post(new EventCheckOutEvent(checkedInEvent));
			ToastUtil.show(m_context, m_context.getString(
					R.string.event_automatic_ended_toast,
					PPTextUtils.decodeUTF8EncodedString(checkedInEvent.name)
			));
		}

	}
	
	@Subscribe
	public void onEventCheckOut(EventCheckOutEvent event) {
		cancelTimer();
	}
	
	private void cancelTimer() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	private class CheckOutTask extends MainThreadTimerTask {
		@Override
		public void runOnMainThread() {
			Event event = UserData.getCheckinEvent();
			// Reads the check-in again when the task fires, so a cleared or not-yet-ended check-in
			// posts nothing.
			if (event != null && event.isEnded()) {
				BusProvider.get().post(new EventCheckOutEvent(event));
				ToastUtil.show(m_context, m_context.getString(
						R.string.event_automatic_ended_toast,
						PPTextUtils.decodeUTF8EncodedString(event.name)
				));
			}

		}
	}
}
