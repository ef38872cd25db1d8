/*
 * Shows a loading layout while an image is fetched and then a zoomable image, acting as its own
 * Picasso target. onPrepareLoad shows the loading layout; onBitmapLoaded rotates landscape bitmaps
 * by 90 degrees, records their size, computes fill and fit scales through scaleToFullIfNeeded and
 * swaps the layouts; onBitmapFailed shows the error drawable. Sources added with queue are loaded
 * one after another by startQueue, each replacing the previous image, and OnBitmapLoadedListener
 * hears only when the last has arrived. The child views are bound in onFinishInflate, so the view
 * must come from an XML layout before any method touching them is used.
 */
package com.zennerix.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ortiz.touch.TouchImageView;
import com.zennerix.R;
import com.zennerix.util.ViewUtil;
import com.zennerix.util.common.MathUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this view to download and display an image.
 *
 */

public class LoadingImageView extends FrameLayout implements Target, TouchImageView.TouchImageViewListener {

    private OnBitmapLoadedListener m_onBitmapLoadedListener;

    public interface OnBitmapLoadedListener {
        void onBitmapLoaded();
    }

    /**
     * Exclusive upper bound for the multiplier scaleToFullIfNeeded will apply; larger multipliers
     * leave the image's scale untouched.
     */
    private static final float MAX_INITIAL_SCALE_FACTOR = 2.0f;
    @BindView(R.id.loading_layout) ViewGroup m_loadingLayout;
    @BindView(R.id.loaded_layout) ViewGroup m_loadedLayout;
    @BindView(R.id.image) TouchImageView m_image;

    private boolean m_showLoadingSpinner;
    private boolean m_aspectTallerThanScreen;
    private boolean m_scaleToFull;
    private boolean m_fitForCrop;
    /**
     * Multiplier last applied to the image view's scaleX/scaleY; it keeps its prior value when
     * scaleToFullIfNeeded declines to apply one.
     */
    private float m_initialScale;
    private float m_fillScale;
    private float m_fitScale;
    /**
     * Dimensions after any rotation in onBitmapLoaded; they are 0 until a bitmap loads, which
     * scaleToFullIfNeeded uses to skip work.
     */
    private int m_bitmapWidth;
    private int m_bitmapHeight;
    /**
     * Pending image sources. The list is either null or non-empty, because queue creates it only
     * to add to it and startQueue nulls it once it is emptied.
     */
    private List<String> m_photosQueue;
    private int m_bitmapRotation;
    boolean m_rotateForOrientation = true;
    private LoadingImageViewListener m_listener;

    public LoadingImageView(final Context context) {
        this(context, null);
    }

    public LoadingImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBitmapLoadedListener(final OnBitmapLoadedListener p_onBitmapLoadedListener) {
        m_onBitmapLoadedListener = p_onBitmapLoadedListener;
    }

    public void setShowLoadingSpinner(final boolean showLoadingSpinner) {
        m_showLoadingSpinner = showLoadingSpinner;
        // Whatever value is passed, a visible loading layout is made INVISIBLE, which keeps its
        // space in the frame, unlike GONE.
        if (m_loadingLayout.getVisibility() == View.VISIBLE) {
            m_loadingLayout.setVisibility(INVISIBLE);
        }
    }

