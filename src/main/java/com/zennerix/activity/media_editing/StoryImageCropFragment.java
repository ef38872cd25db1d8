/*
 * Extends the image crop screen for story items with three features: a display-time chooser, a
 * rotate button for landscape photos, and restoring a crop the user made earlier. newInstance
 * writes arguments under the keys that the extra injector reads into m_currentDuration and
 * m_previousCropStateJson. onViewCreated expects those fields to be filled already, and turns them
 * into the chooser's preset time and a parsed CropImageState. postImageLoaded either replays that
 * state or sets a default crop. The crop button snapshots zoom, scroll and the crop rect into a
 * new CropImageState, which goes with the chosen seconds to the host activity captured in
 * onAttach.
 */
package com.zennerix.activity.media_editing;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.ortiz.touch.TouchImageView;
import com.zennerix.R;
import com.zennerix.model.CropImageState;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.view.crop.RectangularCropView;
import com.zennerix.view.story.StoryTimeNumbersLayout;

public class StoryImageCropFragment extends ImageCropFragment implements StoryTimeNumbersLayout.StoryTimeNumbersListener
{
	private static final String TAG = StoryImageCropFragment.class.getSimpleName();

	protected static final String ARG_CURRENT_DURATION = "current_duration";
	protected static final String ARG_PREVIOUS_CROP_STATE_JSON = "previous_crop_state_json";

	@BindView(R.id.crop_time_layout_seconds_widget)
	StoryTimeNumbersLayout m_storyTimeNumbersLayout;
	@BindView(R.id.time_button)
	ImageButton m_timeChooseButton;

	@BindView(R.id.crop_cover_photo_view)
	protected View m_cropCoverView;

	@BindView(R.id.rotate_button_layout)
	protected RelativeLayout m_rotateButtonLayout;
	@BindView(R.id.rotate_button)
	protected ImageButton m_rotateButton;

	/**
	 * Holds the preset display time in seconds. Null means there is no earlier time, so the clock
	 * icon and the chooser keep their defaults.
	 */
	Double m_currentDuration;

	String m_previousCropStateJson;

	/**
	 * Parsed in onViewCreated only when the JSON is non-empty. When it is null, postImageLoaded
	 * builds a fresh crop instead of restoring one.
	 */
	private CropImageState m_previousCropState;

	/** seconds selected in the "select a time for all" menu of the story time chooser */
	private int m_selectedSecondsForAll;

	/** callback that listens for the crop selection event */
	private StoryCropListener m_storyCropListener;


	/** set bundle args for the fragment depending on the passed in values */
	public static StoryImageCropFragment newInstance( final int cropType, final String photoJson, final String imagePath, final Double currentDuration, final String cropStateJson )
	{
		final StoryImageCropFragment fragment = new StoryImageCropFragment();

		final Bundle args = new Bundle();
		args.putInt( "crop_type", cropType );
		args.putString( "photo_json", photoJson );
		args.putString( "image_path", imagePath );

		// A null duration is left out of the bundle, and so is a null or empty crop JSON, so the
		// matching injected fields stay null.
		if ( currentDuration != null )
			args.putDouble( ARG_CURRENT_DURATION, currentDuration );
		if ( !TextUtils.isEmpty( cropStateJson ) )
			args.putString( ARG_PREVIOUS_CROP_STATE_JSON, cropStateJson );

		fragment.setArguments( args );
		return fragment;
	}


	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		// A preset duration turns the clock icon orange, the same as tapping the time button, and
		// preselects that time in the chooser.
		if ( m_currentDuration != null )
		{
			m_timeChooseButton.setImageResource( R.drawable.story_crop_clock_orange_large );
			m_storyTimeNumbersLayout.setSelectedTime( m_currentDuration );
		}

		if ( !TextUtils.isEmpty( m_previousCropStateJson ) )
			m_previousCropState = GsonUtil.fromJson( m_previousCropStateJson, CropImageState.class );

