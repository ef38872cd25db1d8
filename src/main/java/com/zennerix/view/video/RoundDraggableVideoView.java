/*
 * Wraps a CircularVideoPlayerLayoutView in a draggable, scalable layout with a pause icon, and
 * adds rotation and a play/pause state on top. m_play records what the caller asked for,
 * m_playStarted whether playback has really begun, and m_playing what the player last reported.
 * loadLocalVideoAtPath starts streaming at once. pause, play and playAtOffset reach the player
 * only after onProgressUpdated sees a position of at least 0.1 s. At that point a pending pause is
 * applied and the listener is told the video is initialized.
 */
package com.zennerix.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.util.ThreadUtil;
import com.zennerix.view.common.ViewDragScaleLayout;

public class RoundDraggableVideoView extends RelativeLayout implements VideoPlayerLayoutView.VideoPlayerListener  {
    private static final String TAG = RoundDraggableVideoView.class.getSimpleName();

    private String m_currentVideoPath;
    private boolean m_play;
    private boolean m_playing;
    private boolean m_paused;
    private boolean m_playStarted;
    private float m_roundVideoRotation;
    private RoundVideoViewListener m_roundVideoViewListener;

    @BindView(R.id.video_player_view)
    CircularVideoPlayerLayoutView m_videoPlayerLayoutView;

    @BindView(R.id.pause_button_image)
    ImageView m_pauseImage;

    @BindView(R.id.view_drag_layout)
    ViewDragScaleLayout m_viewDragLayout;

    public RoundDraggableVideoView(final Context context) {
        this(context, null);

    }

