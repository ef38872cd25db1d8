/*
 * Hosts a single trim fragment and returns the chosen trim range to the caller. getDefaultFragment
 * turns the launch extras into fragment arguments. When the fragment reports a selection through
 * onTrimSelected, the activity sets an OK result with the start and end seconds and finishes. The
 * screen shows no action bar, no nav drawer and no refresh.
 */
package com.zennerix.activity.media_editing;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zennerix.PPActivity;

/**
 * Activity that has 1 fragment, which allows the selection of a trim area in a video
 */

public class VideoTrimActivity extends PPActivity implements VideoTrimFragment.VideoTrimFragmentListener
{
	private static final String TAG = VideoTrimActivity.class.getSimpleName();

	/**
	 * Extra keys that callers use to launch this activity; the video path is stored under the
	 * image_path key.
	 */
	public static final String KEY_PHOTO_JSON = "photo_json";
	public static final String KEY_VIDEO_PATH = "image_path";
	public static final String KEY_PHOTO_ID = "photo_id";
	public static final String KEY_COVER_URL = "cover_url";

	public static final String KEY_PREVIOUS_TRIM_START_TIME = "previous_start_time";
	public static final String KEY_PREVIOUS_TRIM_END_TIME = "previous_end_time";

	/**
	 * Keys in the returned intent holding the trim range in seconds.
	 */
	public static final String KEY_RESULT_TRIM_START_TIME = "trim_start_time";
	public static final String KEY_RESULT_TRIM_END_TIME = "trim_end_time";


	@Override
	public boolean isActionBarHidden()
	{
		return true;
	}


	@Override
	protected boolean refreshAvailable()
	{
		return false;
	}


	@Override
	public boolean hasNavDrawer()
	{
		return false;
	}


	@Override
	protected Fragment getDefaultFragment( final Bundle extras )
	{
		final String photoJsonString = extras.getString( KEY_PHOTO_JSON );
		final String videoPath = extras.getString( KEY_VIDEO_PATH );
		final String photoId = extras.getString( KEY_PHOTO_ID );
		final String coverUrl = extras.getString( KEY_COVER_URL );
		// A previous range is passed only when the stored end time is above 0. Otherwise both
		// values are null.
		final Double previousTrimStart = extras.getDouble( KEY_PREVIOUS_TRIM_END_TIME, 0 ) > 0 ? extras.getDouble( KEY_PREVIOUS_TRIM_START_TIME ) : null;
		final Double previousTrimEnd = extras.getDouble( KEY_PREVIOUS_TRIM_END_TIME, 0 ) > 0 ? extras.getDouble( KEY_PREVIOUS_TRIM_END_TIME ) : null;

		return VideoTrimFragment.newInstance( photoJsonString, videoPath, photoId, coverUrl, previousTrimStart, previousTrimEnd );
	}


	@Override
	public void onTrimSelected( double startTimeInSeconds, double endTimeInSeconds )
	{
		final Intent result = new Intent();
		result.putExtra( KEY_RESULT_TRIM_START_TIME, startTimeInSeconds );
		result.putExtra( KEY_RESULT_TRIM_END_TIME, endTimeInSeconds );

		// The result is set before finish() so the caller receives the trim range.
		setResult( RESULT_OK, result );
		finish();
	}
}
