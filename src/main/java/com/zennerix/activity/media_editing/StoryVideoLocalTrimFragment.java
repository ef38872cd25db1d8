/*
 * Trim fragment for a local story video. It builds the argument bundle that VideoTrimFragment
 * reads, and parses the photo JSON as LocalPhoto.
 */
package com.zennerix.activity.media_editing;

import android.os.Bundle;

import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;

import java.util.ArrayList;

public class StoryVideoLocalTrimFragment extends VideoTrimFragment
{
	/** new instance that sets the bundle for a local video */
	public static VideoTrimFragment newInstance( final String photoJson, final String videoPath, final String photoId, final String coverUrl,
	                                             final Double previousTrimStart, final Double previousTrimEnd )
	{
		final VideoTrimFragment videoTrimFragment = new StoryVideoLocalTrimFragment();
		final Bundle args = new Bundle();

		args.putString( "photo_json", photoJson );
		args.putString( "video_path", videoPath );
		args.putString( "PHOTO_ID", photoId );

		// The single cover URL is wrapped in a one-element list under PHOTO_URL_QUEUE. A null
		// coverUrl is still added as an element.
		final ArrayList< String > photoUrlQueue = new ArrayList<>( 1 );
		photoUrlQueue.add( coverUrl );
		args.putStringArrayList( "PHOTO_URL_QUEUE", photoUrlQueue );

		// Null times are left out of the bundle, so no previous_start_time or previous_end_time
		// key is present.
		if ( previousTrimStart != null )
			args.putDouble( "previous_start_time", previousTrimStart );
		if ( previousTrimEnd != null )
			args.putDouble( "previous_end_time", previousTrimEnd );

		videoTrimFragment.setArguments( args );
		return videoTrimFragment;
	}


	@Override
	protected Responses.CommonPhoto generatePhotoFromJson( String photoJson )
	{
		return GsonUtil.fromJson( photoJson, LocalPhoto.class );
	}
}
