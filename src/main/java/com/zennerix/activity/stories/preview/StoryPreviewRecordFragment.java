/*
 * Adds voice-over recording to the story preview: a countdown starts the audio recorder and the
 * preview player together. Each recorded stretch is logged as a segment that pairs a story time
 * with a position in the audio file. Entering record mode clears earlier recordings, pauses and
 * rewinds the player, and shows a countdown whose finish calls startAudioRecording. Pausing,
 * seeking and reaching the end then pause, close or stop the current segment. During later
 * playback, player start and time updates ask the segment manager to map story time to audio
 * offsets, moving or pausing the shared audio player. Posting queues a dictation request built
 * from the segments.
 */
package com.zennerix.activity.stories.preview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.story.AudioRecording;
import com.zennerix.model.story.DictationProcessingRequest;
import com.zennerix.model.story.StoryMediaRecordSegment;
import com.zennerix.util.FileUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.media.AudioPlayerUtil;
import com.zennerix.util.stories.StoryGenerationUtil;
import com.zennerix.util.stories.StoryMediaSegmentManager;
import com.zennerix.util.stories.VideoVoiceRecorder;
import com.zennerix.util.stories.dictation.AudioDictationProcessingUtil;
import com.zennerix.view.story.StoryCountDownLayout;

import java.io.File;
import java.util.List;

/**
 * Receives onCountdownFinished from the countdown layout; the recorder and segment manager are
 * created in onViewCreated and replaced by clearRecordings, so none of the recording methods may
 * run before the view exists.
 */
public class StoryPreviewRecordFragment extends StoryPreviewFragment implements StoryCountDownLayout.StoryCountDownLayoutListener {

    @BindView(R.id.record_overlay_view)
    RelativeLayout m_recordingImageLayout;
    @BindView(R.id.recording_image_view)
    ImageView m_recordingImageView;

    @BindView(R.id.small_mic_button)
    RelativeLayout m_smallMicButton;

    @BindView(R.id.record_dot_audio_layout)
    View m_audioRecordDotView;

    @BindView(R.id.recording_music_image_view)
    RelativeLayout m_recordingMusicImageView;

    @BindView(R.id.small_music_button)
    RelativeLayout m_smallMusicButton;

    @BindView(R.id.preview_countdown_layout)
    StoryCountDownLayout m_storyCountdownLayout;

    /**
     * Set and cleared only by the two small buttons; hideRecordIcon reads it to decide which small
     * button to bring back.
     */
    protected boolean m_musicMode;
    /**
     * True from a mic click until hideRecordMode; the play, pause, back and seek handlers branch
     * on it.
     */
    protected boolean m_recordMode;
    /**
     * Set when a mic click finds the player running, so the pause that follows rewinds to the
     * start instead of being treated as a recording pause.
     */
    protected boolean m_jumpBackOnPaused;
    /**
     * Set only in onMicRecordButtonClicked and not reset by hideRecordMode, so onPlayerPaused and
     * onCountdownFinished, which test only this field, still act after record mode ends.
     */
    protected StoryRecordType m_currentRecordType;

    protected VideoVoiceRecorder m_videoVoiceRecorder;
    protected StoryMediaSegmentManager m_videoVoiceSegmentManager;

    /**
     * Tracks which side the recording overlay sits on so a swipe toward the side it already
     * occupies does nothing.
     */
    private boolean m_audioPreviewAtLeft;
    /**
     * Guards against starting a second blink loop while one is pending; the loop itself clears it
     * when it ends.
     */
    private boolean m_animatingRecordDot;

    private static final String TAG = "StoryPreviewRecordFragment";

    AudioIconPreviewSwipeGestureListener m_audioIconSwipeListener;
    GestureDetector m_audioIconSwipeGestureDetector;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Created here and recreated by clearRecordings, so a reference kept elsewhere may point
        // at a discarded recorder.
        m_videoVoiceRecorder = new VideoVoiceRecorder(getPPActivity());
        m_videoVoiceSegmentManager = new StoryMediaSegmentManager();

        m_audioPreviewAtLeft = true;

