/*
 * Shows one video, lets the user choose a start and end point on a trim slider, and reports the
 * chosen range in seconds to the hosting activity when the trim button is clicked. onViewCreated
 * parses the photo JSON into m_photo and its video URL. onResume then calls initOrResumeVideo,
 * which either plays a local file directly or asks VideoCache, whose onVideoReady callback starts
 * playback. onVideoPlayingStarted reveals the trim bar and seeds the slider with any earlier
 * range. Slider callbacks store start and end percentages, which getStartSeconds and getEndSeconds
 * turn into seconds using the player's duration.
 */
package com.zennerix.activity.media_editing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.activity.gallery.GalleryPhotoFragment;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoCache;
import com.zennerix.view.common.CircularColoredProgressView;
import com.zennerix.view.video.VideoPlaybackProgressView;
import com.zennerix.view.video.VideoPlayerLayoutView;
import com.zennerix.view.video.VideoTrimSliderView;

import java.util.ArrayList;
import java.util.Locale;

public class VideoTrimFragment extends GalleryPhotoFragment
    implements
        VideoPlayerLayoutView.VideoPlayerListener,
        VideoPlaybackProgressView.VideoProgressPlaybackViewListener,
        VideoCache.VideoCacheListener,
        VideoTrimSliderView.VideoTrimSliderViewListener {

    private static final String TAG = "VideoTrimFragment";

    /**
     * These key strings are the same ones the extra injector reads into m_photoJson, m_videoPath,
     * m_previousStartTime and m_previousEndTime.
     */
    protected static final String ARG_PHOTO_JSON = "photo_json";
    protected static final String ARG_VIDEO_PATH = "video_path";
    protected static final String ARG_PREVIOUS_START_TIME = "previous_start_time";
    protected static final String ARG_PREVIOUS_END_TIME = "previous_end_time";

    @BindView(R.id.video_player_view)
    VideoPlayerLayoutView m_videoPlayerLayoutView;

    @BindView(R.id.video_progress_view)
    CircularColoredProgressView m_videoProgressView;

    @BindView(R.id.video_thumb_layout)
    RelativeLayout m_videoThumbLayout;

    @BindView(R.id.play_button_image)
    ImageView m_playButton;

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.pause_button_image)
    ImageView m_pauseButton;

    @BindView(R.id.trim_button)
    ImageButton m_trimButton;

    @BindView(R.id.video_loading_progress_text)
    TextView m_videoLoadingProgressTextView;

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.bottom_bar_layout_trim_mode)
    RelativeLayout m_bottomBarLayoutTrimMode;

    @SuppressWarnings("WeakerAccess")
    @BindView(R.id.video_trim_slider_view)
    VideoTrimSliderView m_videoTrimSliderView;

    @BindView(R.id.start_time_text_view)
    TextView m_trimStartTextView;

    @BindView(R.id.duration_time_text_view)
    TextView m_trimDurationTextView;

    /**
     * Filled by the extra injector from the photo_json key and parsed once in onViewCreated.
     */
    String m_photoJson;

    String m_videoPath;

    /**
     * Trim range from an earlier edit, in seconds, or null when none was passed. When both are set
     * they seed the slider on first playback, and either one being set keeps the trim button
     * enabled.
     */
    Double m_previousStartTime;

    Double m_previousEndTime;

    /**
     * Parsed from m_photoJson. It stays null when the JSON is empty or fails to parse, and then
     * m_videoUrl stays null too.
     */
    private Responses.CommonPhoto m_photo;
    private String m_videoUrl;
    private boolean m_isDisplayed;
    private boolean m_isPaused = true;

    /**
     * Slider positions on a 0–100 scale. m_currentEndPercentage stays 0 until the first update,
     * and onVideoPlayingStarted uses that value to detect the first start.
     */
    private float m_currentStartPercentage;
    private float m_currentEndPercentage;
    private Float[] m_startTrimPercentages;
    private Float[] m_endTrimPercentages;

    private VideoTrimFragmentListener m_listener;

    public interface VideoTrimFragmentListener {
        void onTrimSelected(double startSeconds, double endSeconds);
    }

    /**
     * The previous times go into the Bundle only when they are non-null, so an absent key means
     * there was no earlier trim. The single image URL is wrapped in a one-element list under
     * PHOTO_URL_QUEUE, and urlKey is stored under PHOTO_ID; neither key is one of the ARG_
     * constants.
     */
    public static VideoTrimFragment newInstance(final String photo,
                                                final String videoPath,
                                                final String urlKey,
                                                final String imageUrl,
                                                final Double previousStartTime,
                                                final Double previousEndTime) {
        VideoTrimFragment fragment = new VideoTrimFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PHOTO_JSON, photo);
        args.putString(ARG_VIDEO_PATH, videoPath);
        args.putString("PHOTO_ID", urlKey);
        ArrayList<String> imageUrlQueue = new ArrayList<>(1);
        imageUrlQueue.add(imageUrl);
        args.putStringArrayList("PHOTO_URL_QUEUE", imageUrlQueue);
        if (previousStartTime != null) {
            args.putDouble(ARG_PREVIOUS_START_TIME, previousStartTime);
        }
        if (previousEndTime != null) {
            args.putDouble(ARG_PREVIOUS_END_TIME, previousEndTime);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_trim;
    }

    @Override
    protected boolean scaleToFill() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails fast here rather than at
        // trim time.
        if (context instanceof VideoTrimFragmentListener) {
            m_listener = (VideoTrimFragmentListener)context;
        } else {
            throw new RuntimeException("VideoTrimActivity must extend VideoTrimFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onTrimClicked a no-op after detach; the player is also
        // stopped so it does not outlive the host.
        m_listener = null;
        if (m_videoPlayerLayoutView != null) {
            m_videoPlayerLayoutView.stopVideo();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!TextUtils.isEmpty(m_photoJson)) {
            m_photo = generatePhotoFromJson(m_photoJson);
            if (m_photo != null) {
                m_videoUrl = m_photo.getFullVideoUrl();
            }
        }

        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        m_isDisplayed = true;

        // Hides the inherited loading spinner; while the video loads, progress is shown by
        // m_videoProgressView instead.
        if (m_photoLoadingView != null) {
            m_photoLoadingView.setShowLoadingSpinner(false);
        }

        m_isPaused = false;
        m_videoPlayerLayoutView.setVideoPlayerListener(this);

        if (m_isDisplayed) {
            initOrResumeVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // onViewHidden stops progress tracking, resets the scale and pauses, before the player
        // listener is removed.
        onViewHidden();

        m_isPaused = true;
        m_videoPlayerLayoutView.setVideoPlayerListener(null);
        if (m_videoPlayerLayoutView != null) {
            m_videoPlayerLayoutView.pauseStreamingVideo();
        }
    }

    @Override
    public void onPlayerAspectUpdated() {
    }

    /**
     * Parses as EventPhoto. The method is protected, so a subclass can override it to parse
     * another photo type.
     */
    protected Responses.CommonPhoto generatePhotoFromJson(String json) {
        return GsonUtil.fromJson(json, Responses.EventPhoto.class);
    }

    private void initViews(final View view) {
        // Draw colours and a 3000 ms animation are set, and the ring starts at 0 with no
        // animation.
        m_videoProgressView.setDrawColors(
                ContextCompat.getColor(view.getContext(), R.color.white),
                ContextCompat.getColor(view.getContext(), R.color.transparent));
        m_videoProgressView.setAnimationDurationMillis(3000);
        m_videoProgressView.setProgressPercentage(0, false);
        m_videoProgressView.setFadeToColors(
                ContextCompat.getColor(view.getContext(), R.color.color_primary),
                ContextCompat.getColor(view.getContext(), R.color.yellow),
                ContextCompat.getColor(view.getContext(), R.color.pic_pocket_red),
                ContextCompat.getColor(view.getContext(), R.color.bright_green));

        // Registers this fragment so slider moves flow into onTrimPercentagesUpdated.
        m_videoTrimSliderView.setVideoTrimSliderListener(this);
        m_videoTrimSliderView.setShowProgressBar(true);
    }

    /**
     * Three cases: a player that already has a datasource just resumes; a LocalPhoto plays its
     * file directly; anything else waits for VideoCache to call back.
     */
    private void initOrResumeVideo() {
        if (!m_videoPlayerLayoutView.hasDatasource()) {
            if ((m_photo != null) && (m_photo instanceof LocalPhoto)) {
                LocalPhoto localPhoto = (LocalPhoto)m_photo;
                m_videoPlayerLayoutView.setDatasourceUrl(localPhoto.getFullVideoUrl(), true);
                m_videoPlayerLayoutView.startStreamingVideoFile();
            } else {
                // The playable URL is looked up under m_photoId, and the result arrives
                // asynchronously through onVideoDownloadProgressUpdated and onVideoReady on this
                // fragment.
                VideoCache.sharedInstance().retrievePlayableUrl(
                        m_photoId,
                        m_videoUrl,
                        false,
                        this);
            }
        } else {
            m_videoPlayerLayoutView.resumeStreamingVideo();
        }
        // Tracking starts in every branch and is stopped again in onViewHidden.
        m_videoPlayerLayoutView.startTrackingProgress();
    }

    public void onViewHidden() {
        m_isDisplayed = false;
        if (m_videoPlayerLayoutView != null) {
            m_videoPlayerLayoutView.stopTrackingProgress();
            m_videoPlayerLayoutView.resetScale();
            m_videoPlayerLayoutView.pauseStreamingVideo();
        }
    }

    @Override
    public void onVideoCurrentPlaytimeUpdating(double playtimeSeconds) {
    }

    /**
     * Seeks only when scrubbing completes, not on every intermediate update.
     */
    @Override
    public void onVideoCurrentPlaytimeUpdatingComplete(double playtimeSeconds) {
        m_videoPlayerLayoutView.jumpToTime((float)playtimeSeconds);
    }

    //
    // Update the trim button state and the start/end time labels
    //
    private void updateTimesTextFromPercentages(float startPercentage, float endPercentage) {
        // Enabled when either end has moved at least one percent from the full range, or when an
        // earlier trim exists. For example, start 0.5 and end 100 with no previous times leaves
        // the button disabled, while start 1 enables it.
        m_trimButton.setEnabled((startPercentage >= 1) ||
                (endPercentage <= 99) ||
                (m_previousEndTime != null) ||
                (m_previousStartTime != null));
        m_currentStartPercentage = startPercentage;
        m_currentEndPercentage = endPercentage;
        // Before the duration is known (0 or less), the percentages are still stored, but the
        // labels keep their old text.
        long durationMillis = m_videoPlayerLayoutView.getVideoDurationMillis();
        if (durationMillis <= 0) {
            return;
        }
        float startSeconds = getStartSeconds();
        float endSeconds = getEndSeconds();
        // Rounds to whole seconds after a fixed "0:" minute field. For example, a 10 s video with
        // start at 25% gives 2.5 s, which rounds to 3 and shows "0:03".
        m_trimStartTextView.setText(
                String.format(
                        Locale.US,
                        "0:%02d",
                        Math.round(startSeconds)));
        // This label shows the end point in seconds, not the length from start to end.
        m_trimDurationTextView.setText(
                String.format(
                        Locale.US,
                        "0:%02d",
                        Math.round(endSeconds)));
    }

    /**
     * Converts the stored percentage using the current duration. For example, 8000 ms and 25% give
     * 8.0 × 0.25 = 2.0 s. It returns 0 while the duration is unknown.
     */
    private float getStartSeconds() {
        long videoDurationMillis = m_videoPlayerLayoutView.getVideoDurationMillis();
        if (videoDurationMillis <= 0) {
            return 0;
        }
        float videoDuration = videoDurationMillis / 1000f;
        return videoDuration * (m_currentStartPercentage / 100f);
    }

    /**
     * Same conversion for the end. For example, 8000 ms and 75% give 6.0 s.
     */
    private float getEndSeconds() {
        long videoDurationMillis = m_videoPlayerLayoutView.getVideoDurationMillis();
        if (videoDurationMillis <= 0) {
            return 0;
        }
        float videoDuration = videoDurationMillis / 1000f;
        return videoDuration * (m_currentEndPercentage / 100f);
    }

    /**
     * Only the first element of each array is used for the labels. A null or empty start array
     * resets to the full 0–100 range and clears the player's limits. Otherwise endPercentages must
     * hold at least one element too.
     */
    private void onTrimPercentagesUpdated(Float[] startPercentages, Float[] endPercentages) {
        m_startTrimPercentages = startPercentages;
        m_endTrimPercentages = endPercentages;
        if ((startPercentages == null) || (startPercentages.length == 0)) {
            updateTimesTextFromPercentages(0, 100);
            m_videoPlayerLayoutView.setStartEndVideoPercentages(null, null);
        } else {
            updateTimesTextFromPercentages(startPercentages[0], endPercentages[0]);
            m_videoPlayerLayoutView.setStartEndVideoPercentages(startPercentages, endPercentages);
        }
    }

    @OnClick(R.id.back_button)
    public void onBackClicked(View view) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Sends the float seconds, widened to double, computed from the current percentages and
     * duration. Nothing is sent once the fragment is detached.
     */
    @OnClick(R.id.trim_button)
    public void onTrimClicked(View view) {
        if (m_listener != null) {
            m_listener.onTrimSelected(
                    getStartSeconds(),
                    getEndSeconds());
        }
    }

    //
    // VideoCacheListener
    //

    @Override
    public void onVideoDownloadProgressUpdated(float percent) {
        // percent is a 0–1 fraction. The text shows it truncated to a whole percent, and the ring
        // maps it onto its upper half. For example, 0.4 shows "40%" with the ring at 0.7.
        m_videoLoadingProgressTextView.setVisibility(View.VISIBLE);
        m_videoLoadingProgressTextView.setText(String.format("%d%%", (int)(percent * 100)));
        m_videoProgressView.setVisibility(View.VISIBLE);
        m_videoProgressView.startAnimatingFadeColors();
        m_videoProgressView.setProgressPercentage(percent * 0.5f + 0.5f, true);
    }

    @Override
    public void onVideoReady(String videoUrl, String cachedUrl) {
        m_videoProgressView.setVisibility(View.VISIBLE);
        // The ring is set to 0.3 while the player opens the source.
        m_videoProgressView.setProgressPercentage(0.3f, true);
        m_videoProgressView.startAnimatingFadeColors();
        m_videoLoadingProgressTextView.setVisibility(View.INVISIBLE);
        // A cached local file is preferred. Otherwise the remote URL is streamed, and when both
        // are empty playback is not started.
        if (!TextUtils.isEmpty(cachedUrl)) {
            m_videoPlayerLayoutView.setDatasourceUrl(cachedUrl, true);
            m_videoPlayerLayoutView.startStreamingVideoFile();
        } else if (!TextUtils.isEmpty(videoUrl)) {
            m_videoPlayerLayoutView.setDatasourceUrl(videoUrl, false);
            m_videoPlayerLayoutView.startStreamingVideoUrl();
        }
    }

    //
    // VideoPlayerListener
    //

    @Override
    public void onVideoPlayingStarted() {
        // The thumbnail is hidden after a 100 ms delay, while the loading UI is hidden at once.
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
        m_bottomBarLayoutTrimMode.setVisibility(View.VISIBLE);
        m_playButton.setVisibility(View.GONE);
        m_pauseButton.setVisibility(View.GONE);
        // The slider takes its length in seconds, derived from the player's millisecond duration.
        m_videoTrimSliderView.setVideoLength(
                m_videoPlayerLayoutView.getVideoDurationMillis() / 1000f);
        // An end percentage of 0 means the slider has not reported yet, so only the first start
        // seeds it and later restarts keep the user's range. Both previous times are needed; with
        // only one, the labels fall back to the full range.
        if (m_currentEndPercentage == 0) {
            if ((m_previousStartTime != null) && (m_previousEndTime != null)) {
                m_videoTrimSliderView.setStartEndTimes(m_previousStartTime, m_previousEndTime);
            } else {
                updateTimesTextFromPercentages(0, 100);
            }
        }
    }

    @Override
    public void onVideoPlayingLoading() {
        m_videoProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVideoPlayingPaused() {
        // The pause icon appears only when the play icon is hidden.
        if (m_playButton.getVisibility() == View.GONE) {
            m_pauseButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onVideoPlayerClicked() {
        // Taps are posted on the shared bus as a ClickedPhoto event rather than handled here.
        BusProvider.get().post(new GalleryPhotoFragment.ClickedPhoto());
    }

    @Override
    public void onVideoFailed() {
        m_videoProgressView.stopAnimatingFadeColors();
        m_videoProgressView.stopProgressAnimation();
        m_videoProgressView.setVisibility(View.GONE);
    }

    @Override
    public void onProgressUpdated(float seconds) {
        m_videoTrimSliderView.setCurrentPlaytimeSeconds(seconds);
    }

    @Override
    public void onBufferingPercentageUpdate(int percentage) {
        // Buffering arrives as 0–100 and is turned into a fraction. Zero is ignored, so it does
        // not bring up the progress UI.
        if (percentage > 0) {
            onVideoDownloadProgressUpdated(percentage / 100f);
        }
    }

    @Override
    public void onNotBuffering() {
        m_videoLoadingProgressTextView.setVisibility(View.INVISIBLE);
        m_videoProgressView.stopAnimatingFadeColors();
        m_videoProgressView.stopProgressAnimation();
        m_videoProgressView.setVisibility(View.INVISIBLE);
    }

    //
    // VideoTrimSliderViewListener
    //

    @Override
    public void onVideoTrimSettingsUpdated(Float[] startProgressValues, Float[] endProgressValues) {
        onTrimPercentagesUpdated(startProgressValues, endProgressValues);
    }

    @Override
    public void onVideoTrimSliderFinished(Float[] startProgressValues, Float[] endProgressValues) {
        // A finished drag is handled the same way as live updates, so the final position is
        // applied even if no update came with it.
        onTrimPercentagesUpdated(startProgressValues, endProgressValues);
    }
}
