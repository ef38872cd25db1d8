/*
 * Shows video in a circle by playing it through ExoPlayer into a nearly transparent
 * PPCircularExoPlayerView and copying frames as bitmaps into a CircularImageView stacked above it.
 * setupViews builds the player and then adds, from bottom to top, the player view, the circular
 * image and a transparent full-size tap view that forwards clicks to onClicked. This class
 * registers as the player view's image listener, so every displayed frame passes through
 * onBitmapUpdated. setVideoFlipped and onBitmapUpdated use the image view, so they need setupViews
 * to have run first.
 */
package com.zennerix.view.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.zennerix.R;
import com.zennerix.view.PPExoPlayerView;

public class CircularVideoPlayerLayoutView extends VideoPlayerLayoutView
                                      implements PPCircularExoPlayerView.PPCustomExoPlayerViewListener {
    @SuppressWarnings("unused")
    private static final String TAG = CircularVideoPlayerLayoutView.class.getSimpleName();

    private float m_diameter;
    private Paint m_paint;
    private boolean m_initialized;

    private CircularImageView m_circularDisplayImageView;

    public CircularVideoPlayerLayoutView(final Context context) {
        super(context, (AttributeSet) null);
        init(context, null);
    }

    public CircularVideoPlayerLayoutView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    public CircularVideoPlayerLayoutView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        // Without attributes, no size is read and neither the hardware layer nor the paint is set
        // up.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularVideoPlayerLayoutView);
        // Reads the first attribute of the CircularVideoPlayerLayoutView styleable as a pixel
        // size, falling back to 50 px when it is unset.
        m_diameter = a.getDimensionPixelSize(0, 50);
        a.recycle();

        setLayerType(LAYER_TYPE_HARDWARE, null);
        m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setVideoFlipped(final boolean flipped) {
        // A horizontal scale of -1 mirrors the circular image around its centre and 1 restores it.
        // Only the displayed copy is mirrored, not the source player view.
        float flipX = flipped ? -1 : 1;
        m_circularDisplayImageView.setScaleX(flipX);
    }

    @Override
    protected void setupViews() {
        // The player is built with adaptive track selection, default buffering and a default
        // bandwidth meter. This layout is then added as its listener so it receives playback
        // events.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        m_simpleExoPlayer = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        m_simpleExoPlayer.addListener(this);

        // The player view fills the layout and is added first, so it sits at the bottom of the
        // stack.
        m_ppExoPlayerView = new PPCircularExoPlayerView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_ppExoPlayerView.setLayoutParams(layoutParams);
        addView(m_ppExoPlayerView);
        m_ppExoPlayerView.setSimpleExoPlayer(m_simpleExoPlayer);
        ((PPCircularExoPlayerView)m_ppExoPlayerView).setImageListener(this);

        // Added after the player view so it draws on top of the nearly transparent source and
        // shows the copied frames.
        m_circularDisplayImageView = new CircularImageView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        m_circularDisplayImageView.setLayoutParams(layoutParams);
        addView(m_circularDisplayImageView);


        // Added last, so it is topmost and receives clicks before the views beneath it.
        m_tapView = new View(getContext());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        m_tapView.setLayoutParams(layoutParams);
        m_tapView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        m_tapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        m_tapView.setClickable(true);
        m_tapView.setFocusable(true);
        addView(m_tapView);
    }

    public PPExoPlayerView getExoPlayerView() {
        return m_ppExoPlayerView;
    }

    @Override
    public void onBitmapUpdated(final Bitmap bitmap) {
        // Runs for each frame the player view passes on, so the circular image always shows the
        // latest copied bitmap.
        m_circularDisplayImageView.setImageBitmap(bitmap);
    }
}