        // set up button visibility based on record type
        m_micButtonLayout.setVisibility(canRecordAudio() ? View.VISIBLE : View.GONE);
        // GONE here removes unavailable buttons from layout, whereas hideRecordMode later uses
        // INVISIBLE.
        m_videoButtonLayout.setVisibility(canRecordVideo() ? View.VISIBLE : View.GONE);

        // For stories that must be told by audio or video, posting stays disabled until
        // stopAudioRecording closes a segment and re-enables it.
        if (requiresRecording()) {
            m_postButton.setEnabled(false);
        }

        m_audioIconSwipeListener = new AudioIconPreviewSwipeGestureListener();
        m_audioIconSwipeGestureDetector = new GestureDetector(getContext(), m_audioIconSwipeListener);

        m_recordingImageLayout.setFocusable(true);
        m_recordingImageLayout.setFocusableInTouchMode(true);
        // Returning true consumes every touch on the overlay so the detector receives the full
        // down-move-up stream it needs to recognise a fling.
        m_recordingImageLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_audioIconSwipeGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The listener is removed before stopping so a countdown cannot reach onCountdownFinished
        // on a detached fragment.
        m_storyCountdownLayout.setListener(null);
        m_storyCountdownLayout.stopCountingDown();

        // Also runs when the fragment leaves; clearRecordings passes !m_storyPosted, so whether
        // files are kept depends on whether the story was posted.
        clearRecordings();
    }

    protected void startPlayerPlaying() {
        // A player left at the end is handed to doJumpBack rather than play, so resuming a
        // recording after the end does not try to play past it.
        if(m_previewPlayer.isPlayerAtEnd()) {
            doJumpBack();
        } else {
            m_previewPlayer.play();
        }
    }

    protected void clearRecordings() {
        // The shared audio player is shut down first so playback of the recording being discarded
        // stops before its recorder is replaced.
        AudioPlayerUtil.sharedInstance().shutdownMediaPlayer();

        if(m_videoVoiceRecorder != null) {
            // The argument is true only while the story is unposted; a fresh recorder replaces the
            // old one so the next mic session starts with no recording.
            m_videoVoiceRecorder.clearRecordings(!m_storyPosted);
            m_videoVoiceRecorder = new VideoVoiceRecorder(getPPActivity());
        }

        if(m_videoVoiceSegmentManager != null) {
             // The manager is emptied and replaced together with the recorder, keeping segments
             // and the audio file they index in step.
             m_videoVoiceSegmentManager.clearMediaSegments();
             m_videoVoiceSegmentManager = new StoryMediaSegmentManager();
        }
    }

    protected void showRecordIcon() {
        // Only applies while recording audio; the small music and mic buttons are hidden so they
        // cannot be switched mid-recording.
        if(m_recordMode && m_currentRecordType == StoryRecordType.StoryRecordTypeAudio) {
            m_audioRecordDotView.setAlpha(1);
            m_audioRecordDotView.setVisibility(View.VISIBLE);

            m_smallMusicButton.setVisibility(View.GONE);
            m_smallMicButton.setVisibility(View.GONE);

            // Without this guard each resume would add another delayed loop, and the dot would
            // blink faster with every pause and resume.
            if(!m_animatingRecordDot) {
                m_animatingRecordDot = true;
                performRecordDotAnimation();
            }
        }
    }

    /**
     * Blinks the record dot: fully shown for 1000 ms, hidden for 500 ms, then it schedules itself
     * again. The loop ends at either step once the fragment is removed or the dot is no longer
     * VISIBLE, and it clears m_animatingRecordDot so showRecordIcon can start a fresh loop.
     */
    private void performRecordDotAnimation() {

        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isAdded() || m_audioRecordDotView.getVisibility() != View.VISIBLE) {
                    m_animatingRecordDot = false;
                    return;
                }
                
                // The second check is needed because hideRecordIcon may make the dot INVISIBLE
                // during either 1000 ms or 500 ms wait.
                m_audioRecordDotView.setAlpha(0);

                ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isAdded() || m_audioRecordDotView.getVisibility() != View.VISIBLE) {
                            m_animatingRecordDot = false;
                            return;
                        }

                        m_audioRecordDotView.setAlpha(1);
                        // Recursion goes through the main-thread delay, so the call stack never
                        // grows; the loop costs one pending Runnable at a time.
                        performRecordDotAnimation();
                    }
                }, 500);
            }
        }, 1000);
    }

    protected void hideRecordIcon() {
        if(m_recordMode && m_currentRecordType == StoryRecordType.StoryRecordTypeAudio) {
            // In music mode the mic button is shown and the music button hidden, so the user can
            // switch back; otherwise the reverse.
            m_smallMusicButton.setVisibility(m_musicMode ? View.INVISIBLE : View.VISIBLE);
            m_smallMicButton.setVisibility(m_musicMode ? View.VISIBLE : View.INVISIBLE);
            m_audioRecordDotView.clearAnimation();
            // Making the dot INVISIBLE is what stops the blink loop at its next check.
            m_audioRecordDotView.setVisibility(View.INVISIBLE);
        }
    }

    private void startAudioRecording() {
        // The first branch handles a paused recorder, the second a fresh start; if the recorder is
        // already recording, nothing happens.
        if(m_videoVoiceRecorder.wasRecordingStarted() && !m_videoVoiceRecorder.isRecording()) {

            StoryMediaRecordSegment currentSegment = m_videoVoiceSegmentManager != null ? m_videoVoiceSegmentManager.getCurrentMediaSegment() : null;

            // when the recording has been stopped and then "resumed"
            if(m_videoVoiceSegmentManager != null && currentSegment == null) {

                // Stays 0 when the player is at the end, because startPlayerPlaying then calls
                // doJumpBack; e.g. a resume at 10 s of story with 6000 ms already recorded gives
                // segment (10000, 6000).
                long storyTime = 0;

                if(!m_previewPlayer.isPlayerAtEnd()) {
                    storyTime = (long)(m_previewPlayer.getCurrentPlaytimeSeconds() * 1000);
                }

                // The segment's media start is the recorder's current length, so the new stretch
                // is indexed where the file will continue.
                long mediaTime = m_videoVoiceRecorder.getCurrentRecordingDuration();
                m_videoVoiceSegmentManager.startNewMediaSegment(storyTime, mediaTime);
            }

            showRecordIcon();

            // Playback starts before the recorder resumes in this branch; the segment was stamped
            // from the player time read beforehand.
            startPlayerPlaying();

            m_videoVoiceRecorder.resumeRecordingAudio();

        } else if(!m_videoVoiceRecorder.wasRecordingStarted()) {
            
            showRecordIcon();

            startPlayerPlaying();

            m_videoVoiceRecorder.startRecordingAudio();

            // A first recording starts at media offset 0; the story time is read after play was
            // called, e.g. 4.25 s becomes 4250 ms.
            m_videoVoiceSegmentManager.startNewMediaSegment((long)(m_previewPlayer.getCurrentPlaytimeSeconds() * 1000), 0);
        }
    }

    private void stopAudioRecording() {

        StoryMediaRecordSegment currentSegment = null;

        if(m_videoVoiceSegmentManager != null) {
            currentSegment = m_videoVoiceSegmentManager.getCurrentMediaSegment();
        }
        
        if(currentSegment != null) {
            // Segment length is total recorded length minus where the segment began in the file:
            // 9500 − 6000 gives a 3500 ms segment.
            long currentDuration = m_videoVoiceRecorder.getCurrentRecordingDuration();
            currentDuration-= currentSegment.mediaStartMillis;

            m_videoVoiceSegmentManager.stopCurrentMediaSegment(currentDuration);
            m_videoVoiceSegmentManager.printSegmentList();

            // Post becomes enabled only after a segment was closed here; segments closed by
            // seeking do not enable it.
            m_postButton.setEnabled(true);
        }

        // The preview is muted after recording, so later playback relies on the recorded
        // voice-over for sound.
        m_previewPlayer.setMuted(true);

        m_videoVoiceRecorder.stopRecordingAudio();

        // hideRecordMode also stops the recorder if still recording; the explicit stop above has
        // already run by then.
        hideRecordMode();
    }

    protected void gotoStartForCountdown() {
        // The thumb is moved at once for feedback, while the player seek is delayed 400 ms after
        // the pause.
        m_thumbSliderWidget.slideToOffsetX(0);

        m_previewPlayer.pause();

        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be gone by then; onDetach has already stopped the player.
                if (isDetached() || (getContext() == null)) {
                    return;
                }
                m_previewPlayer.seekToTime(0.0);
            }
        },400);
    }

    @Override
    protected void playerStartedPlayingAtOffset(final long offset) {

        // Voice-over playback only happens outside record mode; while recording, the recorder, not
        // the player, owns the audio.
        if(!m_recordMode && m_videoVoiceRecorder != null) {
            AudioRecording recording = m_videoVoiceRecorder.getAudioRecording();

            if(recording != null) {
                // The story offset is narrowed to int for the lookup, and the media offset is
                // narrowed again for playback.
                long time = m_videoVoiceSegmentManager.getMediaOffsetForStoryTime((int)offset);
                // Telling the manager where playback started updates the current and next segment
                // times that checkSegmentUpdateForPlaybackTime compares against.
                m_videoVoiceSegmentManager.storyStartedPlayingAtTime(offset);

                AudioPlayerUtil.sharedInstance().playAudioFileAtOffset(getContext(), recording.m_audioFilePath, (int)time, false);
            }
        }
    }

    protected boolean canRecordVideo() {
        // An empty or null story type allows both kinds; "video" allows only video.
        return TextUtils.isEmpty(m_tellStoryType) || m_tellStoryType.equals("video");
    }

    protected boolean canRecordAudio() {
        // An empty or null story type allows both kinds; "audio" allows only audio.
        return TextUtils.isEmpty(m_tellStoryType) || m_tellStoryType.equals("audio");
    }

    protected boolean requiresRecording() {
        // Unlike the two checks above, an empty type returns false here, so free-form stories can
        // be posted without a recording.
        return !TextUtils.isEmpty(m_tellStoryType)
                && (m_tellStoryType.equals("audio") || m_tellStoryType.equals("video"));
    }

    protected void hideRecordMode() {
        // The slider is unlocked first because it was disabled for the whole recording session.
        m_thumbSliderWidget.setEnabled(true);

        // Must run while m_recordMode is still true, since hideRecordIcon does nothing once it is
        // false.
        hideRecordIcon();

        if(m_videoVoiceRecorder.isRecording()) {
            m_videoVoiceRecorder.stopRecordingAudio();
        }

        m_recordMode = false;

        m_recordingImageLayout.setVisibility(View.GONE);

        // INVISIBLE keeps the buttons' space in the layout, unlike the GONE used in onViewCreated.
        m_micButtonLayout.setVisibility(canRecordAudio() ? View.VISIBLE : View.INVISIBLE);
        m_videoButtonLayout.setVisibility(canRecordVideo() ? View.VISIBLE : View.INVISIBLE);

        // A countdown still showing is cancelled and the play button restored, so leaving record
        // mode mid-countdown never starts recording.
        if(m_storyCountdownLayout != null && m_storyCountdownLayout.getVisibility() == View.VISIBLE) {
            m_storyCountdownLayout.stopCountingDown();
            m_previewPlayer.setHidesPauseIconOnPause(false);
            m_storyCountdownLayout.setVisibility(View.INVISIBLE);
            m_playButtonLayout.setVisibility(View.VISIBLE);
            m_pauseButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void startMicRecordingCountdown() {
        // Set before the context check, so it stays true even if the method returns early.
        m_previewPlayer.setHidesPauseIconOnPause(true);

        Context context = getContext();

        if(context == null) {
            return;
        }

        m_storyCountdownLayout.setListener(this);
        m_storyCountdownLayout.setColor(ContextCompat.getColor(context, R.color.story_orange));
        m_storyCountdownLayout.setVisibility(View.VISIBLE);
        // The pause button is shown so the user can cancel the countdown through
        // onPauseButtonClicked.
        m_storyCountdownLayout.startCountDown();
        m_playButtonLayout.setVisibility(View.INVISIBLE);
        m_pauseButtonLayout.setVisibility(View.VISIBLE);
    }

    protected void startVideoRecordingCountdown() {
        // Identical to the mic countdown except for the colour.
        m_previewPlayer.setHidesPauseIconOnPause(true);

        Context context = getContext();

        if(context == null) {
            return;
        }

        m_storyCountdownLayout.setListener(this);
        m_storyCountdownLayout.setColor(ContextCompat.getColor(context, R.color.story_video_count_down_color));
        m_storyCountdownLayout.setVisibility(View.VISIBLE);
        m_storyCountdownLayout.startCountDown();
        m_playButtonLayout.setVisibility(View.INVISIBLE);
        m_pauseButtonLayout.setVisibility(View.VISIBLE);
    }

    protected void checkSegmentUpdateForPlaybackTime(final double playtime) {

        if(m_videoVoiceSegmentManager == null) {
            return;
        }

        // Both times are treated as absent when negative; only values of 0 or more trigger an
        // action.
        long nextSegmentTime = m_videoVoiceSegmentManager.getNextSegmentStartTime();
        long currentSegmentEndTime = m_videoVoiceSegmentManager.getCurrentSegmentEndTime();
        // Player time is in seconds and segments in milliseconds: 2.5 s becomes 2500 ms.
        long playbackMillis = (long)(playtime * 1000);

        // Passing the next segment's start takes priority: e.g. at 2500 ms with a next start of
        // 2000 ms, the audio jumps to that segment's media offset.
        if(nextSegmentTime >= 0 && playbackMillis > nextSegmentTime) {
            long audioTime = m_videoVoiceSegmentManager.getMediaOffsetForStoryTime((int)playbackMillis);

            m_videoVoiceSegmentManager.storyStartedPlayingAtTime(playbackMillis);

            AudioRecording recording = m_videoVoiceRecorder.getAudioRecording();

            if(recording != null) {
                AudioPlayerUtil.sharedInstance().playAudioFileAtOffset(getContext(), recording.m_audioFilePath, (int)audioTime, false);
            }

        } else if(currentSegmentEndTime >= 0 && playbackMillis > currentSegmentEndTime) {

            m_videoVoiceSegmentManager.storyStartedPlayingAtTime(playbackMillis);
            AudioPlayerUtil.sharedInstance().pause();
        }
    }

    private void slideAudioViewToSide(final boolean rightSide) {
        if(rightSide) {
            // setFillAfter keeps the view drawn at the animation's end until onAnimationEnd moves
            // it there through layout rules, avoiding a jump back to the old place.
            Animation movement = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_right_end);
            movement.setFillAfter(true);
            movement.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation is cleared before changing rules, so the view is not offset
                    // twice by the kept animation and the new alignment.
                    m_recordingImageLayout.clearAnimation();
                    RelativeLayout.LayoutParams audioParams = (RelativeLayout.LayoutParams)m_recordingImageLayout.getLayoutParams();
                    audioParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
                    audioParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                    m_recordingImageLayout.setLayoutParams(audioParams);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            m_recordingImageLayout.startAnimation(movement);
        } else {

            Animation movement = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_left_end);
            movement.setFillAfter(true);
            movement.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Same as the right-hand case, with START and END swapped.
                    m_recordingImageLayout.clearAnimation();
                    RelativeLayout.LayoutParams audioParams = (RelativeLayout.LayoutParams)m_recordingImageLayout.getLayoutParams();
                    audioParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                    audioParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    m_recordingImageLayout.setLayoutParams(audioParams);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            m_recordingImageLayout.startAnimation(movement);
        }
    }

    protected void recordAudioPreviewSwipped(final boolean right) {
        // Acts only when the swipe points away from the overlay's current side; the thumb slider's
        // scroll direction is flipped to match.
        if(m_audioPreviewAtLeft && right) {
            m_audioPreviewAtLeft = false;
            slideAudioViewToSide(true);
            switchThumbSliderScrollDirection(true);
        } else if(!m_audioPreviewAtLeft && !right) {
            m_audioPreviewAtLeft = true;
            slideAudioViewToSide(false);
            switchThumbSliderScrollDirection(false);
        }
    }

    @Override
    public void onPostClicked(final View view) {
        super.onPostClicked(view);

        // we will send dictation request
        List<StoryMediaRecordSegment> segments = m_videoVoiceSegmentManager.getMediaSegments();

        // A dictation request is queued only when at least one segment was recorded and a recording
        // exists, and it writes to a new m4a file.
        if(segments != null && segments.size() > 0 && m_videoVoiceRecorder.getAudioRecording() != null) {
            // Marks that dictation was requested; the request carries the segment list, the source
            // audio path and a fresh m4a destination.
            m_dictationProcessRequested = true;
            File fileDestination = FileUtil.generateNewStoryDictationFile("m4a");
            // Passes whether story generation had completed at the moment of posting.
            AudioDictationProcessingUtil.sharedInstance().addDictationProcessRequest(
                    DictationProcessingRequest.DictationProcessingRequestType.DictationProcessingRequestTypeAudio,
                    segments, m_videoVoiceRecorder.getAudioRecording().m_audioFilePath, m_localStoryId,
                    getStoryOwnerId(), fileDestination.getAbsolutePath(), m_tellStoryId,
                    StoryGenerationUtil.sharedInstance().isStoryGenerationComplete());
        }
    }

    // Click play from pause button for audio recording
    @Override
    @OnClick(R.id.preview_play_button)
    public void onPlayButtonClicked(final View view) {

        // In record mode, play restarts the countdown, and its finish resumes the paused recording
        // through startAudioRecording.
        if (m_recordMode) {
            startMicRecordingCountdown();
        } else {
            super.onPlayButtonClicked(view);
        }
    }

    @Override
    public void onMicRecordButtonClicked(final View view) {
        // Returns before any state changes, so a denied permission leaves the preview as it was.
        if(!m_videoVoiceRecorder.checkPermissions()) {
            return;
        }

        // Each mic session discards the previous recording and segments rather than appending to
        // them.
        clearRecordings();

        m_thumbSliderWidget.setEnabled(false);

        m_recordMode = true;
        m_currentRecordType = StoryRecordType.StoryRecordTypeAudio;

        m_recordingImageLayout.setVisibility(View.VISIBLE);

        m_recordingImageView.setImageResource(R.drawable.preview_mic_round_icon);
        m_micButtonLayout.setVisibility(View.INVISIBLE);
        m_videoButtonLayout.setVisibility(View.INVISIBLE);

        // A paused player is rewound now; a running one is paused first and rewound from
        // onPlayerPaused through m_jumpBackOnPaused.
        if(m_previewPlayer.isPaused()) {
            gotoStartForCountdown();
        } else {
            m_jumpBackOnPaused = true;
            m_previewPlayer.pause();
        }

        startMicRecordingCountdown();
    }

    @Override
    public boolean handleBackPress() {
        // Back closes record mode and is consumed; otherwise the caller handles it.
        if(m_recordMode) {
            hideRecordMode();
            return true;
        }

        return false;
    }

    @OnClick({R.id.preview_pause_button})
    @Override
    public void onPauseButtonClicked(final View view) {
        super.onPauseButtonClicked(view);

        if (m_recordMode) {
            // A running countdown is cancelled and the play button restored; a running recording
            // is paused instead, keeping the current segment open.
            if(m_storyCountdownLayout != null && m_storyCountdownLayout.isCountingDown()) {
                m_previewPlayer.setHidesPauseIconOnPause(false);
                m_storyCountdownLayout.stopCountingDown();
                m_storyCountdownLayout.setVisibility(View.INVISIBLE);
                m_playButtonLayout.setVisibility(View.VISIBLE);
                m_pauseButtonLayout.setVisibility(View.INVISIBLE);
            } else if(m_videoVoiceRecorder.isRecording()) {
                hideRecordIcon();
                // Pausing keeps the recorder started, so the next startAudioRecording takes its
                // resume branch.
                m_videoVoiceRecorder.pauseRecordingAudio();
            }
        }
    }

    @OnClick(R.id.small_music_button)
    public void onSmallMusicButtonClicked(final View view) {
        // Only swaps the visible icons and sets m_musicMode; recording itself is unchanged.
        m_musicMode = true;

        m_smallMicButton.setVisibility(View.VISIBLE);
        m_smallMusicButton.setVisibility(View.INVISIBLE);

        m_recordingImageView.setVisibility(View.INVISIBLE);
        m_recordingMusicImageView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.small_mic_button)
    public void onSmallMicButtonClicked(final View view) {
        // The reverse of onSmallMusicButtonClicked.
        m_musicMode = false;

        m_smallMicButton.setVisibility(View.INVISIBLE);
        m_smallMusicButton.setVisibility(View.VISIBLE);

        m_recordingImageView.setVisibility(View.VISIBLE);
        m_recordingMusicImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlayerTimeUpdated(final double playtime) {
        if(m_thumbSliderWidget != null) {
            m_thumbSliderWidget.updateCurrentPlaytimeSeconds(playtime);
        }

        // Runs on every update, in record mode too, so the voice-over follows the segment
        // boundaries during playback.
        checkSegmentUpdateForPlaybackTime(playtime);
    }

    @Override
    public void onPreviewPlayTimeSelected(double playtime) {
        // Only audio recording mode overrides the seek; other modes use the inherited behaviour.
        if(!m_recordMode || m_currentRecordType != StoryRecordType.StoryRecordTypeAudio) {
            super.onPreviewPlayTimeSelected(playtime);
        } else {
            if(m_videoVoiceSegmentManager != null && m_videoVoiceRecorder != null && m_videoVoiceRecorder.wasRecordingStarted()) {
                StoryMediaRecordSegment currentSegment = m_videoVoiceSegmentManager.getCurrentMediaSegment();

                // Closing the segment on seek makes the next resume open a new one at the new
                // story time, since startAudioRecording looks for a null current segment.
                if(currentSegment != null) {
                    long currentDuration = m_videoVoiceRecorder.getCurrentRecordingDuration();
                    currentDuration -= currentSegment.mediaStartMillis;

                    m_videoVoiceSegmentManager.stopCurrentMediaSegment(currentDuration);
                }
            }

            m_previewPlayer.seekToTime(playtime);
        }
    }

    @Override
    public void onPreviewSliderBeingDragged() {
        // Adds nothing to the inherited behaviour.
        super.onPreviewSliderBeingDragged();
    }

    @Override
    public void onPreviewSliderFinishedDrag() {
        super.onPreviewSliderFinishedDrag();
    }

    @Override
    public void onPlayerPaused() {
        super.onPlayerPaused();

        // Tests only the record type, which stays set after a first mic session.
        if(m_currentRecordType == StoryRecordType.StoryRecordTypeAudio) {
            m_thumbSliderWidget.setEnabled(true);

            AudioPlayerUtil.sharedInstance().pause();

            // A pause requested by onMicRecordButtonClicked only rewinds; no recording is stopped.
            if(m_jumpBackOnPaused) {
                m_jumpBackOnPaused = false;
                gotoStartForCountdown();
            } else {
                // Reaching the end of the story ends the recording and leaves record mode.
                if(m_previewPlayer.isPlayerAtEnd()) {
                    stopAudioRecording();
                }
            }

        }
    }

    @Override
    public void onPlayerPlaying() {
        // Adds nothing to the inherited behaviour.
        super.onPlayerPlaying();
    }

    @Override
    public void onCountdownFinished(final StoryCountDownLayout layout) {

        // we tell the recording audio to begin listening
        if(m_currentRecordType == StoryRecordType.StoryRecordTypeAudio) {
            // The slider stays locked while recording so the story time cannot drift from the
            // segment's recorded start.
            m_thumbSliderWidget.setEnabled(false);
            m_storyCountdownLayout.setVisibility(View.INVISIBLE);
            m_previewPlayer.setHidesPauseIconOnPause(false);
            startAudioRecording();
        }
    }

    /**
     * Only fling is acted on; the other callbacks return false or do nothing.
     */
    private class AudioIconPreviewSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Any non-positive horizontal velocity, including 0, counts as a left swipe.
            if(velocityX > 0) {
                // right
                // we want to move to the right
                recordAudioPreviewSwipped(true);
            } else {
                recordAudioPreviewSwipped(false);
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onContextClick(MotionEvent e) {
            return false;
        }
    }

    /**
     * The kind of recording in progress; every check in this class compares only against the audio
     * value.
     */
    public enum StoryRecordType {
        StoryRecordTypeAudio,
        StoryRecordTypeVideo
    }
}
