/*
 * A PPExoPlayerView that keeps its own output almost invisible and hands each new frame, as a
 * Bitmap, to a listener. Its init replaces the base setup: it marks the video as paused, sets
 * alpha to 0.001 and installs the inherited surface texture listener. On each texture update,
 * onPlayerSurfaceTextureUpdated copies the current frame with getBitmap and passes it to the
 * registered listener.
 */
package com.zennerix.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;

import com.zennerix.view.PPExoPlayerView;

public class PPCircularExoPlayerView extends PPExoPlayerView {
    @SuppressWarnings("unused")
    private static final String TAG = PPCircularExoPlayerView.class.getSimpleName();

    private float m_diameter;
    private Paint m_paint;
    private boolean m_initialized;

    private PPCustomExoPlayerViewListener m_imageListener;

    public PPCircularExoPlayerView(final Context context) {
        super(context, null);
    }

    public PPCircularExoPlayerView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public PPCircularExoPlayerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        m_videoPaused = true;
        // Alpha 0.001 keeps the view in the hierarchy while visually hiding it, so only the copied
        // frames are seen elsewhere.
        setAlpha(0.001f);
        setSurfaceTextureListener(m_surfaceTextureListener);
    }

    public void setImageListener(final PPCustomExoPlayerViewListener imageListener) {
        m_imageListener = imageListener;
    }

    @Override
    protected void onPlayerSurfaceTextureUpdated(final SurfaceTexture surface) {
        // A new Bitmap is taken on every update even without a listener. When none is set, the
        // frame is dropped.
        Bitmap bitmap = getBitmap();
        if(m_imageListener != null) {
            m_imageListener.onBitmapUpdated(bitmap);
        }
    }

    public interface PPCustomExoPlayerViewListener {
        void onBitmapUpdated(final Bitmap bitmap);
    }
}
