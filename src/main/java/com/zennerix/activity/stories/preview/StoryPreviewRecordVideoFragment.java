/*
 * Records a front-facing camera video while a story preview plays, then plays that video back in a
 * round draggable overlay kept in step with later preview playback. The video record button clears
 * old recordings, shows the viewfinder and rewinds the preview. A countdown then starts or resumes
 * camera recording. Pausing the player pauses the recording, and reaching the preview's end stops
 * it. While recording, a segment manager stores which story times map to which offsets in the
 * single recorded file. After the camera delivers the file, the overlay loads it, and playback
 * time updates drive when it plays or pauses; posting hands the segments and file to dictation
 * processing.
 */
package com.zennerix.activity.stories.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.geofilter.GeofilterApplyData;
import com.zennerix.model.story.DictationProcessingRequest;
import com.zennerix.model.story.StoryMediaRecordSegment;
import com.zennerix.util.FileUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.camera.CameraHelper;
import com.zennerix.util.stories.StoryGenerationUtil;
import com.zennerix.util.stories.StoryMediaSegmentManager;
import com.zennerix.util.stories.dictation.VideoDictationProcessingUtil;
import com.zennerix.view.AutoFitTextureView;
import com.zennerix.view.common.VerticalSeekBar;
import com.zennerix.view.story.StoryCountDownLayout;
import com.zennerix.view.video.RoundDraggableVideoView;

import java.io.File;
import java.util.List;

/**
 * Acts as its own camera session listener, round video view listener and zoom seek bar listener,
 * so all of those callbacks land on the methods below.
 */
public class StoryPreviewRecordVideoFragment extends StoryPreviewRecordFragment implements CameraHelper.CameraSessionListener, RoundDraggableVideoView.RoundVideoViewListener, SeekBar.OnSeekBarChangeListener {

    private final static String TAG = StoryPreviewRecordVideoFragment.class.getSimpleName();
    /**
     * Zoom range used by onProgressChanged; seek bar progress 0 gives 1x and progress 100 gives
     * 4x.
     */
    private static final float MIN_RECORD_ZOOM = 1.0F;
    private static final float MAX_RECORD_ZOOM = 4.0F;

    /**
     * Created once in onAttach and kept across detach and reattach; only its session listener is
     * cleared in onDetach.
     */
    private CameraHelper m_cameraHelper;
    /**
     * The {@link TextureView} for camera preview.
     */
    @BindView(R.id.camera_texture_view)
    AutoFitTextureView m_cameraTextureView;

    @BindView(R.id.camera_overlay_view)
    RelativeLayout m_cameraOverlayLayout;

    @BindView(R.id.record_dot_video_layout)
    View m_videoRecordDotView;

    @BindView(R.id.round_dragger_video_view)
    RoundDraggableVideoView m_draggableVideoView;
    /**
     * Set on every onVideoReadyForPreview; clearRecordings deletes the file unless m_storyPosted
     * is set, because onPostClicked passes this same path to the dictation request.
     */
    protected String m_recordedFilePath;

    /**
     * Holds the recorded segments, each pairing a story start time with a start offset inside the
     * recorded file, both in milliseconds.
     */
    private StoryMediaSegmentManager m_videoVideoSegmentManager;

    /**
     * Stays true while recording is only paused, so startVideoRecording takes its resume branch
     * and keeps writing to the same file.
     */
    private boolean m_videoRecordingInProgress;
    /**
     * Prevents showRecordIcon from starting a second blink loop while one is still running.
     */
    private boolean m_animatingRecordDot;

    /**
     * Tracks which side the camera overlay is on, so a swipe only acts when it moves the overlay
     * to the other side.
     */
    private boolean m_cameraPreviewAtLeft;
    /**
     * Becomes true in onVideoInitialized; until then playerStartedPlayingAtOffset does not drive
     * the overlay video.
     */
    private boolean m_dictationVideoReady;

    private boolean m_paused;
    /**
     * True from stopVideoRecording until onVideoInitialized; it blocks back presses and tells
     * onVideoReadyForPreview to keep the file rather than clear it.
     */
    private boolean m_processingVideo;

    GestureDetector m_previewSwipeGestureDetector;

