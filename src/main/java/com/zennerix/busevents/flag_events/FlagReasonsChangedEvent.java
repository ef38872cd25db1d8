/*
 * Carries flag reasons; FlagReasonsProvider sends a null list before its first successful fetch.
 */
package com.zennerix.busevents.flag_events;

import com.zennerix.restapi.Responses;

import java.util.List;

public class FlagReasonsChangedEvent {
	public final List<Responses.FlagReason> m_reasons;
	
	public FlagReasonsChangedEvent(List<Responses.FlagReason> reasons) {
		m_reasons = reasons;
	}
}
