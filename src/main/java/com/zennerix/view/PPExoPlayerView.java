/*
 * Shows ExoPlayer video on a TextureView and keeps the player's output Surface tied to the view's
 * SurfaceTexture. The listener set up at construction records the texture size, and once a texture
 * exists attachVideoSurface wraps it in a new Surface and hands that to the player.
 * setSimpleExoPlayer does the same when the texture is already available, so the player and the
 * texture can arrive in either order. Each new Surface replaces and releases the previous one, and
 * detaching from the window clears the player's surface and releases it. onMeasure sizes the view,
 * optionally locked to an aspect ratio, while updateSurfaceTextureSize and setVideoRotation scale
 * or transform the drawn video.
 */
package com.zennerix.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.common.MathUtil;

public class PPExoPlayerView extends TextureView {
    private static final String TAG = PPExoPlayerView.class.getSimpleName();

    public interface PPExoPlayerListener {
        public void onExoPlayerAspectSet();
    }

    protected SimpleExoPlayer m_simpleExoPlayer;
    protected boolean m_videoPaused;
    /**
     * Last size reported by the texture listener when the texture became available or was resized;
     * zero until then.
     */
    protected int m_surfaceTextureWidth;
    protected int m_surfaceTextureHeight;
    /**
     * Aspect ratio used by onMeasure; a zero in either value means no constraint, which is the
     * starting state and what updateSurfaceTextureSize resets to.
     */
    private int m_ratioWidth = 0;
    private int m_ratioHeight = 0;
    private PPExoPlayerListener m_listener;
    /**
     * Surface currently given to the player, owned by this view and released when
     * attachVideoSurface replaces it or the view leaves the window.
     */
    private Surface m_videoSurface;
    private float m_videoRotation;

    public PPExoPlayerView(final Context a_context) {
        this(a_context, null);
    }

    public PPExoPlayerView(final Context a_context, final AttributeSet a_attrs) {
        this(a_context, a_attrs, 0);
    }

    public PPExoPlayerView(final Context a_context, final AttributeSet a_attrs, final int a_defStyle) {
        super(a_context, a_attrs, a_defStyle);
        // Field initializers, m_surfaceTextureListener among them, have already run once super
        // returns, so init registers a non-null listener.
        init();
    }

    protected void init() {
        m_videoPaused = true;
        setSurfaceTextureListener(m_surfaceTextureListener);
    }

    public void setListener(final PPExoPlayerListener a_listener) {
        m_listener = a_listener;
    }

    /**
     * Each setRectToRect call resets the matrix, so the first rotation only computes the rotated
     * screen bounds; the final transform is the fill onto the fitted video rect followed by a
     * single rotation about the view's center.
     */
    public void setVideoRotation(final float a_videoRotation, final float a_videoWidth, final float a_videoHeight,
                                 final float a_screenWidth, final float a_screenHeight) {
        m_videoRotation = a_videoRotation;
        final Matrix matrix = new Matrix();
        final RectF videoRect = new RectF(0,0, a_videoWidth, a_videoHeight);
        final RectF screenRect = new RectF(0, 0, a_screenWidth, a_screenHeight);
        // We will rotate the rectangles, which swaps their x sides and y sides for 90 or 270,
        // then scale it to fit the screen rect, then rotate back around.
        final RectF workRect = new RectF(screenRect);
        // rotate
        matrix.postRotate(a_videoRotation, workRect.centerX(), workRect.centerY());
        // map rectangles
        matrix.mapRect(screenRect);
        // Example: a 1080x1920 screen rotated 90 degrees about (540,960) has bounds
        // (-420,420)-(1500,1500); a 1920x1080 video fits those exactly, so the view is filled onto
        // that rect and rotated back to cover the screen.
        matrix.setRectToRect(videoRect, screenRect, Matrix.ScaleToFit.CENTER);
        // videoRect now holds the fitted video rect in rotated-screen coordinates.
        matrix.mapRect(videoRect);
        // fit back to screen
        matrix.setRectToRect(workRect, videoRect, Matrix.ScaleToFit.FILL);
        // rotate again
        matrix.postRotate(a_videoRotation, workRect.centerX(), workRect.centerY());
        // transform!
        setTransform(matrix);
    }

    /**
     * Called for every new frame by the texture listener; empty here so subclasses can react to
     * frames.
     */
    protected void onPlayerSurfaceTextureUpdated(final SurfaceTexture a_surfaceTexture) {}

    public int getSurfaceTextureWidth() {
        return m_surfaceTextureWidth;
    }

    public int getSurfaceTextureHeight() {
        return m_surfaceTextureHeight;
    }

    /**
     * Resizes the view to the given pixel size, drops any aspect lock, sizes the texture buffer to
     * match, then scales the view so the media's aspect is kept.
     */
    public void updateSurfaceTextureSize(final int a_width, final int a_height) {
        final ViewGroup.LayoutParams textureViewLayoutParams = getLayoutParams();
        textureViewLayoutParams.width = Math.round(a_width);
        textureViewLayoutParams.height = Math.round(a_height);
        setLayoutParams(textureViewLayoutParams);
        // Clearing the ratio lets onMeasure take the new layout size as is.
        setAspectRatio(0, 0);
        final SurfaceTexture textureSurface = getSurfaceTexture();
        // Without a texture the new layout size and cleared ratio still apply, but buffer sizing
        // and scaling are skipped and the case is reported to Crashlytics.
        if (textureSurface == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("PPExoPlayerView:attachVideoSurface:getSurfaceTexture is null"));
            return;
        }
        textureSurface.setDefaultBufferSize(a_width, a_height);