    void scaleToFullIfNeeded() {
        // Does nothing until scale-to-full is enabled and a bitmap has been measured. Both
        // setScaleToFull and onBitmapLoaded call it, so the two can happen in either order.
        if (m_scaleToFull && m_bitmapWidth > 0) {

            int screenWidth = getWidth();
            int screenHeight = getHeight();
            // Before layout the view reports 0x0, so the screen size is used in place of the view
            // size.
            if (screenWidth == 0 && screenHeight == 0) {
                screenWidth = ViewUtil.getScreenWidth(getContext() instanceof Activity ? (Activity) getContext() : null);
                screenHeight = ViewUtil.getScreenHeight(getContext() instanceof Activity ? (Activity) getContext() : null);
            }

            int bitmapWidth = m_bitmapWidth;
            int bitmapHeight = m_bitmapHeight;

            // MathUtil computes both values from the same sizes. The last argument is the negation
            // of m_aspectTallerThanScreen, which onBitmapLoaded must set first.
            m_fillScale = MathUtil.getAspectRatioMultiplier(screenWidth, screenHeight, bitmapWidth, bitmapHeight, !m_aspectTallerThanScreen);
            m_fitScale = MathUtil.getFitAspectRatioMultiplier(screenWidth, screenHeight, bitmapWidth, bitmapHeight, !m_aspectTallerThanScreen);

            float scaleMultiplier = m_fillScale;
            // A fill scale between 0 and 1 is inverted. For example, 0.8 becomes 1.25 and is
            // applied, while 0.5 becomes 2.0, which is not below MAX_INITIAL_SCALE_FACTOR, so
            // scale, minimum zoom and crop fit are left untouched.
            if (scaleMultiplier > 0 && scaleMultiplier < 1.0f) {
                scaleMultiplier = 1.0f / m_fillScale;
            }
            if (scaleMultiplier < MAX_INITIAL_SCALE_FACTOR) {
                m_initialScale = scaleMultiplier;
                // The multiplier goes on the view's own scale transform, separate from
                // TouchImageView's zoom, whose minimum becomes the fit scale.
                m_image.setScaleX(scaleMultiplier);
                m_image.setScaleY(scaleMultiplier);
                m_image.setMinZoom(m_fitScale);
                // With fit-for-crop set, the zoom jumps to the fit scale and the listener is told,
                // as it would be for a user gesture.
                if (m_fitForCrop) {
                    m_image.setZoom(m_fitScale);
                    if (m_listener != null) {
                        m_listener.onImageScaled(m_fitScale);
                    }
                }
            }
        }
    }

    public float getFillScale() {
        return m_fillScale;
    }

    public float getFitScale() {
        return m_fitScale;
    }

    public boolean isAspectTallerThanScreen() {
        return m_aspectTallerThanScreen;
    }

    public float getInitialBitmapScale() {
        return m_initialScale;
    }

    public float getCurrentScale() {
        return m_image.getCurrentZoom();
    }

    public PointF getCurrentOffset() {
        return m_image.getScrollPosition();
    }

    public SizeF getBitmapSize() {
        return new SizeF(m_bitmapWidth, m_bitmapHeight);
    }

    public SizeF getViewSize() {
        return new SizeF(getWidth(), getHeight());
    }

    public void setListener(final LoadingImageViewListener p_listener) {
        m_listener = p_listener;
    }

    /**
     * Multiplies the scale that fits the bitmap inside the image view by the initial view scale.
     * Example: a 1080x1920 view and a 2160x3000 bitmap give 0.5 and 0.64, the smaller is 0.5, and
     * with an initial scale of 1.25 the result is 0.625.
     */
    public float getAbsoluteBitmapScale() {
        final float touchImageViewWidth = m_image.getWidth();
        final float touchImageViewHeight = m_image.getHeight();

        // Scale at which the bitmap fits inside the image view.
        float scaleX = touchImageViewWidth / m_bitmapWidth;
        float scaleY = touchImageViewHeight / m_bitmapHeight;
        return Math.min(scaleX, scaleY) * m_initialScale;
    }

    public void setCurrentZoom(final TouchImageView.ZoomVariables zoomVariables) {
        m_image.setZoomVariables(zoomVariables);
    }

    public TouchImageView.ZoomVariables getCurrentZoomVariables() {
        return m_image.getZoomVariables();
    }

    public void setCurrentScroll(final float x, final float y) {
        m_image.setScrollPosition(x, y);
    }

    public void setScaleToFull(final boolean p_scaleToFull) {
        m_scaleToFull = p_scaleToFull;
        // Applies at once if a bitmap is already measured; otherwise the next onBitmapLoaded
        // applies it.
        scaleToFullIfNeeded();
    }

    public void setFitForCrop(final boolean p_fitForCrop) {
        // Only stored; it takes effect on the next scaleToFullIfNeeded, so set it before
        // setScaleToFull or before the load.
        m_fitForCrop = p_fitForCrop;
    }

