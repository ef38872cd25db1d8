/*
 * Shows a just-recorded video for review, lets the user turn off its sound, pick a geofilter and
 * cut it to one or more segments. It then hands the chosen file, its length in milliseconds and
 * the geofilter to a listener and backs out of the screen. Two paths are kept: the recording
 * itself, and the file to upload, which starts as the recording and becomes the trimmed copy after
 * a successful trim. The cut button enters trim mode, where slider callbacks feed percentage
 * arrays into the labels and the player; tick trims the file on disk and cross discards. Sound is
 * removed only at accept time, from whichever file is then set for upload.
 */
package com.zennerix.activity.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.data.datafetchers.geofilters.AvailableGeofiltersDataFetcher;
import com.zennerix.model.geofilter.GeofilterApplyData;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoUtil;
import com.zennerix.view.geofilters.GeofilterOverlaySwipeView;
import com.zennerix.view.video.VideoPlayerLayoutView;
import com.zennerix.view.video.VideoTrimSliderView;

import java.io.File;
import java.util.Locale;

public class CameraVideoPreviewFragment extends PPFragment implements VideoPlayerLayoutView.VideoPlayerListener, VideoTrimSliderView.VideoTrimSliderViewListener {

    @BindView(R.id.video_player_view)
    VideoPlayerLayoutView m_videoPlayerView;
    @BindView(R.id.geofilter_overlay_swipe_view)
    GeofilterOverlaySwipeView m_geofilterSwipeView;
    @BindView(R.id.sound_button)
    ImageButton m_soundButton;
    @BindView(R.id.accept_button)
    ImageButton m_acceptButton;
    @BindView(R.id.bottom_bar_layout_normal_mode)
    RelativeLayout m_bottomBarLayoutNormalMode;
    @BindView(R.id.tick_button)
    ImageButton m_tickButton;
    @BindView(R.id.bottom_bar_layout_trim_mode)
    RelativeLayout m_bottomBarLayoutTrimMode;
    @BindView(R.id.video_trim_slider_view)
    VideoTrimSliderView m_videoTrimSliderView;
    @BindView(R.id.start_time_text_view)
    TextView m_trimStartTextView;
    @BindView(R.id.duration_time_text_view)
    TextView m_trimDurationTextView;

    private static final String TAG = CameraVideoPreviewFragment.class.getSimpleName();
    /*
    ARGUMENTS
     */
    // Strings
    private static final String ARG_VIDEO_FILENAME = "video_filename";
    private static final String ARG_VIDEO_LENGTH = "video_length";

    /*
    Member variables
     */
    private CameraVideoPreviewFragmentListener m_cameraVideoPreviewListener;
    private boolean m_soundEnabled;
    /**
     * Path of the original recording; trimming always reads from it, so a second trim starts again
     * from the full video rather than from the previous cut.
     */
    String m_videoFilename;
    /**
     * File the listener will receive: the recording, or the output of the last successful trim
     * until trim changes are discarded.
     */
    String m_videoFilenameForUpload;
    private boolean m_isPaused;
    /**
     * Kept so the geofilter view can be set up once it exists; see setupGeofilterView.
     */
    private int m_initialGeofilterIndex;
    private AvailableGeofiltersDataFetcher m_initialGeofiltersDataFetcher;
    /**
     * Filled by the extra injector together with m_videoFilename, which is why both stay
     * package-private.
     */
    float m_videoLengthSeconds;
    /**
     * Length reported to the listener; starts from the recording and becomes the sum of kept
     * segments after a trim.
     */
    long m_currentVideoLengthMillis;
    private boolean m_trimMode;
    private float m_currentStartPercentage;
    /**
     * Zero until a trim range has been reported, which onVideoPlayingStarted uses as its cue to
     * show full-range labels.
     */
    private float m_currentEndPercentage;
    /**
     * Parallel arrays of per-segment start and end points in percent of the video; null or empty
     * means no trim.
     */
    private Float[] m_startTrimPercentages;
    private Float[] m_endTrimPercentages;

    /**
     * Stores the path and length under the same keys the extra injector reads, so both must stay
     * in step.
     */
    public static CameraVideoPreviewFragment newInstance(String videoFilename, float videoLengthSeconds) {
        CameraVideoPreviewFragment fragment = new CameraVideoPreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_VIDEO_FILENAME, videoFilename);
        args.putFloat(ARG_VIDEO_LENGTH, videoLengthSeconds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_preview;
    }

