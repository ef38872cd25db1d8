/*
 * Hosts a comment screen for either an event or a photo, choosing the mode by which id key the
 * launch extras contain. It builds a CommentFragment from those extras, sets the bar title and, as
 * the fragment's Listener, opens the account screen of a tapped user. The key strings match the
 * keys CommentFragment writes into its own arguments.
 */
package com.zennerix.activity.comments;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.util.common.NavigationUtil;

public class CommentActivity extends PPStylishTopBarActivity implements CommentFragment.Listener {
	public static final String ARG_EVENT_ID = "EVENT_ID";
	public static final String ARG_PHOTO_ID = "PHOTO_ID";
	/**
	 * Holds a username, not a user id; the fragment compares it with the local user's username
	 * when deciding who may delete event comments.
	 */
	public static final String ARG_CREATED_BY = "CREATED_BY"; // username
	public static final String ARG_EVENT_OWNER_ID = "EVENT_OWNER_ID";

	@Override
	protected Fragment getDefaultFragment(Bundle extras) {
		// The event id is checked first, so extras carrying both ids open in Event mode.
		if (extras.containsKey(ARG_EVENT_ID)) {
			String eventId = extras.getString(ARG_EVENT_ID);
			String createdBy = extras.getString(ARG_CREATED_BY);
			String eventOwnerId = extras.getString(ARG_EVENT_OWNER_ID);
			return CommentFragment.newInstance(CommentFragment.Mode.Event, eventId, createdBy, eventOwnerId);
		} else if (extras.containsKey(ARG_PHOTO_ID)) {
			String photoId = extras.getString(ARG_PHOTO_ID);
			String createdBy = extras.getString(ARG_CREATED_BY);
			String eventOwnerId = extras.getString(ARG_EVENT_OWNER_ID);
			return CommentFragment.newInstance(CommentFragment.Mode.Photo, photoId, createdBy, eventOwnerId);
		}
		// Neither id present leaves no default fragment to show.
		return null;
	}

	@Override
	public boolean hasNavDrawer() {
		return false;
	}

	@Override
	public void setupOptionsMenu(Menu menu) {
		setActionBarTitle(getString(R.string.comments_title));
	}

	@Override
	public void onClickUser(String userId) {
		NavigationUtil.viewAccountFromAccountId(userId, this);
	}

	@Override
	public void onEventDetailsRefresh() {

	}
}