    public RoundDraggableVideoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundDraggableVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.round_draggable_video_view, this, true);
        ButterKnife.bind(this);
        // The inner player is set to take no focus, clicks or tap actions, and this view
        // subscribes to its playback callbacks.
        m_videoPlayerLayoutView.setDictationMediaMode(true);
        m_videoPlayerLayoutView.setFocusable(false);
        m_videoPlayerLayoutView.setFocusableInTouchMode(false);
        m_videoPlayerLayoutView.setClickable(false);
        m_videoPlayerLayoutView.setTapActionEnabled(false);
        m_videoPlayerLayoutView.setVideoPlayerListener(this);
        final int dragHeightPadding = getResources().getDimensionPixelSize(R.dimen.round_video_drag_view_vert_padding);
        m_viewDragLayout.setOutBounds(0, dragHeightPadding);
    }

    public void rotateVideoToDegrees(final float degrees) {
        // Turns the short way from the last target angle. From 350 to 10: delta = (10 - 350 + 360)
        // % 360 = 20, so it animates from -10 to 10. From 10 to 350: delta = 340, so start = 20 +
        // 350 = 370 and it animates from 370 down to 350. The int cast drops fractional degrees
        // from the delta.
        int angleDelta = ((int) ((degrees - m_roundVideoRotation) + 360)) % 360;
        float startingDegrees;
        if(angleDelta < 180) {
            startingDegrees = degrees - angleDelta;
        }
        else {
            startingDegrees = (360 - angleDelta) + degrees;
        }
        // Any running rotation is cleared first. Fill-after holds the end angle once the 400 ms
        // finish, and m_roundVideoRotation stores the target rather than any mid-animation angle.
        m_videoPlayerLayoutView.clearAnimation();
        RotateAnimation rotationAnimation = new RotateAnimation(startingDegrees, degrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotationAnimation.setDuration(400);
        rotationAnimation.setFillAfter(true);
        m_videoPlayerLayoutView.startAnimation(rotationAnimation);
        m_roundVideoRotation = degrees;
    }

    public float getRoundVideoRotation() {
        return m_roundVideoRotation;
    }

    public void setMinMaxScale(final float minScale, final float maxScale) {
        m_viewDragLayout.setMaxMinScale(minScale, maxScale);
    }

    public void updateFrame(final float x, final float y, final float width, final float height) {

    }

    public void setRoundVideoViewListener(final RoundVideoViewListener listener) {
        m_roundVideoViewListener = listener;
    }

    public void setVideoFlipped(final boolean flipped) {
        m_videoPlayerLayoutView.setVideoFlipped(flipped);
    }

    public void loadLocalVideoAtPath(final String videoPath) {
        // A null path is only logged and nothing is loaded.
        if(videoPath == null) {
            Log.e(TAG, "Path must be specified when loading the video at the specified path");
        }
        else {
            // Reloading the same path only rewinds to 0 s. A new path stops any started playback,
            // resets the start flags and streams the file without repeat or fullscreen.
            if (m_currentVideoPath != null && videoPath.equals(m_currentVideoPath)) {
                m_videoPlayerLayoutView.jumpToTime(0f);
            }
            else if (!videoPath.equals(m_currentVideoPath)) {
                if(m_playStarted) {
                    m_videoPlayerLayoutView.stopVideo();
                    m_play = false;
                    m_playStarted = false;
                }
                m_videoPlayerLayoutView.setRepeats(false);
                m_videoPlayerLayoutView.setIsVideoMode(false);
                m_videoPlayerLayoutView.setFullscreen(false);
                m_videoPlayerLayoutView.setDatasourceUrl(videoPath, true);
                m_videoPlayerLayoutView.startStreamingVideoUrl();
                // Progress tracking is needed only to detect the start of playback, and
                // onProgressUpdated turns it off.
                m_videoPlayerLayoutView.startTrackingProgress();
            }
        }
    }

    public void pause() {
        m_paused = true;
        m_play = false;
        // The pause icon shows immediately. Before playback has started only the flags change, and
        // onProgressUpdated applies the pause later.
        m_pauseImage.setVisibility(View.VISIBLE);
        if(m_playStarted) {
            m_videoPlayerLayoutView.pauseStreamingVideo();
        }
    }

    public void playAtOffset(final long playtimeMillis) {
        m_play = true;
        m_paused = false;
        m_pauseImage.setVisibility(View.INVISIBLE);
        if(m_playStarted) {
            // Offsets arrive in milliseconds but jumpToTime takes seconds, so 2500 ms becomes 2.5.
            // Before playback has started the offset is not kept; only m_play takes effect.
            m_videoPlayerLayoutView.jumpToTime(((float)playtimeMillis)/1000f);
            m_videoPlayerLayoutView.resumeStreamingVideo();
        }
    }

    /**
     * Unlike playAtOffset, this leaves the pause icon's visibility unchanged.
     */
    public void play() {
        m_play = true;
        m_paused = false;
        if(m_playStarted) {
            m_videoPlayerLayoutView.resumeStreamingVideo();
        }
    }

    /**
     * Stops the player whatever m_playStarted is, and leaves m_playStarted unchanged.
     */
    public void stop() {
        m_play = false;
        m_paused = true;
        m_videoPlayerLayoutView.stopVideo();
    }

    private void onVideoInitialized() {
        if(m_roundVideoViewListener != null) {
            m_roundVideoViewListener.onVideoInitialized();
        }
    }

    /**
     * Reflects the player's last started or paused callback, not the requested m_play state.
     */
    public boolean isPlaying() {
        return m_playing;
    }
//region VideoPlayerListener
    @Override
    public void onVideoPlayingStarted() {
        m_playing = true;
    }

    @Override
    public void onVideoPlayingLoading() {
    }

    @Override
    public void onVideoPlayingPaused() {
        m_playing = false;
    }

    @Override
    public void onVideoFailed() {
    }

    @Override
    public void onVideoPlayerClicked() {
    }

    @Override
    public void onBufferingPercentageUpdate(int percent) {
    }

    @Override
    public void onNotBuffering() {
    }

    @Override
    public void onPlayerAspectUpdated() {
    }

    @Override
    public void onProgressUpdated(final float playPositionS) {
        // The first position of at least 0.1 s counts as real playback. Tracking stops there, so
        // the block below runs once per load.
        if(playPositionS >= 0.1) {
            m_videoPlayerLayoutView.stopTrackingProgress();
            if(!m_playStarted) {
                // Set before pause so that the pause call actually pauses the player instead of
                // only updating flags. After that, the listener's onVideoInitialized is run
                // through ThreadUtil on the main thread.
                m_playStarted = true;
                if(!m_play) {
                    pause();
                }
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onVideoInitialized();
                    }
                });
            }
        }
    }
//endregion

    public interface RoundVideoViewListener {
        void onVideoInitialized();
    }
}