    @Override
    public void onViewCreated(View view, Bundle save){
        super.onViewCreated(view, save);
        // The cast truncates rather than rounds: 3.2567 s gives 3256 ms.
        m_currentVideoLengthMillis = (long)(m_videoLengthSeconds * 1000);
        // Until a trim succeeds, the recording itself is what gets uploaded.
        m_videoFilenameForUpload = m_videoFilename;
        m_soundEnabled = true;
        m_videoPlayerView.setIsVideoMode(false);
        m_videoTrimSliderView.setVideoTrimSliderListener(this);
        m_videoTrimSliderView.setVideoLength(m_videoLengthSeconds);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops playback and tells the listener the preview is gone, whether or not a video was
        // kept.
        if(m_videoPlayerView != null){
            m_videoPlayerView.stopVideo();
        }
        if(m_cameraVideoPreviewListener != null){
            m_cameraVideoPreviewListener.onCameraVideoPreviewClosed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        m_isPaused = false;
        // Re-registers the player listener that onPause cleared, then loads or resumes playback
        // and applies any geofilter data set while the view was not ready.
        m_videoPlayerView.setVideoPlayerListener(this);
        loadVideo();

        setupGeofilterView();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_isPaused = true;
        m_videoPlayerView.setVideoPlayerListener(null);
        if(m_videoPlayerView != null){
            m_videoPlayerView.pauseStreamingVideo();
        }
    }

    /**
     * Can be called before the views are bound; the values are kept and applied again on each
     * onResume.
     */
    public void setGeofilterDataFetcher(AvailableGeofiltersDataFetcher dataFetcher, int filterIndex){
        m_initialGeofilterIndex = filterIndex;
        m_initialGeofiltersDataFetcher = dataFetcher;
        if(m_geofilterSwipeView != null) {
            setupGeofilterView();
        }
    }

    /*
    Listener
     */
    public interface CameraVideoPreviewFragmentListener {
        void onKeepVideoClicked(String newVideoFilename, long newVideoLengthMillis, GeofilterApplyData selectedGeofilter);
        void onCameraVideoPreviewClosed();
    }

    public void setCameraVideoPreviewListener(final CameraVideoPreviewFragmentListener listener){
        m_cameraVideoPreviewListener = listener;
    }

    /*
    Video player functions
     */
    private void loadVideo(){
        // The first resume sets the data source and starts playback; later resumes continue from
        // where onPause paused the stream.
        if ( ! m_videoPlayerView.hasDatasource()) {
            Log.i(TAG, "(RECORD_DEBUG) VideoPlayer set datasource url:" + m_videoFilename);
            // The existence check only feeds the log; playback is attempted either way.
            File checkFile = new File(m_videoFilename);
            if (checkFile.exists()){
                Log.i(TAG, "(RECORD_DEBUG) Video Player Load Video: File exists");
                Log.i(TAG, "(RECORD_DEBUG) Video Player Load Video: File length:" + checkFile.length());
            } else {
                Log.i(TAG, "(RECORD_DEBUG) Video Player Load Video: File does not exist");
            }
            m_videoPlayerView.setDatasourceUrl(m_videoFilename, true);
            m_videoPlayerView.startStreamingVideoFile();
        } else {
            m_videoPlayerView.resumeStreamingVideo();
        }
    }

    /*
    UI helpers
     */
    private void setupGeofilterView(){
        if(m_geofilterSwipeView == null){
            return;
        }
        if(m_initialGeofiltersDataFetcher == null){
            return;
        }
        m_geofilterSwipeView.setup(m_initialGeofiltersDataFetcher, m_initialGeofilterIndex);
        m_geofilterSwipeView.setVisibility(View.VISIBLE);
    }

    private void removeSoundFromVideo(){
        // Stops playback, strips audio from the current upload file and reports the result from
        // the callback. The geofilter is read before the asynchronous call so it matches what was
        // on screen at accept time.
        if(m_videoPlayerView != null){
            m_videoPlayerView.stopVideo();
        }
        final GeofilterApplyData geofilterApplyData = m_geofilterSwipeView.getCurrentGeofilterApplicationData();
        VideoUtil.removeSoundFromVideo(getContext(), m_videoFilenameForUpload, new VideoUtil.VideoEditingCallback() {
            @Override
            public void onSuccess(String outputFile) {
                if(m_cameraVideoPreviewListener != null) {
                    m_cameraVideoPreviewListener.onKeepVideoClicked(outputFile, m_currentVideoLengthMillis, geofilterApplyData);
                }
                getActivity().onBackPressed();
            }

            // On failure the screen closes without calling onKeepVideoClicked, so the caller
            // receives no video.
            @Override
            public void onFailed(String outputFile, String errorInfo) {
                // Video failed to edit. Close screen and go back to camera
                getActivity().onBackPressed();

            }
        });

    }

    private void updateTimesTextFromPercentages(float startPercentage, float endPercentage){
        m_currentStartPercentage = startPercentage;
        m_currentEndPercentage = endPercentage;
        // Percentages are stored before this check, so onVideoPlayingStarted can see them even
        // when the duration is not yet known.
        long videoDurationMillis = m_videoPlayerView.getVideoDurationMillis();
        if(videoDurationMillis <= 0){
            return;
        }
        float videoDurationSeconds = videoDurationMillis / 1000f;
        // Labels show whole seconds of the start and end points: with 12,400 ms and a 25 to 100
        // percent range, 3.1 s rounds to 0:03 and 12.4 s to 0:12.
        m_trimStartTextView.setText(String.format(Locale.US, "0:%02d", Math.round((startPercentage / 100f) * videoDurationSeconds)));
        m_trimDurationTextView.setText(String.format(Locale.US, "0:%02d", Math.round((endPercentage / 100f) * videoDurationSeconds)));
    }

    private void onTrimPercentagesUpdated(Float[] startTrimPercentages, Float[] endTrimPercentages){
        m_startTrimPercentages = startTrimPercentages;
        m_endTrimPercentages = endTrimPercentages;
        // No segments means the whole video: labels show the full range and the player's range is
        // cleared with nulls.
        if(startTrimPercentages == null || startTrimPercentages.length == 0){
            updateTimesTextFromPercentages(0f, 100f);
            m_videoPlayerView.setStartEndVideoPercentages(null, null);
        } else {
            // Labels follow only the first segment, while the player receives every segment.
            updateTimesTextFromPercentages(startTrimPercentages[0], endTrimPercentages[0]);
            m_videoPlayerView.setStartEndVideoPercentages(startTrimPercentages, endTrimPercentages);
        }
    }

    /*
    Buttons
     */
    @OnClick(R.id.accept_button)
    public void onAcceptButtonClicked(){
        // With sound off, the listener is called later from removeSoundFromVideo's callback;
        // otherwise it is called here with the current upload file.
        if( ! m_soundEnabled){
            removeSoundFromVideo();
        }
        else {
            GeofilterApplyData geofilterApplyData = m_geofilterSwipeView.getCurrentGeofilterApplicationData();
            if(m_cameraVideoPreviewListener != null) {
                m_cameraVideoPreviewListener.onKeepVideoClicked(m_videoFilenameForUpload, m_currentVideoLengthMillis, geofilterApplyData);
            }
            getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.sound_button)
    public void onSoundButtonClicked(){
        // Only the flag and icon change here; audio is removed when accept is pressed.
        m_soundEnabled = ! m_soundEnabled;
        m_soundButton.setImageResource(m_soundEnabled ? R.drawable.sound_button : R.drawable.no_sound_button);
    }

    @OnClick(R.id.cross_button)
    public void onCrossButtonClicked(){
        // In trim mode the cross discards the pending trim instead of leaving the screen.
        if(m_trimMode){
            closeTrimMode(true);
        } else {
            getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.tick_button)
    public void onTickButtonClicked(){
        trimVideo();
    }

    @OnClick(R.id.cut_button)
    public void onCutButtonClicked(){
        // Hides accept so the user must leave trim mode by tick or cross first, and starts the
        // progress tracking that drives onProgressUpdated.
        m_trimMode = true;
        m_bottomBarLayoutNormalMode.setVisibility(View.GONE);
        m_acceptButton.setVisibility(View.GONE);
        m_bottomBarLayoutTrimMode.setVisibility(View.VISIBLE);
        m_tickButton.setVisibility(View.VISIBLE);
        m_videoPlayerView.startTrackingProgress();
    }

    /*
    Video player callbacks
     */
    @Override
    public void onVideoPlayingStarted() {
        // Fills the labels with the full range only while no end point has been set; once any
        // range is set they are left alone.
        if(m_currentEndPercentage == 0){
            updateTimesTextFromPercentages(0f, 100f);
        }
    }

    @Override
    public void onVideoPlayingPaused() {

    }

    @Override
    public void onVideoPlayingLoading() {

    }

    @Override
    public void onVideoPlayerClicked() {

    }

    @Override
    public void onVideoFailed() {

    }

    @Override
    public void onProgressUpdated(final float progressSeconds) {
        // Moves the slider's playhead to the player's position; the null check allows for
        // callbacks after the views are unbound.
        if(m_videoTrimSliderView != null){
            m_videoTrimSliderView.setShowProgressBar(true);
            m_videoTrimSliderView.setCurrentPlaytimeSeconds(progressSeconds);
        }
    }

    @Override
    public void onPlayerAspectUpdated() {

    }

    @Override
    public void onBufferingPercentageUpdate(int bufferPercent) {

    }

    @Override
    public void onNotBuffering() {

    }

    /*
    Trimming functions
     */
    private void trimVideo(){
        // There is nothing to trim without segments, and percentages cannot become seconds without
        // a known duration.
        if(m_startTrimPercentages == null || m_startTrimPercentages.length <= 0){
            return;
        }
        final double startTimes[] = new double[m_startTrimPercentages.length];
        final double endTimes[] = new double[m_endTrimPercentages.length];
        long videoDurationMillis = m_videoPlayerView.getVideoDurationMillis();
        if(videoDurationMillis <= 0){
            return;
        }
        double videoDurationSeconds = videoDurationMillis / 1000D;
        for(int i = 0; i < m_startTrimPercentages.length; i++) {
            // Percent to seconds: with a 10,000 ms video, a 20 to 50 percent segment becomes 2.0
            // to 5.0 s.
            startTimes[i] = (m_startTrimPercentages[i] / 100f) * videoDurationSeconds;
            endTimes[i] = (m_endTrimPercentages[i] / 100f) * videoDurationSeconds;
        }
        // Trims the original recording, not the previous upload file.
        VideoUtil.trimVideoToTimes(m_videoFilename, startTimes, endTimes, null, true, new VideoUtil.VideoEditingCallback() {
            @Override
            public void onSuccess(String outputFile) {
                // Calculate new video length
                if(startTimes.length > 0 && endTimes.length == startTimes.length){
                    // Each compound addition truncates to long: segments 2.0–5.0 s and 7.0–9.0 s
                    // add 3000 and 2000 for 5000 ms.
                    long newVideoLengthMillis = 0;
                    for(int i = 0; i < startTimes.length; i++) {
                        // Trim times are in seconds
                        newVideoLengthMillis += (endTimes[i] - startTimes[i]) * 1000;
                    }
                    m_currentVideoLengthMillis = newVideoLengthMillis;
                }
                else {
                    m_currentVideoLengthMillis = (long) (m_videoLengthSeconds * 1000f);
                }

                // Keeps the trim: accept now uses the trimmed file and length, and
                // closeTrimMode(false) leaves them in place.
                m_videoFilenameForUpload = outputFile;
                closeTrimMode(false);
            }

            @Override
            public void onFailed(String outputFile, String errorInfo) {
                // No changes made
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        closeTrimMode(true);
                    }
                });
            }
        });
    }