    VideoPreviewSwipeGestureListener m_previewSwipeListener;


    @BindView(R.id.zoom_seek_bar)
    VerticalSeekBar m_zoomSeekBar;

    private float m_currentZoom;

    private int m_surfaceTextureWidth;
    private int m_surfaceTextureHeight;

    /**
     * On first attach the views are not bound yet when onAttach runs, so the camera base view is
     * set here once they are.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (m_cameraHelper != null) {
            m_cameraHelper.setCameraBaseView(m_cameraOverlayLayout);
        }
        m_videoVideoSegmentManager = new StoryMediaSegmentManager();

        m_zoomSeekBar.setOnSeekBarChangeListener(this);
        m_cameraPreviewAtLeft = true;
        // The texture view is disabled so touches reach the overlay layout that wraps it.
        m_cameraTextureView.setEnabled(false);

        m_previewSwipeListener = new VideoPreviewSwipeGestureListener();
        m_previewSwipeGestureDetector = new GestureDetector(getContext(), m_previewSwipeListener);

        m_cameraOverlayLayout.setFocusable(true);
        m_cameraOverlayLayout.setFocusableInTouchMode(true);
        // Returning true consumes every event, so the detector receives the whole gesture up to
        // the fling, even though the listener's onDown returns false.
        m_cameraOverlayLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_previewSwipeGestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // Limits how far the user can scale the round video overlay.
        m_draggableVideoView.setMinMaxScale(1.0F, 2.3F);
    }


    /**
     * The session listener is set again on each attach, because onDetach sets it to null.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        if (m_cameraHelper == null) {
            m_cameraHelper = new CameraHelper(getActivity(), true);
        }

        m_cameraHelper.setCameraSessionListener(this);

        // On a reattach the views can still be bound, so the base view is set here instead of
        // waiting for onViewCreated.
        if (m_cameraTextureView != null) {
            m_cameraHelper.setCameraBaseView(m_cameraOverlayLayout);
        }
    }

    /**
     * Clearing the listener first stops camera callbacks from reaching a detached fragment.
     */
    public void onDetach() {
        super.onDetach();
        m_cameraHelper.setCameraSessionListener(null);
        m_cameraHelper.onActivityFinished();
    }



    @Override
    public void onPause() {
        super.onPause();
        m_paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        m_paused = false;
    }

    /**
     * Also closes the camera through hideCameraViewFinder, which first stops any recording in
     * progress.
     */
    @Override
    protected void hideRecordMode() {
        super.hideRecordMode();
        m_zoomSeekBar.setVisibility(View.GONE);
        hideRecordIcon();
        hideCameraViewFinder();
    }

    /**
     * The processing flags are reset only when the overlay video is playing; otherwise they are
     * left as they are. Segments are cleared in every case, even when no file path is set.
     */
    @Override
    protected void clearRecordings() {
        super.clearRecordings();
        if (!TextUtils.isEmpty(m_recordedFilePath)) {
            if (m_draggableVideoView != null && m_draggableVideoView.isPlaying()) {
                m_draggableVideoView.stop();
                m_processingVideo = false;
                m_dictationVideoReady = false;
            }
            if (!m_storyPosted) {
                File file = new File(m_recordedFilePath);
                if (file.exists()) {
                    file.delete();
                }
                m_recordedFilePath = null;
            }
        }
        if (m_videoVideoSegmentManager != null) {
            m_videoVideoSegmentManager.clearMediaSegments();
        }
    }

    /**
     * Does nothing when the overlay is already visible, so repeated calls do not reopen the
     * camera. If the texture is not ready yet, opening waits for m_surfaceTextureListener.
     */
    private void showCameraViewFinder() {

        if (m_cameraOverlayLayout.getVisibility() != View.VISIBLE) {
            m_cameraOverlayLayout.setVisibility(View.VISIBLE);
            if (m_cameraTextureView.isAvailable()) {
                Log.i(TAG, "(CAM_DEBUG) showCameraViewFinder, calling openCamera");
                m_cameraHelper.setCameraSessionListener(this);
                m_cameraHelper.openCamera(m_cameraTextureView.getWidth(), m_cameraTextureView.getHeight(), getActivity(), m_cameraTextureView, true);
            } else {
                m_cameraTextureView.setSurfaceTextureListener(m_surfaceTextureListener);
            }
        }
    }

