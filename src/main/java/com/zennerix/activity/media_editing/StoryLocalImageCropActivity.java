/*
 * Builds the story crop fragment for a local photo from the launching intent's extras, passing
 * them on as StoryLocalImageCropFragment arguments.
 */
package com.zennerix.activity.media_editing;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class StoryLocalImageCropActivity extends StoryImageCropActivity
{
	private static final String TAG = StoryLocalImageCropActivity.class.getSimpleName();


	@Override
	protected Fragment getDefaultFragment( Bundle extras )
	{
		// Without a crop type it logs an error and returns null instead of a fragment.
		if ( !extras.containsKey( "crop_type" ) )
		{
			Log.e( TAG, "Crop type key must be passed into storyimagecrop activity" );
			return null;
		}

		final String photoJson = extras.getString( "photo_json" );
		final String imagePath = extras.getString( "image_path" );
		// A duration of 0 or less, or a missing one, becomes null. For example, 5.0 passes
		// through, while an absent value reads as 0 and gives null.
		final Double currentDuration = extras.getDouble( StoryImageCropFragment.ARG_CURRENT_DURATION, 0 ) > 0 ? extras.getDouble( StoryImageCropFragment.ARG_CURRENT_DURATION ) : null;
		final String previousCropStateJson = extras.getString( StoryImageCropFragment.ARG_PREVIOUS_CROP_STATE_JSON );

		return StoryLocalImageCropFragment.newInstance( extras.getInt( "crop_type" ), photoJson, imagePath, currentDuration, previousCropStateJson );
	}
}
