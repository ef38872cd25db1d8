/*
 * Bus message carrying one FollowedUser from the REST responses.
 */
package com.zennerix.busevents.follow_events;

import com.zennerix.restapi.Responses;

public class FollowedUserEvent {
	public final Responses.FollowedUser m_user;
	
	public FollowedUserEvent(Responses.FollowedUser user) {
		m_user = user;
	}


}