    /**
     * Loads the finished recording into the round overlay, mirrored, and registers this fragment
     * for its callbacks, including onVideoInitialized.
     */
    private void initializeDictationVideoWithFilename(String filename) {
        m_draggableVideoView.setVideoFlipped(true);
        m_draggableVideoView.setVisibility(View.VISIBLE);
        m_draggableVideoView.loadLocalVideoAtPath(filename);
        m_draggableVideoView.setRoundVideoViewListener(this);
        m_previewPlayer.setHidesPauseIconOnPause(true);
    }

    /**
     * Recording is stopped before the camera closes. m_processingVideo is not set here, so the
     * file that comes later is discarded by onVideoReadyForPreview.
     */
    private void hideCameraViewFinder() {
        if (m_videoRecordingInProgress) {
            m_cameraHelper.stopRecordingVideo();
            m_videoRecordingInProgress = false;
        }

        m_cameraHelper.closeCamera();

        m_cameraOverlayLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * The first call starts a new file with a segment at file offset 0; later calls resume the
     * same file. In the first branch the preview is not started here; cameraRecordVideoStarted
     * does that.
     */
    private void startVideoRecording() {
        if (m_videoRecordingInProgress) {
            //its ok to just resume it
            if (m_videoVideoSegmentManager != null && m_videoVideoSegmentManager.getCurrentMediaSegment() == null) {
                long storySegmentStart = 0;

                // At the end of the preview the story start is 0; otherwise, for example, 12.5 s
                // gives a story start of 12500 ms, paired with the file's current duration, such
                // as 4000 ms.
                if (!m_previewPlayer.isPlayerAtEnd()) {
                    storySegmentStart = (long) (m_previewPlayer.getCurrentPlaytimeSeconds() * 1000.0);
                }

                long videoFileStartTime = m_cameraHelper.getCurrentRecordingDurationMillis();

                m_videoVideoSegmentManager.startNewMediaSegment(storySegmentStart, videoFileStartTime);
            }

            startPlayerPlaying();
            m_cameraHelper.resumeRecordingVideo();
            showRecordIcon();
        } else {
            m_videoRecordingInProgress = true;
            m_cameraHelper.startRecordingVideo(true, false);
            // For example, a playtime of 3.2 s opens a segment at story time 3200 ms and file
            // offset 0.
            m_videoVideoSegmentManager.startNewMediaSegment((long) (m_previewPlayer.getCurrentPlaytimeSeconds() * 1000.0), 0);

            showRecordIcon();

        }
    }

    /**
     * Only acts while recording. The post button is enabled only if a segment was open to close.
     */
    private void stopVideoRecording() {
        if (m_videoRecordingInProgress) {
            hideRecordIcon();

            StoryMediaRecordSegment storyRecordingSegment = null;

            if (m_videoVideoSegmentManager != null) {
                storyRecordingSegment = m_videoVideoSegmentManager.getCurrentMediaSegment();
            }

            if (storyRecordingSegment != null) {
                // Segment length is the file duration minus where the segment started in the file;
                // for example, 9000 - 4000 gives 5000 ms.
                long videoSegmentLength = m_cameraHelper.getCurrentRecordingDurationMillis() - storyRecordingSegment.mediaStartMillis;
                m_videoVideoSegmentManager.stopCurrentMediaSegment(videoSegmentLength);
                m_videoVideoSegmentManager.printSegmentList();
                m_postButton.setEnabled(true);
            }
            m_previewPlayer.setMuted(true);
            m_cameraOverlayLayout.setVisibility(View.INVISIBLE);
            m_videoRecordingInProgress = false;
            m_playButtonLayout.setVisibility(View.INVISIBLE);
            m_pauseButtonLayout.setVisibility(View.INVISIBLE);

            // m_processingVideo is set after stopping so that onVideoReadyForPreview loads the
            // finished file instead of deleting it.
            m_cameraHelper.stopRecordingVideo();

            //the recorded file takes a while to process
            m_processingVideo = true;
        }
    }

    /**
     * Blinks the record dot: after 1000 ms alpha goes to 0, then after 500 ms more it goes back to
     * 1, and the loop repeats. clearAnimation does not cancel these runnables; the loop ends only
     * when it finds the dot not visible, and it then clears m_animatingRecordDot so a later
     * showRecordIcon can restart it.
     */
    private void performRecordDotAnimation() {
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (m_videoRecordDotView.getVisibility() != View.VISIBLE) {
                    //means it was hidden so no worries about clearing the animation here
                    m_animatingRecordDot = false;
                    return;
                }
                m_videoRecordDotView.setAlpha(0.0F);

                ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (m_videoRecordDotView.getVisibility() != View.VISIBLE) {
                            //means it was hidden so no worries about clearing the animation here
                            m_animatingRecordDot = false;
                            return;
                        }
                        m_videoRecordDotView.setAlpha(1.0F);
                        performRecordDotAnimation();
                    }
                }, 500);
            }
        }, 1000);
    }

    /**
     * Uses the blinking dot only in video record mode; every other case goes to the superclass
     * icon.
     */
    @Override
    protected void showRecordIcon() {
        if (m_recordMode && m_currentRecordType == StoryPreviewRecordFragment.StoryRecordType.StoryRecordTypeVideo) {
            m_videoRecordDotView.setVisibility(View.VISIBLE);
            m_videoRecordDotView.setAlpha(1.0f);

            if (!m_animatingRecordDot) {
                m_animatingRecordDot = true;
                performRecordDotAnimation();
            }
        } else {
            super.showRecordIcon();
        }
    }

    @Override
    protected void hideRecordIcon() {
        if (m_recordMode && m_currentRecordType == StoryPreviewRecordFragment.StoryRecordType.StoryRecordTypeVideo) {
            m_videoRecordDotView.clearAnimation();
            m_videoRecordDotView.setVisibility(View.INVISIBLE);
        } else {
            super.hideRecordIcon();
        }
    }

    /**
     * m_videoRecordingInProgress stays true, so the next startVideoRecording resumes this file.
     */
    private void pauseVideoRecording() {
        hideRecordIcon();
        m_cameraHelper.pauseRecordingVideo();
    }

    /**
     * setFillAfter keeps the overlay at the animated position until the end. The end handler then
     * clears the animation and swaps the alignment rule, so the real layout matches the final
     * position without the animation transform.
     */
    private void slideCameraViewToSide(final boolean rightSide) {
        if (rightSide) {
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_right_end);
            a.setFillAfter(true);

            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_cameraOverlayLayout.clearAnimation();

                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) m_cameraOverlayLayout.getLayoutParams();
                    p.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    p.addRule(RelativeLayout.ALIGN_PARENT_END);
                    m_cameraOverlayLayout.setLayoutParams(p);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m_cameraOverlayLayout.startAnimation(a);
        } else {
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_left_end);
            a.setFillAfter(true);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    m_cameraOverlayLayout.clearAnimation();

                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) m_cameraOverlayLayout.getLayoutParams();
                    p.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    p.addRule(RelativeLayout.ALIGN_PARENT_START);
                    m_cameraOverlayLayout.setLayoutParams(p);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            m_cameraOverlayLayout.startAnimation(a);
        }
    }

    private void resumeVideoRecording() {
        m_cameraHelper.resumeRecordingVideo();
    }

    public void onSnapshotSucceeded() {

    }

    public void onSnapshotFailed() {

    }

    /**
     * Also pauses the overlay video, so it does not keep playing while the preview is paused.
     */
    @OnClick(R.id.pause_button_layout)
    public void onPauseButtonClicked(final View view) {
        super.onPauseButtonClicked(view);
        if (m_draggableVideoView != null && m_draggableVideoView.isPlaying()) {
            m_draggableVideoView.pause();
        }
    }

    /**
     * The overlay video is hidden before the superclass switches to mic recording.
     */
    @Override
    @OnClick(R.id.mic_record_button_layout)
    public void onMicRecordButtonClicked(final View view) {
        m_draggableVideoView.setVisibility(View.INVISIBLE);
        super.onMicRecordButtonClicked(view);
    }

    /**
     * The slider stays disabled until the player pauses or the countdown logic re-enables it.
     * clearRecordings deletes any earlier unposted file and its segments before the new recording
     * starts.
     */
    @Override
    @OnClick(R.id.video_record_button_layout)
    public void onVideoRecordButtonClicked(final View view) {
        m_thumbSliderWidget.setEnabled(false);

        clearRecordings();
        m_recordMode = true;
        m_currentRecordType = StoryPreviewRecordFragment.StoryRecordType.StoryRecordTypeVideo;

        m_draggableVideoView.setVisibility(View.INVISIBLE);
        m_micButtonLayout.setVisibility(View.INVISIBLE);
        m_videoButtonLayout.setVisibility(View.INVISIBLE);

        // m_recordMode is already true, so a listener left attached would react to setProgress(0)
        // with a zoom update.
        m_zoomSeekBar.setOnSeekBarChangeListener(null); //remove it to avoid events from happening here
        m_zoomSeekBar.setProgress(0);
        m_zoomSeekBar.setOnSeekBarChangeListener(this);
        m_zoomSeekBar.setVisibility(View.VISIBLE);

        showCameraViewFinder();

        // If the preview is already paused it rewinds now. Otherwise it pauses, and onPlayerPaused
        // rewinds once m_jumpBackOnPaused is seen.
        if (m_previewPlayer.isPaused()) {
            gotoStartForCountdown();
        } else {
            m_jumpBackOnPaused = true;
            m_previewPlayer.pause();
            //have this and m_jumpBackPause so that when pause is complete we go back to start but if we unpause that we dont reset
        }
        startVideoRecordingCountdown(); //this will call startVideoRecording, which will make the media player start playing again
    }

    /**
     * Outside record mode, once the overlay is ready, maps the story offset to a file offset and
     * starts the overlay there, so the overlay and preview start together.
     */
    @Override
    protected void playerStartedPlayingAtOffset(long offsetMillis) {
        super.playerStartedPlayingAtOffset(offsetMillis);
        if (!m_recordMode && m_dictationVideoReady) {
            long mediaOffset = m_videoVideoSegmentManager.getMediaOffsetForStoryTime((int) offsetMillis);
            m_videoVideoSegmentManager.storyStartedPlayingAtTime(offsetMillis);

            m_draggableVideoView.playAtOffset(mediaOffset);
        }
    }



    /**
     * A second swipe in the same direction is ignored, because the side flag has already changed.
     */
    protected void recordVideoPreviewSwipped(boolean swipeRight) {
        if (m_cameraPreviewAtLeft && swipeRight) {
            m_cameraPreviewAtLeft = false;
            slideCameraViewToSide(true);
            //switch seek mapping with first and last so top  --> bottom of seekbar is now bottom -> top of preview
            switchThumbSliderScrollDirection(true);
        } else if (!m_cameraPreviewAtLeft && !swipeRight) {
            m_cameraPreviewAtLeft = true;
            //switch seek mapping back to normal
            slideCameraViewToSide(false);
            switchThumbSliderScrollDirection(false);
        }
    }

    /**
     * Only flings act; every other gesture callback returns false or does nothing.
     */
    private class VideoPreviewSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

            // A positive horizontal velocity counts as a right swipe; zero or negative counts as
            // left.
            if (velocityX > 0.0f) {
                recordVideoPreviewSwipped(true);
            } else {
                recordVideoPreviewSwipped(false);
            }
            return false;
        }

        @Override
        public boolean onContextClick(final MotionEvent e) {
            return false;
        }
    }

    /**
     * The back press is consumed and ignored while the recorded file is still being processed.
     */
    @Override
    public boolean handleBackPress() {
        if (!m_processingVideo) {
            return super.handleBackPress();
        } else {
            return true;
        }
    }

    /**
     * A negative time from the manager means there is no next or current segment. A due next
     * segment takes priority over ending the current one.
     */
    protected void checkSegmentUpdateForPlaybackTime(double playbackTime) {
        if (m_videoVideoSegmentManager == null) {
            return;
        }


        long nextSegmentStartTime = m_videoVideoSegmentManager.getNextSegmentStartTime();
        long currentSegmentEndTime = m_videoVideoSegmentManager.getCurrentSegmentEndTime();

        // The value is truncated to whole milliseconds; 8.0507 s becomes 8050.
        long actuallyPlaybackTime = (long) (playbackTime * 1000.0);

        // For example, with a next start of 8000 and playback at 8050 ms, the overlay jumps to
        // that segment's file offset; with no next start but a current end of 5000 and playback at
        // 5100 ms, the overlay is paused.
        if (nextSegmentStartTime >= 0 && actuallyPlaybackTime > nextSegmentStartTime) {

            long mediaOffset = m_videoVideoSegmentManager.getMediaOffsetForStoryTime((int) actuallyPlaybackTime);
            m_videoVideoSegmentManager.storyStartedPlayingAtTime(actuallyPlaybackTime);  //update with playback time for more accuracy with deciding when to start/stop next time

            m_draggableVideoView.playAtOffset(mediaOffset);
        } else if (currentSegmentEndTime >= 0 && actuallyPlaybackTime > currentSegmentEndTime) {
            //check to see if we should stop the segment
            m_videoVideoSegmentManager.storyStartedPlayingAtTime(actuallyPlaybackTime);  //update with playback time for more accuracy with deciding when to start/stop next time
            m_draggableVideoView.pause();
        }
    }

    /**
     * A dictation request is only made when at least one segment was recorded. The output goes to
     * a new mp4 path, and the request includes whether story generation has finished.
     */
    @Override
    public void onPostClicked(final View view) {
        super.onPostClicked(view);


        List<StoryMediaRecordSegment> segments = m_videoVideoSegmentManager.getMediaSegments();

        if (segments != null && segments.size() > 0) {
            m_dictationProcessRequested = true;

            File dictationFilePath = FileUtil.generateNewStoryDictationFile("mp4");

            VideoDictationProcessingUtil.sharedInstance().addDictationProcessRequest(
                    DictationProcessingRequest.DictationProcessingRequestType.DictationProcessingRequestTypeVideo,
                    segments, m_recordedFilePath, m_localStoryId, getStoryOwnerId(), dictationFilePath.getAbsolutePath(), m_tellStoryId, StoryGenerationUtil.sharedInstance().isStoryGenerationComplete());
        }
    }


    /**
     * In video record mode, play resumes recording through the countdown instead of starting the
     * preview directly.
     */
    @Override
    @OnClick(R.id.play_button_layout)
    public void onPlayButtonClicked(final View view) {
        if (m_recordMode && m_currentRecordType == StoryPreviewRecordFragment.StoryRecordType.StoryRecordTypeVideo) {
            startVideoRecordingCountdown();
        } else {
            super.onPlayButtonClicked(view);
        }
    }

    /**
     * Each time tick moves the slider and then checks segment boundaries for the overlay video.
     */
    @Override
    public void onPlayerTimeUpdated(double playtimeSeconds) {
        if (m_thumbSliderWidget != null) {
            m_thumbSliderWidget.updateCurrentPlaytimeSeconds(playtimeSeconds);
        }
        checkSegmentUpdateForPlaybackTime(playtimeSeconds);
    }

    /***** CAMERA HELPER SESSION LISTENER *******/

    public void onCameraOpened() {

    }

    /**
     * Any camera error leaves record mode, which also closes the camera.
     */
    @Override
    public void onCameraError(int errorId) {
        hideRecordMode();
    }

    @Override
    public void onCameraDisconnected() {
    }

    @Override
    public void onPhotoReadyForPreview(String photoPath, Bitmap bitmap) {

    }

    @Override
    public void onPhotoReadyForUpload(String savePhotoPath, String localSaveId) {

    }

    @Override
    public void onVideoReadyForUpload(String savePath, long lengthMillis, GeofilterApplyData geofilterApplyData) {
    }

    /**
     * A file that arrives after recording ended any way other than stopVideoRecording, for example
     * through hideCameraViewFinder, is deleted by clearRecordings.
     */
    @Override
    public void onVideoReadyForPreview(String filePath, long durationMillis) {
        m_recordedFilePath = filePath;
        if (m_processingVideo) {
            initializeDictationVideoWithFilename(filePath);
        } else {
            clearRecordings();
        }
    }

    /**
     * The preview starts only once the camera reports that recording has begun, which keeps
     * segment story times aligned with the file.
     */
    public void cameraRecordVideoStarted() {
        startPlayerPlaying();
    }

    /**
     * In video record type, the slider is re-enabled so the user can seek while paused. A pending
     * jump-back rewinds for the countdown; a pause at the preview's end finalizes the recording;
     * any other pause only pauses the camera.
     */
    @Override
    public void onPlayerPaused() {
        super.onPlayerPaused();
        if (m_currentRecordType == StoryPreviewRecordFragment.StoryRecordType.StoryRecordTypeVideo) {
            m_thumbSliderWidget.setEnabled(true);
            if (m_jumpBackOnPaused) {
                m_jumpBackOnPaused = false;
                gotoStartForCountdown();
            } else if (m_previewPlayer.isPlayerAtEnd()) {
                stopVideoRecording();
            } else {
                pauseVideoRecording();
            }
        }
    }

    /**
     * Locks the slider again and starts or resumes recording once the countdown ends.
     */
    @Override
    public void onCountdownFinished(StoryCountDownLayout countdownLayout) {
        super.onCountdownFinished(countdownLayout);
        if (m_currentRecordType == StoryPreviewRecordFragment.StoryRecordType.StoryRecordTypeVideo) {
            m_thumbSliderWidget.setEnabled(false);
            m_storyCountdownLayout.setVisibility(View.INVISIBLE);
            m_previewPlayer.setHidesPauseIconOnPause(false);
            startVideoRecording();
        }
    }

    @Override
    public void onVideoProcessingProgress(float percent) {
    }

    /**
     * Marks the overlay as ready for synced playback and leaves record mode, ending the processing
     * state that blocked back presses.
     */
    @Override
    public void onVideoInitialized() {
        hideRecordMode();
        m_playButtonLayout.setVisibility(View.VISIBLE);
        m_processingVideo = false;
        m_dictationVideoReady = true;
    }

    /**
     * In record mode, closes the open segment at the file's current duration before seeking, so
     * that resuming later opens a new segment at the new story time. If nothing has been recorded
     * yet, no segment is closed.
     */
    @Override
    public void onPreviewPlayTimeSelected(double newPlaytimeSeconds) {
        if (m_recordMode && m_currentRecordType == StoryPreviewRecordFragment.StoryRecordType.StoryRecordTypeVideo) {
            if (m_videoVideoSegmentManager != null && m_cameraHelper != null) {

                if (m_cameraHelper.getCurrentRecordingDurationMillis() > 0 && m_videoVideoSegmentManager.getCurrentMediaSegment() != null) {
                    long videoSegmentLength = m_cameraHelper.getCurrentRecordingDurationMillis() - m_videoVideoSegmentManager.getCurrentMediaSegment().mediaStartMillis;
                    m_videoVideoSegmentManager.stopCurrentMediaSegment(videoSegmentLength);
                }
            }
            m_previewPlayer.seekToTime(newPlaytimeSeconds);
        } else {
            super.onPreviewPlayTimeSelected(newPlaytimeSeconds);
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (m_recordMode && m_currentRecordType == StoryPreviewRecordFragment.StoryRecordType.StoryRecordTypeVideo) {
            //map progress 0..100 to a zoom between min 1 and max 4

            m_currentZoom = ((float)progress / 100.0F) * (MAX_RECORD_ZOOM - MIN_RECORD_ZOOM) + MIN_RECORD_ZOOM;

            m_cameraHelper.onZoomUpdated(m_currentZoom, MAX_RECORD_ZOOM);
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {

    }

    /***** END CAMERA HELPER SESSION LISTENER *******/


    private final TextureView.SurfaceTextureListener m_surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        // Opens the camera here when showCameraViewFinder found the texture not yet available.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            Log.i(TAG, "(CAM_DEBUG) onSurfaceTextureAvailable, calling openCamera");
            m_surfaceTextureWidth = width;
            m_surfaceTextureHeight = height;
            m_cameraHelper.openCamera(width, height, getActivity(), m_cameraTextureView, true);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            m_surfaceTextureWidth = width;
            m_surfaceTextureHeight = height;
            // Updates the preview transform so the camera image fits the new texture size.
            m_cameraHelper.configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }

    };
}