		// The chooser reports the select-for-all choice back through onItemSecondsSelectedForAll.
		m_storyTimeNumbersLayout.setListener( StoryImageCropFragment.this );
	}


	@Override
	public void onAttach( Context context )
	{
		super.onAttach( context );

		// Throws a RuntimeException when the host cannot receive crop results, because
		// onCropButtonClicked calls the listener without a null check.
		if ( context instanceof StoryCropListener )
			m_storyCropListener = ( StoryCropListener )context;
		else
			throw new RuntimeException( "StoryImageCropActivity must implement StoryCropListener" );
	}


	@Override
	public void onDetach()
	{
		super.onDetach();
		// Cleared on detach so the fragment keeps no reference to the old activity.
		m_storyCropListener = null;
	}


	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_story_image_crop;
	}


	@Override
	protected Responses.CommonPhoto generatePhotoFromJson( final String photoJson )
	{
		// Story photos are parsed as BasePhoto; StoryLocalImageCropFragment overrides this to
		// parse LocalPhoto.
		return GsonUtil.fromJson( photoJson, Responses.BasePhoto.class );
	}


	@Override
	protected void postImageLoaded()
	{
		// Set before super.postImageLoaded() so the base setup already treats a landscape photo as
		// swapped.
		if ( m_photoLoadingView.isLandscape() )
			m_swapOrientation = true;

		super.postImageLoaded();

		// if we're working on a previously started story item, restore the crop and zoom to how the user previously left it
		if ( m_previousCropState != null )
		{
			// Rotation stays disabled until the delayed restore below re-enables it, so a tap
			// cannot flip orientation in the middle of restoring.
			m_rotateButton.setEnabled( false );
			m_swapOrientation = m_previousCropState.orientationSwapped;
			( ( RectangularCropView )m_cropView ).setScreenCrop( !( isAdjustedPhotoLandscape() && !m_swapOrientation ) );
			m_cropView.updateIsLandscape( isAdjustedPhotoLandscape() );

			// Zoom is applied first. Scroll, the scale handler and the crop rect follow 500 ms
			// later on the main thread, and the cover view stays visible until that runnable hides
			// it.
			m_photoLoadingView.setCurrentZoom( m_previousCropState.zoomVariables );

			ThreadUtil.executeOnMainThreadDelayed( new Runnable()
			{
				@Override
				public void run()
				{
					m_photoLoadingView.setCurrentScroll( m_previousCropState.scrollX, m_previousCropState.scrollY );

					onImageScaled( m_previousCropState.zoomVariables.scale );

					RectF cropRect = new RectF( m_previousCropState.rectLeft, m_previousCropState.rectTop, m_previousCropState.rectRight, m_previousCropState.rectBottom );
					m_cropView.setCropRect( cropRect );

					m_cropCoverView.setVisibility( View.GONE );
					m_rotateButton.setEnabled( true );
				}
			}, 500 );
		}
		else
		{
			( ( RectangularCropView )m_cropView ).setScreenCrop( !isAdjustedPhotoLandscape() );

			m_cropCoverView.setVisibility( View.GONE );
		}

		// The rotate button is made visible only for landscape photos.
		if ( m_photoLoadingView.isLandscape() )
			m_rotateButtonLayout.setVisibility( View.VISIBLE );
	}


	@OnClick(R.id.rotate_button)
	public void onRotateClicked( final View view )
	{
		// Each tap flips orientation, reshapes the crop frame to match, scales the image back to
		// full and resets the crop area, so any earlier crop is discarded.
		m_swapOrientation = !m_swapOrientation;
		m_cropView.updateIsLandscape( isAdjustedPhotoLandscape() );
		( ( RectangularCropView )m_cropView ).setScreenCrop( m_swapOrientation );
		m_photoLoadingView.setScaleToFull( true );
		m_cropView.resetCropView();
	}


	@OnClick(R.id.time_button)
	public void onClickTimeButton( final View view )
	{
		// Shows and animates the time chooser, and turns the clock icon orange.
		m_storyTimeNumbersLayout.setVisibility( View.VISIBLE );
		m_storyTimeNumbersLayout.animateNumbersIn();
		m_timeChooseButton.setImageResource( R.drawable.story_crop_clock_orange_large );
	}


	/** passes the crop, the chosen time and the current crop state to the listener, or goes back if there is no crop */
	@OnClick(R.id.crop_button)
	@Override
	public void onCropButtonClicked( final View cropButtonView )
	{
		// Ignores taps while the image is still in a touch gesture (any state other than NONE), so
		// the offset and scale captured below have settled.
		if ( m_photoLoadingView.getTouchImageView().getState() != TouchImageView.State.NONE )
			return;

		// The crop is sent only when the base listener is set and a scaled crop rect exists. If
		// either is missing, the method falls through to the activity's back handling.
		if ( m_listener != null )
		{
			final RectF adjustedRectF = adjustedCropRectToImageScale();
			final int rotation = m_photoLoadingView.getBitmapRotation();
			final RectF unadjustedRectF = adjustedCropRectToImageScale();

			if ( adjustedRectF != null )
			{
				// Captures the view in the same shape that postImageLoaded replays when this item
				// is cropped again.
				final CropImageState previousCropState = new CropImageState();
				final PointF imageScroll = m_photoLoadingView.getCurrentOffset();
				previousCropState.scrollX = imageScroll.x;
				previousCropState.scrollY = imageScroll.y;
				previousCropState.zoom = m_photoLoadingView.getCurrentScale();
				previousCropState.zoomVariables = m_photoLoadingView.getCurrentZoomVariables();

				final RectF cropRect = m_cropView.getCropRect();
				previousCropState.rectLeft = cropRect.left;
				previousCropState.rectTop = cropRect.top;
				previousCropState.rectRight = cropRect.right;
				previousCropState.rectBottom = cropRect.bottom;
				previousCropState.orientationSwapped = m_swapOrientation;

				// Sends the crop, the rotation, the chooser's seconds, the orientation flag, the
				// snapshot and the select-for-all seconds. The select-for-all value stays 0 if it
				// was never chosen.
				m_storyCropListener.onCropSelected( adjustedRectF.left, adjustedRectF.top, adjustedRectF.right, adjustedRectF.bottom, rotation,
						unadjustedRectF.left, unadjustedRectF.top, unadjustedRectF.right, unadjustedRectF.bottom,
						m_storyTimeNumbersLayout.getSelectedSecondsValue(), m_swapOrientation, previousCropState, m_selectedSecondsForAll );
				return;
			}
		}

		if ( getActivity() != null )
			getActivity().onBackPressed();
	}


	@Override
	public void onItemSecondsSelectedForAll( int selectedTime )
	{
		// Only stored here; it is sent with the next crop result.
		m_selectedSecondsForAll = selectedTime;
	}


	/** an interface that defines events that the parent activity needs to listen for */
	public interface StoryCropListener
	{
		/**
		 * Implemented by the host activity, which onAttach checks. The landscape argument receives
		 * m_swapOrientation.
		 */
		void onCropSelected( float cropLeft, float cropTop, float cropRight, float cropBottom, int rotation, float croplessLeft,
		                     float croplessTop, float croplessRight, float croplessBottom, double timeInSeconds, boolean landscape,
		                     CropImageState previousCropState, int secondsSelectedForAll );
	}
}
