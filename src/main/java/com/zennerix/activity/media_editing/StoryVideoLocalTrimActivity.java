/*
 * Opens the trim screen for a local story video. It reads the same extras as VideoTrimActivity but
 * builds a StoryVideoLocalTrimFragment.
 */
package com.zennerix.activity.media_editing;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class StoryVideoLocalTrimActivity extends VideoTrimActivity
{
	@Override
	protected Fragment getDefaultFragment( Bundle extras )
	{
		final String photoJsonString = extras.getString( KEY_PHOTO_JSON );
		final String videoPath = extras.getString( KEY_VIDEO_PATH );
		final String photoId = extras.getString( KEY_PHOTO_ID );
		final String coverUrl = extras.getString( KEY_COVER_URL );
		// Both previous times are passed only when the stored end time is above 0. For example, an
		// end of 3.5 with no start gives a start of 0.0 and an end of 3.5.
		final Double previousTrimStart = extras.getDouble( KEY_PREVIOUS_TRIM_END_TIME, 0 ) > 0 ? extras.getDouble( KEY_PREVIOUS_TRIM_START_TIME ) : null;
		final Double previousTrimEnd = extras.getDouble( KEY_PREVIOUS_TRIM_END_TIME, 0 ) > 0 ? extras.getDouble( KEY_PREVIOUS_TRIM_END_TIME ) : null;

		return StoryVideoLocalTrimFragment.newInstance( photoJsonString, videoPath, photoId, coverUrl, previousTrimStart, previousTrimEnd );
	}
}
