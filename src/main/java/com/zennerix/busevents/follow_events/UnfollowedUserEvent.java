/*
 * Bus message carrying one FollowedUser, shaped like FollowedUserEvent.
 */
package com.zennerix.busevents.follow_events;

import com.zennerix.restapi.Responses;

public class UnfollowedUserEvent {
	public final Responses.FollowedUser m_user;
	
	public UnfollowedUserEvent(Responses.FollowedUser user) {
		m_user = user;
	}
}