    public float getMinimumImageScale() {
        return m_image.getMinZoom();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the three @BindView fields, which are null until this runs.
        ButterKnife.bind(this);
    }

    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {

        Bitmap finalBitmap = bitmap;
        // A null bitmap is ignored, leaving the layouts and stored sizes as they were.
        if (finalBitmap == null) {
            return;
        }

        // Reset first so a portrait image loaded after a landscape one reports 0.
        m_bitmapRotation = 0;
        // Only strictly wider bitmaps rotate; a square one does not. A 4000x3000 bitmap becomes a
        // new 3000x4000 bitmap, and the sizes recorded below are the rotated ones.
        if (m_rotateForOrientation && finalBitmap.getWidth() > finalBitmap.getHeight()) {
            Matrix matrix = new Matrix();
            m_bitmapRotation = 90;
            matrix.postRotate(m_bitmapRotation);

            finalBitmap = Bitmap.createBitmap(finalBitmap, 0, 0, finalBitmap.getWidth(), finalBitmap.getHeight(),
                    matrix, true);
        }

        m_bitmapWidth = finalBitmap.getWidth();
        m_bitmapHeight = finalBitmap.getHeight();

        m_loadedLayout.setVisibility(View.VISIBLE);
        m_image.setImageBitmap(finalBitmap);
        // Registering as the listener routes zoom gestures to onTouchImageViewScaled and on to
        // m_listener.
        m_image.setListener(this);
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        if (screenWidth == 0 && screenHeight == 0) {
            screenWidth = ViewUtil.getScreenWidth(getContext() instanceof Activity ? (Activity) getContext() : null);
            screenHeight = ViewUtil.getScreenHeight(getContext() instanceof Activity ? (Activity) getContext() : null);
        }

        // Must be computed before scaleToFullIfNeeded, which reads it.
        m_aspectTallerThanScreen = MathUtil.isAspectTallerThanView(screenWidth, screenHeight, m_bitmapWidth, m_bitmapHeight);
        scaleToFullIfNeeded();

        m_loadingLayout.setVisibility(View.GONE);

        // If another source is queued it starts loading straight away, so the bitmap-loaded
        // listener is notified only for the last image of a queue or for a single unqueued load.
        if (m_photosQueue != null && !m_photosQueue.isEmpty()) {
            startQueue();
        } else {
            if (m_onBitmapLoadedListener != null) {
                m_onBitmapLoadedListener.onBitmapLoaded();
            }
        }
    }

    @Override
    public void onBitmapFailed(final Drawable errorDrawable) {

        // Failure leaves the stored bitmap size, rotation and any queued sources as they were, and
        // the queue is not advanced from here.
        m_loadedLayout.setVisibility(View.VISIBLE);
        m_image.setImageDrawable(errorDrawable);
        m_loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareLoad(final Drawable placeHolderDrawable) {

        // The loading layout appears only when no bitmap is shown yet, so a later load keeps the
        // previous image visible until it is replaced. The placeholder drawable is not used.
        if (getImageBitmap() == null) {
            m_loadedLayout.setVisibility(View.GONE);
            m_loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTouchImageViewScaled() {
        if (m_listener != null) {
            m_listener.onImageScaled(m_image.getCurrentZoom());
        }
    }

    public TouchImageView getTouchImageView() {
        return m_image;
    }

    public interface LoadingImageViewListener {
        void onImageScaled(final float scale);
    }

    public int getBitmapRotation() {
        return m_bitmapRotation;
    }

    public boolean isLandscape() {
        // True only after onBitmapLoaded has rotated a source that was wider than it was tall.
        return m_bitmapRotation == 90;
    }

    public void setRotateForOrientation(final boolean p_rotateForOrientation) {
        m_rotateForOrientation = p_rotateForOrientation;
    }

    public Bitmap getImageBitmap() {
        // Null when no drawable is set or the drawable is not a BitmapDrawable, as an error
        // drawable may be.
        return m_image.getDrawable() != null && m_image.getDrawable() instanceof BitmapDrawable ?
                ((BitmapDrawable)m_image.getDrawable()).getBitmap() : null;
    }

    public void queue(final String photoUrl) {
        if (m_photosQueue == null) {
            // Sources accumulate in order, duplicates included, and nothing loads until startQueue
            // is called.
            m_photosQueue = new ArrayList<>(2);
        }
        m_photosQueue.add(photoUrl);
    }

    public void startQueue() {

        // Takes and removes the first source, and nulls the list once it is empty so
        // onBitmapLoaded stops chaining. Does nothing when nothing is queued.
        if (m_photosQueue != null) {
            final String url = m_photosQueue.get(0);
            m_photosQueue.remove(0);
            if (m_photosQueue.isEmpty()) {
                m_photosQueue = null;
            }
            // Any source containing "http" goes through Picasso asynchronously with this view as
            // the target. Anything else is decoded as a file path on the calling thread and passed
            // straight to onBitmapLoaded, which may then start the next source itself.
            if (url != null && url.contains("http")) {
                Picasso.with(getContext().getApplicationContext()).load(url).into(this);
            } else {
                onBitmapLoaded(BitmapFactory.decodeFile(url), null);
            }
        }
    }
}