        // determine if the media file is landscape or portrait
        final boolean isLanscape = isVideoLandscape();
        // Uses the player's format size when one is known, otherwise falls back to the requested
        // size.
        final int width = (m_simpleExoPlayer != null && m_simpleExoPlayer.getVideoFormat() != null) ? m_simpleExoPlayer.getVideoFormat().width : a_width;
        final int height = (m_simpleExoPlayer != null && m_simpleExoPlayer.getVideoFormat() != null) ? m_simpleExoPlayer.getVideoFormat().height : a_height;
        // Landscape media (rotation 0 or 180) passes its longer side as the height argument and
        // portrait media its shorter; a 1920x1080 format at rotation 0 gives 1920 and 1080.
        final int mediaCoordHeight = (isLanscape ? Math.max(width, height) : Math.min(width, height));
        final int mediaCoordWidth = (isLanscape ? Math.min(width, height) : Math.max(width, height));
        final float mediaScale = MathUtil.getAspectRatioMultiplier(a_width, a_height, mediaCoordHeight, mediaCoordWidth, true);
        // a multiplier of 1 or more stretches a single axis to match the media aspect ratio.
        if (mediaScale >= 1.0f) {
            // Only one axis is set in this branch; the other keeps whatever scale it had before.
            if (isLanscape) {
                setScaleY(mediaScale);
            } else {
                setScaleX(mediaScale);
            }
        } else {
            // it is mediaScale<1 means our surface view needs to be larger to fill the view of the surface
            // this may cause the video to be scaled and cut off but it will always fill the view.
            // set both X and Y to keep the aspect ratio intact.
            final float scaleFactor = 1.0f / mediaScale;
            // For example a multiplier of 0.8 scales both axes by 1.25.
            setScaleX(scaleFactor);
            setScaleY(scaleFactor);
        }
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is pointed away from the surface before the release, so it is not left
        // holding a released Surface.
        if (m_videoSurface != null) {
            if (m_simpleExoPlayer != null) {
                m_simpleExoPlayer.setVideoSurface(null);
            }
            m_videoSurface.release();
            m_videoSurface = null;
        }
    }

    public void setSimpleExoPlayer(final SimpleExoPlayer a_simpleExoPlayer) {
        m_simpleExoPlayer = a_simpleExoPlayer;
        // If the texture is not ready yet, onSurfaceTextureAvailable attaches once it is.
        if (isAvailable()) {
            attachVideoSurface();
        }
    }

    /**
     * True only when a format is known and its rotation is 0 or 180; no player, no format, or a
     * rotation of 90 or 270 all give false.
     */
    private boolean isVideoLandscape() {
        boolean isLanscape = false;
        if (m_simpleExoPlayer != null && m_simpleExoPlayer.getVideoFormat() != null) {
            final int rotationDegrees = m_simpleExoPlayer.getVideoFormat().rotationDegrees;
            isLanscape = rotationDegrees == 0 || rotationDegrees == 180;
        }
        return isLanscape;
    }

    protected void attachVideoSurface() {
        if (m_simpleExoPlayer != null && isAvailable()) {
            final SurfaceTexture textureSurface = getSurfaceTexture();
            if (textureSurface == null) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("PPExoPlayerView:attachVideoSurface:getSurfaceTexture is null"));
                return;
            }
            // The buffer follows the view's current pixel size.
            textureSurface.setDefaultBufferSize(getWidth(), getHeight());
            final Surface surface;
            // The previous surface is detached from the player and released before a new one is
            // made, so only one Surface is live at a time.
            if (m_videoSurface != null) {
                m_simpleExoPlayer.setVideoSurface(null);
                m_videoSurface.release();
            }
            surface = new Surface(textureSurface);
            m_videoSurface = surface;
            m_simpleExoPlayer.setVideoSurface(surface);
        } else {
            Log.e(TAG, "attachVideoSurface Failed: m_simpleExoPlayer is null or surface is not available");
        }
    }

    /**
     * Zero in either argument removes the constraint and negatives throw; the relayout goes
     * through ThreadUtil.executeOnMainThread rather than being requested directly.
     */
    public void setAspectRatio(final int a_width, final int a_height) {
        if (a_width < 0 || a_height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        m_ratioWidth = a_width;
        m_ratioHeight = a_height;
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == m_ratioWidth || 0 == m_ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Fits the ratio inside the measured box: with 16:9 in 1080x1920, 1080 is less than
            // 1920*16/9 = 3413, so the view measures 1080 by 1080*9/16 = 607.
            if (width < height * m_ratioWidth / m_ratioHeight) {
                setMeasuredDimension(width, width * m_ratioHeight / m_ratioWidth);
            } else {
                setMeasuredDimension(height * m_ratioWidth / m_ratioHeight, height);
            }
        }
    }

    /**
     * Drives attachment: a new texture attaches the player's surface if a player is already set,
     * and size changes only update the stored dimensions.
     */
    protected final SurfaceTextureListener m_surfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
            m_surfaceTextureWidth = width;
            m_surfaceTextureHeight = height;
            if (m_simpleExoPlayer != null) {
                attachVideoSurface();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, final int width, final int height) {
            m_surfaceTextureWidth = width;
            m_surfaceTextureHeight = height;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself;
            // m_videoSurface is not released here, only on the next attach or on detach.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(final SurfaceTexture surface) {
            onPlayerSurfaceTextureUpdated(surface);
        }
    };

}