    /**
     * Passing true resets the percentages, slider, tracking and reported length. Passing false
     * only switches the bars back. Discarding also returns m_videoFilenameForUpload to the recording.
     */
    private void closeTrimMode(boolean discardChanges){
        if(discardChanges){
            onTrimPercentagesUpdated(null, null);
            m_videoTrimSliderView.resetSliderValues();
            m_videoPlayerView.stopTrackingProgress();
            m_currentVideoLengthMillis = (long)(m_videoLengthSeconds * 1000f);
            m_videoFilenameForUpload = m_videoFilename;

        }
        // Both paths clear trim mode, so the next cross leaves the screen and accept is visible
        // again.
        m_trimMode = false;
        m_bottomBarLayoutNormalMode.setVisibility(View.VISIBLE);
        m_acceptButton.setVisibility(View.VISIBLE);
        m_bottomBarLayoutTrimMode.setVisibility(View.GONE);
        m_tickButton.setVisibility(View.GONE);
    }

    /*
    Trim callbacks
     */
    @Override
    public void onVideoTrimSettingsUpdated(Float[] startTrimPercentages, Float[] endTrimPercentages) {
        onTrimPercentagesUpdated(startTrimPercentages, endTrimPercentages);
    }

    /**
     * Both slider callbacks take the same path, so the stored arrays, labels and player range are
     * refreshed together.
     */
    @Override
    public void onVideoTrimSliderFinished(Float[] startTrimPercentages, Float[] endTrimPercentages) {
        onTrimPercentagesUpdated(startTrimPercentages, endTrimPercentages);
    }
}
