/*
 * Hosts an ExoPlayer inside a RelativeLayout, together with a player view that renders it and a
 * transparent overlay that turns taps into pause or resume. A caller configures the view (data
 * source, looping, modes, volume, listener) and then calls one of the startStreaming methods.
 * These build a progressive media source, wrap it for looping if asked, and prepare the player.
 * Player callbacks drive the rest: reaching the ready state applies pending segment percentages,
 * scales the video to the view and notifies the listener, while errors trigger a bounded retry. A
 * main-thread loop, rescheduled every 25 ms, keeps playback inside the configured segments and
 * reports progress, and every event leaves through VideoPlayerListener.
 */
package com.zennerix.view.video;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zennerix.R;
import com.zennerix.util.FileUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoCacheDataSourceFactory;
import com.zennerix.util.common.MathUtil;
import com.zennerix.view.PPExoPlayerView;

import java.io.File;
import java.util.Date;

public class VideoPlayerLayoutView extends RelativeLayout implements Player.Listener, VideoRendererEventListener,
        PlayerControlView.VisibilityListener, PPExoPlayerView.PPExoPlayerListener {

    /*
    *
    * Video Track
    *
    * */
    private static final long VIDEO_TRACK_PROGRESS_MILLIS = 25;
    private static final String TAG = "VideoPlayerLayoutView";
    /**
     * Upper bound on the multiplier computed in scaleVideoForDisplay; above it no scale is applied
     * and only a plain portrait aspect ratio is set.
     */
    private static final float MAX_VIDEO_SCALE = 4.f;
    /**
     * Compared with m_playFailureCount after it is incremented: with a value of 2, the first error
     * triggers one re-prepare and the second reports failure.
     */
    private static final int VIDEO_PLAY_ATTEMPTS = 2;
    private static final long VIDEO_PLAYED_CHECK_TIMER = 6000;
    protected SimpleExoPlayer m_simpleExoPlayer;
    protected PPExoPlayerView m_ppExoPlayerView;
    protected View m_tapView;
    private DataSource.Factory m_dataSourceFactory;
    private DefaultHttpDataSourceFactory m_httpDataSourceFactory;
    private VideoCacheDataSourceFactory m_videoCacheDataSourceFactory;
    private String m_mediaFileUrl;
    /**
     * Wall-clock milliseconds of the last segment jump; onVideoTrackStep waits 500 ms after it
     * before it may jump again.
     */
    private long m_lastVideoUpdatedTime;
    private boolean m_hasDatasource;
    /**
     * Segment bounds in seconds, derived from the percentage arrays and the player duration; the
     * start and end arrays are parallel, so the same index pairs one segment.
     */
    private Float[] m_startVideoTimes;
    private Float[] m_endVideoTimes;
    /**
     * Segment bounds as given by the caller, in the range 0 to 100, kept alongside the derived
     * second values.
     */
    private Float[] m_startVideoPercentages;
    private Float[] m_endVideoPercentages;
    private float m_startAtTimeSeconds;
    private float m_scaleSize;
    /**
     * -1 means no volume has been chosen; setVolume stores only values from 0 to 1.
     */
    private float m_volume = -1;
    /**
     * Flag read on every tick of the tracking loop; clearing it ends the chain at its next tick
     * rather than cancelling the queued runnable.
     */
    private boolean m_trackVideoProgress;
    /**
     * While true, internal calls to stopTrackingVideoProgress are ignored, so progress updates
     * requested through startTrackingProgress keep running after segments are cleared or rejected.
     */
    private boolean m_trackSetExternally;
    /**
     * Decides whether a tap resumes or pauses; only resumeStreamingVideo and pauseStreamingVideo
     * change it.
     */
    private boolean m_paused;
    private boolean m_localFile;
    private int m_playFailureCount;
    /**
     * Set at the first STATE_READY and not cleared anywhere in this class, so buffering polling
     * runs only before playback first starts.
     */
    private boolean m_startedPlaying;
    private MediaSource m_mediaSource;
    /**
     * Segments requested before the duration was known; onPlayerStateChanged applies them at
     * STATE_READY, when the percentages can be turned into seconds.
     */
    private Float[] m_pendingStartVideoPercentages;
    private Float[] m_pendingEndVideoPercentages;
    private boolean m_dictationMode;
    private boolean m_repeats = true;
    private boolean m_fullscreen = true;
    private boolean m_videoMode = true;

    /*
    *
    * Listener
    *
    * */
    private VideoPlayerListener m_videoPlayerListener;

    /*
    *
    * Constructors
    *
    * */
    public VideoPlayerLayoutView(Context context) {
        this(context, null, 0);
    }

    public VideoPlayerLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors forward here, so setupViews always runs once, after super, and the
     * player and child views exist before any setter is called.
     */
    public VideoPlayerLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }


    /*
    *
    * Setup Views
    *
    * */
    protected void setupViews() {
        // Track selection and load control
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The adaptive factory goes into the track selector; the selector, load control and
        // bandwidth meter are all handed to the player builder.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();

        //SimpleExoPlayer
        m_simpleExoPlayer = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        // Registering this view as listener is what routes state changes and errors into
        // onPlayerStateChanged and onPlayerError.
        m_simpleExoPlayer.addListener(this);
        if (m_volume >= 0 && m_volume <= 1) {
            m_simpleExoPlayer.setVolume(m_volume);
        }

        // Exo player view
        m_ppExoPlayerView = new PPExoPlayerView(getContext());
        RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_ppExoPlayerView.setLayoutParams(playerParams);
        // The player view is added first and the tap view last, so the overlay sits above it in
        // drawing order and receives the touches.
        addView(m_ppExoPlayerView);
        m_ppExoPlayerView.setSimpleExoPlayer(m_simpleExoPlayer);

        // Adds a passive on-click listener to the view to allow for tapping
        m_tapView = new View(getContext());
        RelativeLayout.LayoutParams tapParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        m_tapView.setLayoutParams(tapParams);
        // A transparent background keeps the video visible through the full-size overlay.
        m_tapView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        m_tapView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        m_tapView.setClickable(true);
        m_tapView.setFocusable(true);
        addView(m_tapView);

    }

    public void setDictationMediaMode (final boolean mode) {
        m_dictationMode = mode;
    }

    /**
     * Enabling makes the overlay visible and re-attaches the click handler; disabling hides it
     * with GONE so touches reach whatever lies beneath.
     */
    public void setTapActionEnabled (final boolean isEnabled) {
        m_tapView.setClickable(isEnabled);
        m_tapView.setFocusable(isEnabled);
        m_tapView.setEnabled(isEnabled);
        if (isEnabled) {
            m_tapView.setVisibility(VISIBLE);
            m_tapView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClicked();
                }
            });
        } else {
            // Disabling also stops the player view from taking clicks or focus; enabling does not
            // restore these two flags.
            m_ppExoPlayerView.setFocusable(false);
            m_ppExoPlayerView.setClickable(false);
            m_tapView.setVisibility(GONE);
            m_tapView.setOnClickListener(null);
        }
    }

    public void setRepeats (final boolean value) {
        m_repeats = value;
    }

    public void setIsVideoMode (final boolean value) {
        m_videoMode = value;
    }


    /*
    *
    * Listener
    *
    * */
    public void setVideoPlayerListener (VideoPlayerListener videoPlayerListener) {
        m_videoPlayerListener = videoPlayerListener;
    }

    public void setFullscreen (final boolean makeFullscreen) {
        m_fullscreen = makeFullscreen;
    }

    /**
     * Decided by rotation metadata alone: 0 or 180 degrees gives true whatever the width and
     * height, and the result is false until a video format is known.
     */
    public boolean isVideoLandscape () {
        if (m_simpleExoPlayer != null && m_simpleExoPlayer.getVideoFormat() != null) {
            int rotation = m_simpleExoPlayer.getVideoFormat().rotationDegrees;
            return (rotation == 0 || rotation == 180);
        }
        return false;
    }

    /**
     * Sets the volume of the video player, applied using {@link SimpleExoPlayer#setVolume(float)}
     *
     * @param volumePercent A value between 0.0 and 1.0 indicating the volume to apply
     */
    public void setVolume(final float volumePercent) {
        // Out-of-range values are only logged; both the stored volume and the player's volume stay
        // unchanged.
        if (volumePercent >= 0 && volumePercent <= 1) {
            m_volume = volumePercent;
            if (m_simpleExoPlayer != null) {
                m_simpleExoPlayer.setVolume(volumePercent);
            }
        } else {
            Log.e(TAG, "setVolume: Invalid value selected:" + volumePercent + ", volume not changed");
        }
    }

    /**
     * Returns the player's duration in milliseconds; there is no null check, relying on setupViews
     * having created the player.
     */
    public long getVideoDurationMillis () {
        return m_simpleExoPlayer.getDuration();
    }

    public Size getVideoMediaSize () {
        Size size = null;
        if (m_simpleExoPlayer != null && m_simpleExoPlayer.getVideoFormat() != null) {
            size = new Size(m_simpleExoPlayer.getVideoFormat().width, m_simpleExoPlayer.getVideoFormat().height);
        }
        return size;
    }

    public int getSurfaceWidth () {
        return m_ppExoPlayerView.getSurfaceTextureWidth();
    }

    public int getSurfaceHeight () {
        return m_ppExoPlayerView.getSurfaceTextureHeight();
    }

    /**
     * Requires getLayoutParams to be non-null, so the view must already carry layout params from
     * its parent; width and height are pixels.
     */
    public void updateVideoPlayerSize (final int width, final int height) {

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Changes the height and width to the specified *pixels*
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        invalidate();

        // Deferred with post so the surface resize and rescaling run on a later turn of the UI
        // thread, after the new params were set; scaleVideoForDisplay reads getWidth and
        // getHeight.
        post(new Runnable() {
            @Override
            public void run() {
                m_ppExoPlayerView.updateSurfaceTextureSize(width, height);
                scaleVideoForDisplay();
            }
        });
    }

    /**
     * Only records the source; nothing loads until a startStreaming method runs, and isLocalFile
     * selects the data source factory in startStreamingVideoUrl.
     */
    public void setDatasourceUrl(final String datasourceUrl, boolean isLocalFile) {
        m_mediaFileUrl = datasourceUrl;
        m_hasDatasource = true;
        m_localFile = isLocalFile;
    }

    /**
     * Resets only this layout's own scale; scale set on the player view by the fullscreen branch
     * of scaleVideoForDisplay is left as it is.
     */
    public void resetScale() {
        m_scaleSize = 1.f;
        setScaleX(m_scaleSize);
        setScaleY(m_scaleSize);
        invalidate();
    }

    /**
     * Needs a video format, which is available once the player reaches STATE_READY; with no format
     * it only logs a warning.
     */
    private void scaleVideoForDisplay() {

        if (m_simpleExoPlayer != null && m_simpleExoPlayer.getVideoFormat() != null) {
            int width = m_simpleExoPlayer.getVideoFormat().width;
            int height = m_simpleExoPlayer.getVideoFormat().height;
            int rotation = m_simpleExoPlayer.getVideoFormat().rotationDegrees;
            int mainWidth = getWidth();
            int mainHeight = getHeight();

            float rotationDegrees = 0;
            boolean rotate = false;
            boolean flipAspect = false;

            // A wide unrotated video (for example 1920x1080 at 0 degrees) or any video tagged 180
            // degrees takes this branch; 1080x1920 at 90 degrees does not.
            if ((width > height && rotation == 0) || rotation == 180) {
                if (m_videoMode || m_dictationMode) {
                    rotate = true;
                }
                rotationDegrees = 90f;
                flipAspect = true;
            }

            if (rotate) {
                // Dictation mode rotates the whole layout and passes 0 to the player view, so the
                // 90 degrees is applied once rather than twice.
                if (m_dictationMode) {
                    setRotation(rotationDegrees);
                    m_ppExoPlayerView.setVideoRotation(0, width, height, mainWidth, mainHeight);
                } else {
                    m_ppExoPlayerView.setVideoRotation(rotationDegrees, width, height, mainWidth, mainHeight);
                }
            }

            // Both values are short side over long side, between 0 and 1; for a 1080x1920 view and
            // a 1280x720 video both equal 0.5625, so false is passed.
            float mainSize = (float) Math.min(mainWidth, mainHeight) / Math.max(mainWidth, mainHeight);
            float videoSize = (float) Math.min(width, height) / Math.max(width, height);

            m_scaleSize = MathUtil.getAspectRatioMultiplier(mainWidth, mainHeight, width, height, mainSize < videoSize);

            // A multiplier of exactly 4 is still applied; anything larger falls through to the
            // unscaled portrait aspect below.
            if (m_scaleSize <= MAX_VIDEO_SCALE) {

                if (m_videoMode) {
                    setScaleX(m_scaleSize);
                    setScaleY(m_scaleSize);

                    // An unrotated video in video mode gets a portrait aspect multiplied by the
                    // scale; 720x1280 at a scale of 1.5 becomes 1080x1920.
                    if (!rotate) {
                        int aspectWidth = (int) (Math.min(width, height) * m_scaleSize);
                        int aspectHeight = (int) (Math.max(width, height) * m_scaleSize);
                        m_ppExoPlayerView.setAspectRatio(aspectWidth, aspectHeight);
                    }
                } else if (m_fullscreen) {
                    int rotationSize = 0;
                    // Display rotation is read only when the context is an Activity; otherwise it
                    // stays 0 and the portrait aspect is used.
                    if (getContext() instanceof Activity) {
                        rotationSize = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();
                    }
                    // Display.getRotation returns 1 and 3 for the 90 and 270 degree rotations, the
                    // landscape orientations, so the long side becomes the width.
                    if (rotationSize == 1 || rotationSize == 3) {
                        m_ppExoPlayerView.setAspectRatio(Math.max(width, height), Math.min(width, height));
                    } else {
                        m_ppExoPlayerView.setAspectRatio(Math.min(width, height), Math.max(width, height));
                    }
                    m_ppExoPlayerView.setScaleX(m_scaleSize);
                    m_ppExoPlayerView.setScaleY(m_scaleSize);
                } else if (flipAspect) {
                    m_ppExoPlayerView.setAspectRatio(Math.max(width, height), Math.min(width, height));
                } else {
                    m_ppExoPlayerView.setAspectRatio(Math.min(width, height), Math.max(width, height));
                }
            } else {
                m_ppExoPlayerView.setAspectRatio(Math.min(width, height), Math.max(width, height));
            }
        } else {
            Log.w(TAG, "scaleVideoForDisplay, exoPlayer is null, returning");
        }
    }

    /**
     * Each index pairs a start and end percentage of the duration; they take effect at once if the
     * duration is known, otherwise at the next STATE_READY.
     */
    public void setStartEndVideoPercentages(final Float[] startVideoTimes, final Float[] endVideoTimes) {
        m_pendingEndVideoPercentages = endVideoTimes;
        m_pendingStartVideoPercentages = startVideoTimes;

        if (m_simpleExoPlayer != null && m_simpleExoPlayer.getDuration() > 0) {
            setInternalStartEndVideoPercentages(m_pendingStartVideoPercentages, m_pendingEndVideoPercentages);
            m_pendingStartVideoPercentages = null;
            m_pendingEndVideoPercentages = null;
        }
    }

    private void setInternalStartEndVideoPercentages (final Float[] startVideoTimes, final Float[] endVideoTimes) {
        int startTimesSize = 0;
        int endTimesSize = 0;

        if (startVideoTimes != null) {
            startTimesSize = startVideoTimes.length;
        }
        if (endVideoTimes != null) {
            endTimesSize = endVideoTimes.length;
        }

        // validate times
        if (startVideoTimes != null && (startTimesSize != endTimesSize)) {
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception("VideoPlayerLayoutView: setStartEndVideoPercentages do not match"));
            stopTrackingVideoProgress();
            return;
        }

        m_startVideoPercentages = startVideoTimes;
        m_endVideoPercentages = endVideoTimes;

        if (m_startVideoPercentages != null && m_endVideoPercentages != null) {
            m_startVideoTimes = new Float[startVideoTimes.length];
            m_endVideoTimes = new Float[endVideoTimes.length];
            // With a 120000 ms duration, 25 percent gives 120000 / 1000 × 0.25 = 30 seconds; the
            // loop runs over the start length, which the check above makes equal to the end
            // length.
            for (int i = 0; i < m_startVideoPercentages.length; i++) {
                m_startVideoTimes[i] = this.m_simpleExoPlayer.getDuration() / 1000f * (m_startVideoPercentages[i] / 100f);
                m_endVideoTimes[i] = this.m_simpleExoPlayer.getDuration() / 1000f * (m_endVideoPercentages[i] / 100f);
            }

            // Setting non-null segments starts the tracking loop; null arrays clear the second
            // values and ask tracking to stop.
            startTrackingVideoProgress();
        } else {
            m_startVideoTimes = null;
            m_endVideoTimes = null;

            stopTrackingVideoProgress();
        }
    }

    /**
     * Seeks the player to the given time in seconds.
     */
    public void jumpToTime(final float startAtTimeSeconds) {
        // The time is kept aside only when the player reports a zero duration; the seek is issued
        // in every case, truncated to milliseconds, so 12.3456 s becomes 12345 ms.
        if (this.m_simpleExoPlayer.getDuration() == 0) {
            m_startAtTimeSeconds = startAtTimeSeconds;
        }
        m_simpleExoPlayer.seekTo((long) (startAtTimeSeconds * 1000.0));
    }

    /**
     * Returns milliseconds as a float, unlike onProgressUpdated, which receives seconds; it
     * returns 0 when there is no player.
     */
    public float getCurrentPosition() {
        if (m_simpleExoPlayer != null) {
            return (float) this.m_simpleExoPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Assumes the segments are sorted by ascending start; playback outside every segment jumps to
     * the next segment's start, or wraps to the first.
     */
    private void onVideoTrackStep(final float currentProgressSeconds) {

        if (m_startVideoTimes == null || m_endVideoTimes == null || m_startVideoTimes.length == 0) {
            return;
        }

        // is it time to update the video?
        Date date = new Date();
        long diff = (date.getTime() - m_lastVideoUpdatedTime);
        // The 500 ms gap lets a seek take effect before the position is judged again, so a stale
        // position cannot cause a second jump.
        if (diff >= 500) { // extra leeway to prevent jumping too many times in a short amount of time

            // find out if we're between alloted times
            boolean insideAlloted = false;
            int index = 0;
            // With starts [10, 30] and ends [20, 40]: at 25 s, index 0 fails the end test and
            // index 1 stops the loop, so it jumps to 30; at 45 s the index reaches 2 and it wraps
            // to 10; at 5 s it jumps to 10.
            while (index < m_startVideoTimes.length && currentProgressSeconds >= m_startVideoTimes[index]) {
                // The end is pulled in by one 25 ms tick, so the jump happens before playback runs
                // past the segment end.
                if (currentProgressSeconds < m_endVideoTimes[index] - (VIDEO_TRACK_PROGRESS_MILLIS / 1000f)) {
                    insideAlloted = true;
                    break;
                }
                index++;
            }

            if (!insideAlloted) {
                m_lastVideoUpdatedTime = new Date().getTime();

                // jump to beginning of next time
                if (index < m_startVideoTimes.length) {
                    jumpToTime(m_startVideoTimes[index]);
                } else {
                    jumpToTime(m_startVideoTimes[0]);
                }
            }
        }
    }

    /**
     * Runs only before the first STATE_READY: while buffering it reports the buffered percentage
     * every 500 ms, and once buffering ends it sends onNotBuffering.
     */
    private void checkBufferingProgress () {
        if (m_simpleExoPlayer == null) {
            return;
        }

        if (!m_startedPlaying && m_simpleExoPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
            if (m_videoPlayerListener != null) {
                m_videoPlayerListener.onBufferingPercentageUpdate(m_simpleExoPlayer.getBufferedPercentage());
            }
            ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    if (m_startedPlaying || m_simpleExoPlayer.getPlaybackState() != Player.STATE_BUFFERING) {
                        if (m_videoPlayerListener != null) {
                            m_videoPlayerListener.onNotBuffering();
                        }
                    } else {
                        checkBufferingProgress();
                    }
                }
            }, 500);
        } else {
            if (m_videoPlayerListener != null) {
                m_videoPlayerListener.onNotBuffering();
            }
        }
    }

    /**
     * Marks tracking as caller-owned so segment changes cannot stop it; stopTrackingProgress
     * clears the mark before stopping.
     */
    public void startTrackingProgress () {
        m_trackSetExternally = true;
        startTrackingVideoProgress();
    }

    public void stopTrackingProgress () {
        m_trackSetExternally = false;
        stopTrackingVideoProgress();
    }

    /**
     * The flag check prevents a second self-rescheduling chain from starting while one is already
     * running.
     */
    private void startTrackingVideoProgress() {
        if (!m_trackVideoProgress) {
            m_trackVideoProgress = true;
            performVideoTrackingStep();
        }
    }

    /**
     * Ignored while tracking was started externally; otherwise the loop ends at its next tick.
     */
    public void stopTrackingVideoProgress() {
        if (!m_trackSetExternally) {
            m_trackVideoProgress = false;
        }
    }

    /**
     * Each tick runs 25 ms after the previous one on the main thread and checks the flag again
     * when it runs, because tracking may have stopped in the meantime.
     */
    private void performVideoTrackingStep() {

        // make sure we should still be tracking progress
        if (!m_trackVideoProgress) {
            return;
        }

        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if (!m_trackVideoProgress) {
                    return;
                }

                // call main function at outside bounds
                float currentProgress = (float) (m_simpleExoPlayer.getCurrentPosition() / 1000.0);
                onVideoTrackStep(currentProgress);

                if (m_videoPlayerListener != null) {
                    m_videoPlayerListener.onProgressUpdated(currentProgress);
                }

                // then re-call
                performVideoTrackingStep();
            }
        }, VIDEO_TRACK_PROGRESS_MILLIS);
    }

    /*
    *
    * Video Streaming
    *
    * */

    public void startStreamingVideoUrl() {
        // Requires setDatasourceUrl to have set the url; the failure count is reset so each new
        // stream gets the full number of retry attempts.
        Log.i(TAG, "startStreamingVideoUrl:" + m_mediaFileUrl);

        // the source of the video resource
        Uri videoURI = Uri.parse(m_mediaFileUrl);

        m_dataSourceFactory = null;
        m_playFailureCount = 0;
        // Local files are read directly; remote urls go through the caching factory, which writes
        // to a cache file newly generated on each call.
        if (m_localFile) {
            m_dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "exoplayer2example"));
        } else {
            // enables a cache for the video
            File file = FileUtil.generateNewCacheVideoFile();
            String filePath = file.getAbsolutePath();
            m_dataSourceFactory = new VideoCacheDataSourceFactory(getContext(), filePath,
                    104857600L,
                    52428800L);
        }

        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(m_dataSourceFactory);
        ProgressiveMediaSource videoSource = factory.createMediaSource(videoURI);
        // m_repeats is read only here, so setRepeats must come before the stream starts;
        // LoopingMediaSource plays the source again after it ends.
        if (m_repeats) {
            m_mediaSource = new LoopingMediaSource(videoSource);
        } else {
            m_mediaSource = videoSource;
        }

        // Prepare the player with the source.
        m_simpleExoPlayer.prepare(m_mediaSource);
        // Playback starts by itself as soon as the player is ready; STATE_READY then triggers
        // scaling and the started callback.
        m_simpleExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Always uses the direct data source and marks the source as local, whatever was passed to
     * setDatasourceUrl.
     */
    public void startStreamingVideoFile () {
        // the source of the video resource
        Uri videoURI = Uri.parse(m_mediaFileUrl);
        m_localFile = true;
        m_playFailureCount = 0;

        m_dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), "exoplayer2example"));
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(m_dataSourceFactory);
        ProgressiveMediaSource videoSource = factory.createMediaSource(videoURI);
        if (m_repeats) {
            m_mediaSource = new LoopingMediaSource(videoSource);
        } else {
            m_mediaSource = videoSource;
        }

        // Prepare the player with the source.
        m_simpleExoPlayer.prepare(m_mediaSource);
        m_simpleExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Unlike pauseStreamingVideo, resuming sends no listener callback; the started callback comes
     * only through STATE_READY.
     */
    public void resumeStreamingVideo() {
        Log.i(TAG, "(VIDEO_PLAYER) Resumed Streaming Video");
        m_paused = false;
        if (m_simpleExoPlayer != null) {
            m_simpleExoPlayer.setPlayWhenReady(true);
        }
    }

    public void pauseStreamingVideo() {
        Log.i(TAG, "(VIDEO_PLAYER) Paused Streaming Video");
        m_paused = true;
        if (m_simpleExoPlayer != null) {
            m_simpleExoPlayer.setPlayWhenReady(false);
        }
        if (m_videoPlayerListener != null) {
            m_videoPlayerListener.onVideoPlayingPaused();
        }
    }

    public boolean hasDatasource () {
        return m_hasDatasource;
    }

    /**
     * Stops the player without changing m_paused, so the next tap still toggles from the last
     * pause or resume.
     */
    public void stopVideo() {
        if (m_simpleExoPlayer != null) {
            m_simpleExoPlayer.stop();
        }
    }

    /**
     * Returns 0 until the player knows the video format.
     */
    public int getVideoWidth() {
        return (m_simpleExoPlayer != null && m_simpleExoPlayer.getVideoFormat() != null) ? m_simpleExoPlayer.getVideoFormat().width : 0;
    }

    public int getVideoHeight() {
        return (m_simpleExoPlayer != null && m_simpleExoPlayer.getVideoFormat() != null) ? m_simpleExoPlayer.getVideoFormat().height : 0;
    }


    /**
     * Toggles playback first and then reports the tap, so the listener sees the already updated
     * pause state.
     */
    protected void onClicked() {
        if (m_paused) {
            resumeStreamingVideo();
        } else {
            pauseStreamingVideo();
        }

        if (m_videoPlayerListener != null) {
            m_videoPlayerListener.onVideoPlayerClicked();
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {

    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs,
                                          long initializationDurationMs) {

    }

    @Override
    public void onVideoInputFormatChanged(Format format) {

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {

    }

    @Override
    public void onRenderedFirstFrame(Object output, long renderTimeMs) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.v(TAG, "onShuffleModeEnabledChanged called");
    }

    @Override
    public void onSeekProcessed() {
        Log.v(TAG, "onSeekProcessed");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        Log.v(TAG, "Listener-onTimelineChanged...");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.v(TAG, "Listener-onTracksChanged...");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.v(TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.v(TAG, "Listener-onPlayerStateChanged..." + playbackState);

        // Buffering always sends onVideoPlayingLoading, but the polling of the buffered percentage
        // starts only before the first successful start.
        if (playbackState == Player.STATE_BUFFERING) {
            Log.i(TAG, "(VIDEO_PLAYER) Video State Buffering");
            if (m_videoPlayerListener != null) {
                m_videoPlayerListener.onVideoPlayingLoading();
            }
            if (!m_startedPlaying) {
                checkBufferingProgress();
            }
        } else if (playbackState == Player.STATE_READY) {

            Log.i(TAG, "(VIDEO_PLAYER) Video State Ready");

            // video has begun playing successfully
            m_startedPlaying = true;
            // Reaching the ready state clears the error count, so a later error again gets one
            // retry.
            m_playFailureCount = 0;

            // initialize pending start/end times
            if (m_pendingStartVideoPercentages != null && m_pendingEndVideoPercentages != null) {
                this.setInternalStartEndVideoPercentages(m_pendingStartVideoPercentages, m_pendingEndVideoPercentages);
                m_pendingStartVideoPercentages = null;
                m_pendingEndVideoPercentages = null;
            }

            // scale the video for display
            scaleVideoForDisplay();

            // notify listeners
            if (m_videoPlayerListener != null) {
                m_videoPlayerListener.onVideoPlayingStarted();
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.v(TAG, "Listener-onRepeatModeChanged...");
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // we have errored, attempt to replay the video if it fails again
        m_playFailureCount++;

        Log.i(TAG, "(VIDEO_PLAYER) Video Error: " + error.getLocalizedMessage());

        if (m_playFailureCount < VIDEO_PLAY_ATTEMPTS) {
            Log.v(TAG, "Listener-onPlayerError...");
            // Stopping before re-preparing with the same m_mediaSource restarts the same source
            // from the beginning.
            m_simpleExoPlayer.stop();
            m_simpleExoPlayer.prepare(m_mediaSource);
            m_simpleExoPlayer.setPlayWhenReady(true);
        } else {
            // failed, stop trying
            if (m_videoPlayerListener != null) {
                m_videoPlayerListener.onVideoFailed();
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.v(TAG, "Listener-onPositionDiscontinuity...");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.v(TAG, "Listener-onPlaybackParametersChanged...");
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Log.v(TAG, "onVideoSizeChanged [ width: " + videoSize.width + " height: " + videoSize.height + "]");
    }

    /**
     * Forwards the player view's aspect callback, which arrives while the player is still loading,
     * to the listener.
     */
    @Override
    public void onExoPlayerAspectSet() {
        // interim state while player is loading
        if (m_videoPlayerListener != null) {
            m_videoPlayerListener.onPlayerAspectUpdated();
        }
    }

    /*
    *
    * Video Listener
    *
    * */
    public interface VideoPlayerListener {
        /**
         * Sent for every STATE_BUFFERING change, including buffering after playback has started.
         */
        void onVideoPlayingLoading();

        void onVideoPlayingStarted();

        void onVideoPlayingPaused();

        void onVideoPlayerClicked();

        /**
         * Receives seconds, about every 25 ms while the tracking loop runs.
         */
        void onProgressUpdated(float currentSeconds);

        /**
         * Receives the player's buffered percentage while buffering before the first start.
         */
        void onBufferingPercentageUpdate(final int endPercent);

        void onNotBuffering();

        void onPlayerAspectUpdated();

        /**
         * Sent once the error count reaches VIDEO_PLAY_ATTEMPTS; no further retry follows.
         */
        void onVideoFailed();
    }

}
