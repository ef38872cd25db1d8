/*
 * Shows one gallery page that plays a video over its photo. It asks VideoCache for a playable URL,
 * streams the local file or else the remote URL through VideoPlayerLayoutView, and shows loading,
 * buffering and playback time in a progress ring, text views and a sliding tracking bar. Playback
 * starts only when m_isPaused is false (cleared in onResume) and m_isDisplayed is true (set when
 * the pager shows the page); whichever of the two arrives second calls initOrResumeVideo. Player,
 * scrub-bar and cache callbacks arrive through the three listener interfaces this class
 * implements; the player listener is attached in onResume and removed in onPause.
 */
package com.zennerix.activity.gallery;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.zennerix.R;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoCache;
import com.zennerix.view.common.CircularColoredProgressView;
import com.zennerix.view.geofilters.GeofilterImageOverlayView;
import com.zennerix.view.video.VideoPlaybackProgressView;
import com.zennerix.view.video.VideoPlayerLayoutView;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class GalleryPhotoVideoFragment extends GalleryPhotoFragment
        implements VideoPlayerLayoutView.VideoPlayerListener,
                   VideoPlaybackProgressView.VideoProgressPlaybackViewListener,
                   VideoCache.VideoCacheListener {
    /**
     * These key strings match the extra names GalleryPhotoVideoFragment$$ExtraInjector looks up,
     * so changing one here without the other leaves the field unset.
     */
    protected static final String ARG_LOCAL_GEOFILTER_BITMAP_PATH = "LOCAL_GEOFILTER_BITMAP_PATH";
    protected static final String ARG_LOCAL_GEOFILTER_IS_LANDSCAPE = "LOCAL_GEOFILTER_IS_LANDSCAPE";
    protected static final String ARG_VIDEO_URL = "VIDEO_URL";

    private static final String TAG = "GalleryPhotoVideoFragment";

    /**
     * Stores no geofilter keys, so these arguments carry no overlay path; videoUrl may be null and
     * is stored as such.
     */
    public static GalleryPhotoVideoFragment newInstance(String photoId, ArrayList<String> photoUrlQueue,
                                                        @Nullable String videoUrl) {
        GalleryPhotoVideoFragment fragment = new GalleryPhotoVideoFragment();
        Bundle args = new Bundle();
        args.putString("PHOTO_ID", photoId);
        args.putStringArrayList("PHOTO_URL_QUEUE", photoUrlQueue);
        args.putString(ARG_VIDEO_URL, videoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the shorter overload, plus the local overlay bitmap path and its orientation.
     */
    public static GalleryPhotoVideoFragment newInstance(String photoId, ArrayList<String> photoUrlQueue,
                                                        @Nullable String videoUrl,
                                                        @Nullable String localGeofilterOverlayBitmapPath,
                                                        boolean geofilterIsLandscape) {
        GalleryPhotoVideoFragment fragment = new GalleryPhotoVideoFragment();
        Bundle args = new Bundle();
        args.putString("PHOTO_ID", photoId);
        args.putStringArrayList("PHOTO_URL_QUEUE", photoUrlQueue);
        args.putString(ARG_VIDEO_URL, videoUrl);
        args.putString(ARG_LOCAL_GEOFILTER_BITMAP_PATH, localGeofilterOverlayBitmapPath);
        // putBoolean always writes a value, so the landscape key is present even when the bitmap
        // path is null.
        args.putBoolean(ARG_LOCAL_GEOFILTER_IS_LANDSCAPE, geofilterIsLandscape);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bound views below are assigned in GalleryPhotoVideoFragment_ViewBinding's constructor
     * and set back to null in its unbind.
     */
    @BindView(R.id.video_player_view)
    VideoPlayerLayoutView m_videoPlayerLayoutView;

    @BindView(R.id.video_progress_view)
    CircularColoredProgressView m_videoProgressView;

    @BindView(R.id.video_thumb_layout)
    RelativeLayout m_videoThumbLayout;

    @BindView(R.id.play_button_image)
    ImageView m_playButton;

    @BindView(R.id.pause_button_image)
    ImageView m_pauseButton;

    @BindView(R.id.video_playback_progress_view_layout)
    RelativeLayout m_videoPlaybackProgressViewLayout;

    @BindView(R.id.video_playback_progress_view)
    VideoPlaybackProgressView m_playbackProgressView;

    @BindView(R.id.geofilter_overlay_view)
    GeofilterImageOverlayView m_geofilterOverlayView;

    @BindView(R.id.current_playback_time_text_view)
    TextView m_currentPlaybackTimeTextView;

    @BindView(R.id.duration_time_text_view)
    TextView m_durationTimeTextView;

    @BindView(R.id.video_loading_progress_text)
    TextView m_videoLoadingProgressTextView;

    /**
     * Remote video address handed to VideoCache when the player has no data source yet.
     */
    @Nullable
    String m_videoUrl;

    @Nullable
    String m_geofilterLocalBitmapPath;

    /**
     * A primitive, so it reads false until the injector assigns it.
     */
    @Nullable
    boolean m_geofilterIsLandscape;

    /**
     * Records whether the tracking bar has been slid up; both slide methods check it so each
     * animation runs only on a change of position.
     */
    private boolean m_trackingBarAtTopPosition;
    /**
     * Starts true so that a page shown before its first onResume does not start playback early.
     */
    private boolean m_isPaused = true;
    /**
     * Set and cleared by onViewDisplayed and onViewHidden.
     */
    private boolean m_isDisplayed;

    @Override
    protected boolean scaleToFill() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gallery_video;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ring draws white on transparent, animates over 3000 ms, starts empty, and fades
        // through four colours while loading.
        m_videoProgressView.setDrawColors(ContextCompat.getColor(view.getContext(), R.color.white),
                ContextCompat.getColor(view.getContext(), R.color.transparent));
        m_videoProgressView.setAnimationDurationMillis(3000);
        m_videoProgressView.setProgressPercentage(0.0f, false);
        m_videoProgressView.setFadeToColors(ContextCompat.getColor(view.getContext(), R.color.color_primary),
                ContextCompat.getColor(view.getContext(), R.color.yellow),
                ContextCompat.getColor(view.getContext(), R.color.pic_pocket_red),
                ContextCompat.getColor(view.getContext(), R.color.bright_green));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The inherited loading spinner is turned off; video loading is shown by
        // m_videoProgressView instead.
        if (m_photoLoadingView != null) {
            m_photoLoadingView.setShowLoadingSpinner(false);
        }

        // Cleared before initOrResumeVideo runs, because onVideoReady discards cache results while
        // m_isPaused is true.
        m_isPaused = false;
        m_videoPlayerLayoutView.setVideoPlayerListener(this);

        // If the pager already showed this page, start now; otherwise onViewDisplayed starts it
        // later.
        if (m_isDisplayed) {
            initOrResumeVideo();
        }

        // Reapplied on every resume whenever a local overlay path was supplied.
        if (m_geofilterLocalBitmapPath != null) {
            m_geofilterOverlayView.setAsLocalGeofilterOverlay(m_geofilterLocalBitmapPath, m_geofilterIsLandscape);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        m_isPaused = true;
        // Detaching the listener stops player callbacks from reaching a paused fragment.
        m_videoPlayerLayoutView.setVideoPlayerListener(null);

        if (m_videoPlayerLayoutView != null) {
            pausePlaying();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops the video fully rather than pausing; stopPlaying checks the player view for null
        // first.
        stopPlaying();
    }

    /**
     * Without a data source, asks the cache for a playable URL and continues in onVideoReady; with
     * one, resumes the stream. Progress tracking is started in both cases.
     */
    private void initOrResumeVideo() {
        if (!m_videoPlayerLayoutView.hasDatasource()) {
            VideoCache.sharedInstance().retrievePlayableUrl(m_photoId, m_videoUrl, false, this);
        }
        else {
            m_videoPlayerLayoutView.resumeStreamingVideo();
        }

        m_videoPlayerLayoutView.startTrackingProgress();
    }

    /**
     * Called by the pager when this page is shown or hidden.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // Routes to onViewDisplayed or onViewHidden, which maintain m_isDisplayed.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            onViewDisplayed();
        }
        else {
            onViewHidden();
        }
    }

    /**
     * Example: the pager shows the page before onResume, so m_isPaused is still true and nothing
     * starts; onResume then sees m_isDisplayed and starts playback.
     */
    public void onViewDisplayed() {
        m_isDisplayed = true;

        if (!m_isPaused) {
            initOrResumeVideo();
        }
    }

    protected void pausePlaying() {
        // Tracking stops before the stream pauses.
        m_videoPlayerLayoutView.stopTrackingProgress();
        m_videoPlayerLayoutView.pauseStreamingVideo();
    }

    protected void stopPlaying() {
        if (m_videoPlayerLayoutView != null) {
            m_videoPlayerLayoutView.stopVideo();
        }
    }

    protected void resumePlaying() {
        // Unlike the lifecycle paths, this does not check m_isPaused or m_isDisplayed first.
        initOrResumeVideo();
    }

    public void onViewHidden() {
        // Cleared first so a cache result arriving afterwards is ignored by onVideoReady.
        m_isDisplayed = false;

        if (m_videoPlayerLayoutView != null) {
            m_videoPlayerLayoutView.stopTrackingProgress();
            // Resetting scale on hide means the page is back at its default scale when shown
            // again.
            m_videoPlayerLayoutView.resetScale();
            m_videoPlayerLayoutView.pauseStreamingVideo();
        }
    }

    protected void updateDurationText(final double durationSeconds) {
        // Seconds are truncated and printed after a fixed "0:" with no minute split, e.g. 7.9
        // gives "0:07" and 75.0 gives "0:75".
        m_durationTimeTextView.setText(String.format("0:%02d", (int) durationSeconds));
    }

    private void updateCurrentTimeText(final double currentSeconds) {
        m_currentPlaybackTimeTextView.setText(String.format("0:%02d", (int) currentSeconds));
    }

    /**
     * Shows the tracking bar, sets its length in seconds from the player's milliseconds (12500 ms
     * gives 12.5), registers this fragment for scrub events, then aligns the bar with the parent's
     * UI controls.
     */
    protected void showTrackerProgressView() {
        m_videoPlaybackProgressViewLayout.setVisibility(View.VISIBLE);
        m_playbackProgressView.setVideoLength(m_videoPlayerLayoutView.getVideoDurationMillis() / 1000.0);
        m_playbackProgressView.setListener(this);

        // make sure the layout's position matches the UI controls
        if (m_parentGalleryFragment != null && m_parentGalleryFragment.isUIControlsVisible()) {
            // Slides only when the recorded position differs from what the controls need.
            if (!m_trackingBarAtTopPosition) {
                slideTrackerProgressViewUp();
            }
        }
        else {
            if (m_trackingBarAtTopPosition) {
                slideTrackerProgressViewDown();
            }
        }
    }

    private void slideTrackerProgressViewUp() {
        // With no context (fragment not attached) the animation cannot be loaded, so nothing
        // happens and the flag is left alone.
        if (getContext() == null) {
            return;
        }

        if (!m_trackingBarAtTopPosition) {
            Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.video_tracker_slide_up);
            m_videoPlaybackProgressViewLayout.startAnimation(slideUpAnimation);
            // The flag changes as soon as the animation starts, not when it ends.
            m_trackingBarAtTopPosition = true;
        }
    }

    private void slideTrackerProgressViewDown() {
        // Mirror of slideTrackerProgressViewUp with the slide-down animation and flag cleared.
        if (getContext() == null) {
            return;
        }

        if (m_trackingBarAtTopPosition) {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.video_tracker_slide_down);
            m_videoPlaybackProgressViewLayout.startAnimation(slideDownAnimation);
            m_trackingBarAtTopPosition = false;
        }
    }

    /**
     * Slide the video progress view along with the bottom bar
     */
    @Override
    public void galleryBottomBarVisibilityToggled(final boolean isVisible) {
        if (isVisible) {
            slideTrackerProgressViewUp();
        }
        else {
            slideTrackerProgressViewDown();
        }
    }

    /**
     * Intermediate scrub positions are ignored; the player seeks only once the scrub completes.
     */
    @Override
    public void onVideoCurrentPlaytimeUpdating(final double currentSeconds) {

    }

    @Override
    public void onVideoCurrentPlaytimeUpdatingComplete(final double currentSeconds) {
        // Seeks once to the released position, narrowed from double to float seconds.
        m_videoPlayerLayoutView.jumpToTime((float) currentSeconds);
    }

    /**
     * Reached from onProgressUpdated; subclasses may override it to react to each playback tick.
     */
    protected void onPlayerTimeUpdated(final float playtimeSeconds) {
        // set the current time text
        updateCurrentTimeText(playtimeSeconds);

        // update the tracking view
        m_playbackProgressView.setCurrentPlaytimeSeconds(playtimeSeconds);
    }

    /**
     * Takes progress from 0 to 1. The text shows whole percent (0.456 gives "45%") and the ring is
     * mapped into 0.5 to 1 (0.4 gives 0.7).
     */
    @Override
    public void onVideoDownloadProgressUpdated(final float progress) {
        m_videoLoadingProgressTextView.setVisibility(View.VISIBLE);
        m_videoLoadingProgressTextView.setText(String.format("%d%%", (int) (progress * 100)));
        m_videoProgressView.setVisibility(View.VISIBLE);
        m_videoProgressView.startAnimatingFadeColors();

        // map the progress into the upper half of the ring
        m_videoProgressView.setProgressPercentage(0.5f + (progress * 0.5f), true);
    }

    /**
     * Empty hook for subclasses, called last in onVideoPlayingStarted.
     */
    protected void onVideoReadyToPlay() {
    }

    @Override
    public void onVideoReady(final String remoteUrl, final String localUrl) {
        // A page that is paused or hidden leaves the data source unset, so the next resume or
        // display asks the cache again and starts playback then.
        if (m_isPaused || !m_isDisplayed) {
            return;
        }

        // The ring jumps to 30% while the player starts; later download progress maps above 50%.
        m_videoProgressView.setVisibility(View.VISIBLE);
        m_videoProgressView.setProgressPercentage(0.3f, true);
        m_videoProgressView.startAnimatingFadeColors();
        m_videoLoadingProgressTextView.setVisibility(View.INVISIBLE);

        // A local file is preferred over the remote URL; if both are empty, neither stream is
        // started and the ring keeps animating.
        if (!TextUtils.isEmpty(localUrl)) {
            m_videoPlayerLayoutView.setDatasourceUrl(localUrl, true);
            m_videoPlayerLayoutView.startStreamingVideoFile();
        }
        else if (!TextUtils.isEmpty(remoteUrl)) {
            m_videoPlayerLayoutView.setDatasourceUrl(remoteUrl, false);
            m_videoPlayerLayoutView.startStreamingVideoUrl();
        }
    }

    @Override
    public void onVideoPlayingLoading() {
    }

    @Override
    public void onVideoPlayingStarted() {
        // hide the thumbnail layer after a short delay
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                m_videoThumbLayout.setVisibility(View.GONE);
            }
        }, 100);

        m_videoLoadingProgressTextView.setVisibility(View.INVISIBLE);
        m_videoProgressView.stopAnimatingFadeColors();
        m_videoProgressView.stopProgressAnimation();
        m_videoProgressView.setVisibility(View.INVISIBLE);
        m_playButton.setVisibility(View.GONE);
        m_pauseButton.setVisibility(View.GONE);

        // Milliseconds to seconds, e.g. 9000 gives 9.0 and the text "0:09".
        updateDurationText(m_videoPlayerLayoutView.getVideoDurationMillis() / 1000.0);
        showTrackerProgressView();

        onVideoReadyToPlay();
    }

    @Override
    public void onVideoPlayingPaused() {
        // onVideoPlayingStarted sets the play button GONE, so after playback has begun a pause
        // shows the pause icon, subject to displayIconWhenPaused.
        if (m_playButton.getVisibility() == View.GONE) {
            m_pauseButton.setVisibility(displayIconWhenPaused() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Subclasses return false to keep the pause icon hidden.
     */
    protected boolean displayIconWhenPaused() {
        return true;
    }

    @Override
    public void onVideoPlayerClicked() {
        // pass the click event to the parent via the event bus
        BusProvider.get().post(new ClickedPhoto());
    }

    @Override
    public void onVideoFailed() {
        Log.e(TAG, "onVideoFailed called");
        m_videoProgressView.stopAnimatingFadeColors();
        m_videoProgressView.stopProgressAnimation();
        m_videoProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerAspectUpdated() {

    }

    @Override
    public void onProgressUpdated(final float playtimeSeconds) {
        onPlayerTimeUpdated(playtimeSeconds);
    }

    @Override
    public void onBufferingPercentageUpdate(final int percent) {
        // A zero percent is ignored so buffering at its very start shows no ring; 60 becomes 0.6,
        // text "60%" and ring 0.8.
        if (percent > 0) {
            onVideoDownloadProgressUpdated(percent / 100.0f);
        }
    }

    @Override
    public void onNotBuffering() {
        m_videoLoadingProgressTextView.setVisibility(View.INVISIBLE);
        m_videoProgressView.stopAnimatingFadeColors();
        m_videoProgressView.stopProgressAnimation();
        m_videoProgressView.setVisibility(View.INVISIBLE);
    }
}
