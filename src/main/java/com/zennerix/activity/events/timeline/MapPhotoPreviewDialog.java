/*
 * Shows a popup preview of one map photo or video, placed at an anchor point with an arrow
 * pointing to it. onCreate picks the path by whether a video URL was given. Images load through
 * Picasso with this dialog as the Target; videos stream in a VideoPlayerLayoutView that calls back
 * here. When content arrives, onBitmapLoaded or onVideoPlayingStarted picks landscape or portrait
 * dimensions. updatePopupFrameToSize then resizes the popup and centres it horizontally, and
 * animateInPopups fades in the content and the arrow. Tapping the background dismisses the dialog,
 * and long-pressing the image reports the photo id.
 */
package com.zennerix.activity.events.timeline;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.zennerix.R;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.ViewUtil;
import com.zennerix.view.AlphaAnimator;
import com.zennerix.view.ViewSizeAnimator;
import com.zennerix.view.video.VideoPlayerLayoutView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class MapPhotoPreviewDialog extends Dialog implements Target,
	VideoPlayerLayoutView.VideoPlayerListener {

	private static final String TAG = "MapPhotoPreviewDialog";
	/**
	 * Delay before the image path shows its spinner, so loads that finish sooner never flash it.
	 */
	private static final long SHOW_SPINNER_AFTER_MILLIS = 1000;

	public interface MapPhotoPreviewDialogListener {
		void onLongClickPhoto(final String photoId);
	}
	/**
	 * With no listener, long presses are consumed without telling anyone.
	 */
	MapPhotoPreviewDialogListener m_listener;

	@BindView(R.id.preview_click_capture_view) FrameLayout m_clickCaptureView;
	@BindView(R.id.background_view) RelativeLayout m_backgroundView;
	@BindView(R.id.popup_layout) RelativeLayout m_popupLayout;
	@BindView(R.id.popup_content_layout) RelativeLayout m_popupContentLayout;
	@BindView(R.id.preview_image_view) ImageView m_previewImageView;
	@BindView(R.id.up_arrow_view) ImageView m_upArrowView;
	@BindView(R.id.video_loading_progress_bar) ProgressBar m_loadingProgressBar;
	@BindView(R.id.video_player_cover_view) View m_videoCoverView;
	@BindView(R.id.video_player_view) VideoPlayerLayoutView m_videoPlayerView;

	Activity m_activity;
	private String m_imageUrl;
	private String m_videoUrl;
	private String m_photoId;
	private float m_bitmapRotation;
	private int m_bitmapWidth;
	private int m_bitmapHeight;
	/**
	 * Screen point where the arrow sits and where the popup's top edge stays; when it is null,
	 * neither is repositioned in onCreate.
	 */
	private PointF m_popupAnchorPoint;

	private ViewSizeAnimator m_resizeAnimator;
	private AlphaAnimator m_imageAlphaAnimator;
	private boolean m_rotateForOrientation;
	/**
	 * Set by every load outcome on both paths and read by the delayed spinner task.
	 */
	private boolean m_contentLoadComplete;

	public MapPhotoPreviewDialog(final Activity activity, final String imageUrl,
															 final String videoUrl, final String photoId,
															 final PointF anchorPoint) {
		super(activity, R.style.ZenneRix_Dialog);
		m_activity = activity;
		m_imageUrl = imageUrl;
		m_videoUrl = videoUrl;
		m_photoId = photoId;
		m_rotateForOrientation = true;
		m_popupAnchorPoint = anchorPoint;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_map_photo_preview);
		ButterKnife.bind(this);

		// Only a null video URL selects the image path. An empty but non-null URL takes the video
		// path, where loadVideo starts nothing and the spinner stays visible.
		if (m_videoUrl == null) {
			m_videoCoverView.setVisibility(View.GONE);
			m_loadingProgressBar.setVisibility(View.GONE);
			// Runs on the main thread after one second and shows the spinner only if no image
			// callback has arrived by then.
			ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
				@Override
				public void run() {
					if (!m_contentLoadComplete) {
						m_loadingProgressBar.setVisibility(View.VISIBLE);
					}
				}
			}, SHOW_SPINNER_AFTER_MILLIS);

			m_videoPlayerView.setVisibility(View.GONE);
			loadImage();
		}
		else {
			// The video path shows the cover and spinner at once; onVideoPlayingStarted hides
			// both.
			m_videoCoverView.setVisibility(View.VISIBLE);
			m_loadingProgressBar.setVisibility(View.VISIBLE);

			m_videoPlayerView.setVideoPlayerListener(this);
			m_previewImageView.setVisibility(View.GONE);
			loadVideo();
		}

		if (m_popupAnchorPoint != null) {
			m_popupLayout.setX(getDefaultPopupStartXPoint());
			m_popupLayout.setY(getDefaultPopupStartYPoint());

			final int upArrowWidth = getContext().getResources().
					getDimensionPixelSize(R.dimen.event_timeline_photo_preview_up_arrow_width);
			final int upArrowHeight = getContext().getResources().
					getDimensionPixelSize(R.dimen.event_timeline_photo_preview_up_arrow_height);
			// Centres the arrow on the anchor: with anchor x 300 and an arrow 40 px wide, the
			// arrow starts at 280.
			m_upArrowView.setX(m_popupAnchorPoint.x - upArrowWidth / 2.0f);
			m_upArrowView.setY(m_popupAnchorPoint.y);
		}
	}

	public void setListener(final MapPhotoPreviewDialogListener listener) {
		m_listener = listener;
	}

	/**
	 * Centres a popup of the default width; a 1080 px screen and a 600 px popup give 540 - 300 =
	 * 240.
	 */
	private float getDefaultPopupStartXPoint() {
		int screenWidth = ViewUtil.getScreenWidth(m_activity);
		int popupWidth = getContext().getResources().
				getDimensionPixelSize(R.dimen.event_timeline_photo_preview_width);
		return (screenWidth / 2) - (popupWidth / 2.0f);
	}

	public String getPhotoId() {
		return m_photoId;
	}

	private float getDefaultPopupStartYPoint() {
		return m_popupAnchorPoint.y;
	}

	/**
	 * screenWidth / 2 is integer division, so a 1081 px screen gives 540, the same as 1080.
	 */
	private float getUpdatedPopupXPoint(final float newWidthWithPadding) {
		int screenWidth = ViewUtil.getScreenWidth(m_activity);
		return (screenWidth / 2) - (newWidthWithPadding / 2);
	}

	/**
	 * Loads into this dialog as the Target, so the result arrives in onBitmapLoaded or
	 * onBitmapFailed.
	 */
	private void loadImage() {
		Picasso.with(getContext().getApplicationContext()).
				load(m_imageUrl).
				into(this);
	}

	private void loadVideo() {
		// Streams only for a non-empty URL; onCreate has already made this dialog the player's
		// listener, so the player's callbacks come here.
		if (!TextUtils.isEmpty(m_videoUrl)) {
			m_videoPlayerView.setIsVideoMode(false);
			m_videoPlayerView.setFullscreen(false);
			m_videoPlayerView.setDatasourceUrl(m_videoUrl, false);
			m_videoPlayerView.startStreamingVideoUrl();
		}
	}

	/**
	 * The popup width is the content width plus two horizontal margins, plus twice the dialog
	 * padding when addPadding is set. For example, width 400 with a 20 px margin and 10 px padding
	 * gives 400 + 40 + 20 = 460. The outer popup takes the full height, and the inner content
	 * takes that height minus a fixed difference.
	 */
	private void updatePopupFrameToSize(final float width, final float height, final boolean addPadding) {
		// A zero width or height leaves the popup unchanged and skips the fade-in.
		if (width == 0 || height == 0) {
			Log.i(TAG, "updatePopupFrameToSize called, but width or height are 0");
			return;
		}

		float horzPaddingTotal = 0;
		float newWidth = width;

		if (addPadding) {
			final int dialogPadding = getContext().getResources().getDimensionPixelSize(R.dimen.event_timeline_photo_dialog_padding);
			horzPaddingTotal += dialogPadding * 2;
		}

		final int popupWidthBuffer = getContext().getResources().
				getDimensionPixelSize(R.dimen.event_timeline_photo_preview_horz_margin);

		newWidth = newWidth + popupWidthBuffer * 2 + horzPaddingTotal;

		int newHeight = (int) height;

		// update the inner content layout
		final int popupHeightDiff = getContext().getResources().
				getDimensionPixelSize(R.dimen.event_timeline_photo_preview_height_diff);
		final ViewGroup.LayoutParams popupInnerContentLayoutParams = m_popupContentLayout.getLayoutParams();
		popupInnerContentLayoutParams.height = newHeight - popupHeightDiff;
		m_popupContentLayout.requestLayout();

		// next, update the popup overall dialog view
		final float newX = getUpdatedPopupXPoint(newWidth);
		Log.i(TAG, "(POPUP_ANI) newX = " + newX);


		final ViewGroup.LayoutParams popupLayoutParams = m_popupLayout.getLayoutParams();
		popupLayoutParams.width = Math.round(newWidth);
		popupLayoutParams.height = Math.round(height);
		m_popupLayout.requestLayout();
		// The position is set after the queued layout pass so that it applies to the resized
		// popup; Y is put back on the anchor each time.
		m_popupLayout.post(new Runnable() {
			@Override
			public void run() {
				m_popupLayout.setX(newX);
				if (m_popupAnchorPoint != null) {
					m_popupLayout.setY(getDefaultPopupStartYPoint());
				}
			}
		});

		animateInPopups();
	}

	private void animateInPopups() {
		m_popupContentLayout.setVisibility(View.VISIBLE);
		// Content and arrow both fade from 0 to 1 over 500 ms, and each call builds new animators.
		m_imageAlphaAnimator = new AlphaAnimator(m_popupContentLayout, 0, 1);
		m_imageAlphaAnimator.setDuration(500);
		m_popupContentLayout.startAnimation(m_imageAlphaAnimator);

		m_upArrowView.setVisibility(View.VISIBLE);
		AlphaAnimator upArrowAnimator = new AlphaAnimator(m_upArrowView, 0, 1);
		upArrowAnimator.setDuration(500);
		m_upArrowView.startAnimation(upArrowAnimator);
	}

	@Override
	public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {

		// Marked done before the null check, so even a null bitmap stops the delayed spinner from
		// appearing.
		m_contentLoadComplete = true;
		m_loadingProgressBar.setVisibility(View.GONE);

		if (bitmap == null) {
			Log.e(TAG, "onBitmapLoaded Error, Bitmap is null");
			return;
		}

		float autoWidth;
		float autoHeight;
		// A square bitmap counts as portrait. Portrait swaps the two landscape dimensions, so the
		// same box is turned on its side.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			// landscape image
			autoWidth = getContext().getResources().getDimensionPixelSize(R.dimen.event_timeline_preview_landscape_width);
			autoHeight = getContext().getResources().getDimensionPixelSize(R.dimen.event_timeline_preview_landscape_height);
		}
		else {
			// portrait image
			autoWidth = getContext().getResources().getDimensionPixelSize(R.dimen.event_timeline_preview_landscape_height);
			autoHeight = getContext().getResources().getDimensionPixelSize(R.dimen.event_timeline_preview_landscape_width);
		}

		m_previewImageView.setImageBitmap(bitmap);
		updatePopupFrameToSize(autoWidth, autoHeight, true);
	}

	@Override
	public void onBitmapFailed(final Drawable drawable) {
		// A failed image only stops the spinner; no resize or fade-in follows.
		m_contentLoadComplete = true;
		m_loadingProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPrepareLoad(final Drawable placeHolderDrawable) {

	}

	@Override
	public void onVideoFailed() {
	}

	@Override
	public void onVideoPlayingLoading() {

	}

	@Override
	public void onVideoPlayingStarted() {
		m_contentLoadComplete = true;
		m_loadingProgressBar.setVisibility(View.GONE);
		m_videoCoverView.setVisibility(View.GONE);
		m_popupContentLayout.setVisibility(View.VISIBLE);
		// A near-zero alpha keeps the content laid out but practically invisible until the
		// fade-in, and the post puts the sizing after the pending layout pass.
		m_popupContentLayout.setAlpha(0.01f);

		m_popupContentLayout.post(new Runnable() {
			@Override
			public void run() {
				float autoWidth;
				float autoHeight;

				if (m_videoPlayerView.isVideoLandscape()) {
					// landscape video
					autoWidth = getContext().getResources().getDimensionPixelSize(R.dimen.event_timeline_preview_landscape_width);
					autoHeight = getContext().getResources().getDimensionPixelSize(R.dimen.event_timeline_preview_landscape_height);
				}
				else {
					// portrait video
					autoWidth = getContext().getResources().getDimensionPixelSize(R.dimen.event_timeline_preview_landscape_height);
					autoHeight = getContext().getResources().getDimensionPixelSize(R.dimen.event_timeline_preview_landscape_width);
				}

				// Video gets no dialog padding, unlike images.
				updatePopupFrameToSize(autoWidth, autoHeight, false);
				final float newWidth = autoWidth;
				final float newHeight = autoHeight;

				// The player is resized 100 ms later, after the popup's resize has been requested.
				ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						m_videoPlayerView.updateVideoPlayerSize(Math.round(newWidth), Math.round(newHeight));
					}
				}, 100);

			}
		});
	}

	@Override
	public void onVideoPlayingPaused() {

	}

	public void onVideoCurrentPlaytimeUpdatingComplete(final double seconds) {

	}

	public void onVideoCurrentPlaytimeUpdating(final double seconds) {

	}

	@Override
	public void onVideoPlayerClicked() {
	}

	@Override
	public void onPlayerAspectUpdated() {

	}

	@Override
	public void onBufferingPercentageUpdate(final int percent) {
	}

	@Override
	public void onNotBuffering() {
	}

	@Override
	public void onProgressUpdated(final float v) {
	}

	@OnClick(R.id.background_view)
	public void onBackgroundClick(final View v) {
		dismiss();
	}

	@OnLongClick(R.id.preview_image_view)
	public boolean onPreviewLongClick(final View v) {
		if (m_listener != null) {
			m_listener.onLongClickPhoto(m_photoId);
		}

		return true;
	}
}
