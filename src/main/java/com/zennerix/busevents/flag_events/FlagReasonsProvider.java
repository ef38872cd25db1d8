/*
 * Caches the server's flag reasons and publishes them on the Otto bus. A new subscriber gets the
 * cached list from the producer. Before the first response it gets an event with a null list while
 * a fetch starts. Each successful response replaces the cache and posts it to subscribers.
 */
package com.zennerix.busevents.flag_events;

import android.content.Context;

import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.squareup.otto.Produce;

import java.util.List;

/**
 * Data source for flag reasons.  Operates as an EventBus producer
 *
 */
public class FlagReasonsProvider {
	private List<Responses.FlagReason> m_reasons;
	private final Context m_context;
	private GetFlagReasonsCallback m_getFlagReasonsCallback;
	
	public FlagReasonsProvider(Context context) {
		m_context = context;
		BusProvider.get().register(this);
	}
	
	@Produce
	public FlagReasonsChangedEvent produceFlagReasonsChangedEvent() {
		if (m_reasons != null)
			return new FlagReasonsChangedEvent(m_reasons);
		
		refresh();
		return new FlagReasonsChangedEvent(null);
	}
	
	public void refresh() {
		// Starts a request only when none is in flight, so repeated producer calls before a reply
		// share one fetch.
		if (m_getFlagReasonsCallback == null || m_getFlagReasonsCallback.isComplete()) {
			m_getFlagReasonsCallback = new GetFlagReasonsCallback(m_context);
			RestAPI.getFlagReasons(m_getFlagReasonsCallback);
		}
	}
	
	private class GetFlagReasonsCallback extends RetrofitCallback<Responses.GetFlagReasons> {
		public GetFlagReasonsCallback(Context context) {
			super(context);
		}

		@Override
		protected void success(Responses.GetFlagReasons response) {
			m_reasons = response.reasons;
			BusProvider.get().post(new FlagReasonsChangedEvent(m_reasons));
		}
	}
}
