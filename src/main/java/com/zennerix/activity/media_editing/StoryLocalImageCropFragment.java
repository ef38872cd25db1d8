/*
 * Story crop fragment for photos on the device. It has the same behaviour as
 * StoryImageCropFragment, except that the photo JSON is parsed as LocalPhoto.
 */
package com.zennerix.activity.media_editing;

import android.os.Bundle;
import android.text.TextUtils;

import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;

public class StoryLocalImageCropFragment extends StoryImageCropFragment
{
	/** set bundle args for a local photo */
	public static StoryImageCropFragment newInstance( final int cropType, final String photoJson, final String imagePath, final Double currentDuration, final String cropStateJson )
	{
		// Creates the local subclass but fills the bundle exactly as
		// StoryImageCropFragment.newInstance does, so the same extras get injected.
		final StoryImageCropFragment fragment = new StoryLocalImageCropFragment();

		final Bundle args = new Bundle();
		args.putInt( "crop_type", cropType );
		args.putString( "photo_json", photoJson );
		args.putString( "image_path", imagePath );

		if ( currentDuration != null )
			args.putDouble( ARG_CURRENT_DURATION, currentDuration );
		if ( !TextUtils.isEmpty( cropStateJson ) )
			args.putString( ARG_PREVIOUS_CROP_STATE_JSON, cropStateJson );

		fragment.setArguments( args );
		return fragment;
	}


	@Override
	protected Responses.CommonPhoto generatePhotoFromJson( String photoJson )
	{
		// Parsed as LocalPhoto instead of the parent's BasePhoto.
		return GsonUtil.fromJson( photoJson, LocalPhoto.class );
	}
}
