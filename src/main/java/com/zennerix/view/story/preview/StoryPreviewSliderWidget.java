/*
 * Draws a horizontal strip of square thumbnails, one per story photo, and slides it so the point
 * matching the current playtime sits at the view's horizontal center; a grey overlay paint covers
 * the stretch between the strip's start and the center. setThumbs copies the photos, sums the
 * total playtime and starts loading bitmaps through Picasso one at a time, while onDraw builds the
 * layout once the view has a size. Touch events feed a GrabDrag, whose callbacks move m_offsetX
 * directly, and slide animations interpolate m_offsetX; every offset change runs updateThumbRects
 * and then invalidate. getXOffsetForTime and notifyOfTimeSelectedForXOffset convert between
 * playtime and offset in opposite directions, the second reporting the result to the listener.
 */
package com.zennerix.view.story.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.util.ImageUtil;
import com.zennerix.view.PPAnimation;
import com.zennerix.view.common.GrabDrag;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class StoryPreviewSliderWidget extends View implements View.OnTouchListener, GrabDrag.GrabDragListener, PPAnimation.PPAnimationListener {
    private final static String TAG = "StoryPreviewSliderWidget";

    /**
     * Callbacks for the playtime chosen by a tap, a drag or an item selection, and for when a
     * touch drag starts and ends.
     */
    public interface StoryPreviewSliderWidgetListener {
        void onPreviewPlayTimeSelected(final double playtime);
        void onPreviewSliderBeingDragged();
        void onPreviewSliderFinishedDrag();
    }

    /**
     * Stays false until init runs with non-null photos; setThumbs resets it so the next draw
     * rebuilds the rects for the new photo count.
     */
    private boolean m_initialized;
    /**
     * Set by cleanUp; pending download callbacks check it and drop their bitmaps.
     */
    private boolean m_cleanedUp;

    private float m_totalWidth, m_totalHeight;
    private float m_contentWidth; // width of entire rows of panels
    private StoryCropPhoto[] m_storyCropPhotos;
    /**
     * Equals the photo count and sizes the rect arrays, so setThumbs must run before init.
     */
    private int m_thumbCount;
    private double m_currentPlaytimeSeconds;
    private double m_totalPlaytimeSeconds;

    /* Thumb Attributes */

    // For centering canvas and reel in the middle
    private float m_centerX, m_centerY;

    /**
     * Holds the square crop of each loaded bitmap, indexed like the photos; slots for failed loads
     * stay null.
     */
    private Rect[] m_sourceRects;
    private RectF[] m_thumbRects;
    private RectF m_greyOverlayRect;

    private float m_eachThumbWidth, m_eachThumbHeight;

    private Paint m_thumbLoadingPaint;
    private Paint m_thumbPaint;
    private Paint m_greyOverlayPaint;

    /* Bitmaps */
    private Target m_thumbLoadTarget;
    private Bitmap[] m_bitmapsForThumbs;
    /**
     * Marks the next photo to load and also counts finished attempts, successes and failures
     * alike, because loads run strictly one after another.
     */
    private int m_bitmapsDownloaded;

    /* Touch dragging */
    private GrabDrag m_grabDrag;

    /**
     * Shift of the strip relative to the center; with the strip running rightwards, 0 puts item
     * 0's left edge at the center and -2 * thumb width puts item 2's left edge there.
     */
    private float m_offsetX;

    private PPAnimation m_slideToPositionAnimation;
    private float m_startSlideToPositionOffsetX;
    private float m_destSlideToPositionOffsetX;

    private boolean m_scrollsLeft; // To reverse grab drag behavior

    private StoryPreviewSliderWidgetListener m_listener;

    // region Constructors
    public StoryPreviewSliderWidget(Context context) {
        this(context, null);
    }

    public StoryPreviewSliderWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryPreviewSliderWidget(Context context, AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    // region Setup
    public void setListener(final StoryPreviewSliderWidgetListener listener) {
        m_listener = listener;
    }

    @Override
    public void notifyItemMoved() {

    }

    /**
     * Runs from onDraw rather than a constructor because it needs the measured size; with no
     * photos it returns and leaves m_initialized false, so the next draw tries again.
     */
    private void init() {
        if (!m_initialized) {
            if (m_storyCropPhotos == null) {
                return; // Set non null thumbs first
            }

            m_initialized = true;
            setOnTouchListener(this);

            m_totalWidth = getWidth();
            m_totalHeight = getHeight();
            m_centerX = m_totalWidth / 2;
            m_centerY = m_totalHeight / 2;

            m_thumbRects = new RectF[m_thumbCount];

            for (int i = 0; i < m_thumbCount; i++) {
                m_thumbRects[i] = new RectF();
            }

            m_thumbPaint = new Paint();

            m_thumbLoadingPaint = new Paint();
            m_thumbLoadingPaint.setColor(ContextCompat.getColor(getContext(), R.color.pale_grey));
            m_thumbLoadingPaint.setStyle(Paint.Style.FILL);

            m_greyOverlayPaint = new Paint();
            m_greyOverlayPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_transparent));
            m_greyOverlayPaint.setStyle(Paint.Style.FILL);

            // Thumbs are squares as tall as the view, so a height of 100 with 5 photos gives a
            // content width of 500.
            m_eachThumbHeight = m_eachThumbWidth = m_totalHeight * 1.0f;
            m_contentWidth = (m_storyCropPhotos.length * 1.0f) * m_eachThumbWidth;

            m_offsetX = 0;

            updateThumbRects();
        }
    }

    /**
     * Lays each thumb out from the center by the offset, e.g. center 200, width 100, offset -150
     * puts item 0 at 50..150 and item 1 at 150..250 across the center; with m_scrollsLeft the
     * strip mirrors and grows leftwards. It reads m_thumbRects[0], so it needs at least one thumb.
     */
    private void updateThumbRects() {
        for (int i = 0; i < m_thumbCount; i++) {
            if (m_scrollsLeft) {
                m_thumbRects[i].left = m_centerX - m_offsetX - m_eachThumbWidth * (i + 1);
            } else {
                m_thumbRects[i].left = m_centerX + m_offsetX + m_eachThumbWidth * i;
            }
            m_thumbRects[i].right = m_thumbRects[i].left + m_eachThumbWidth;

            m_thumbRects[i].top = m_centerY - (m_eachThumbHeight / 2);
            m_thumbRects[i].bottom = m_thumbRects[i].top + m_eachThumbHeight;
        }

        m_greyOverlayRect = new RectF();
        m_greyOverlayRect.top = m_thumbRects[0].top;
        m_greyOverlayRect.bottom = m_thumbRects[0].bottom;

        // The overlay spans from the strip's start to the center, clipped to the view, so it
        // shades the part already played.
        if (m_scrollsLeft) {
            // Draw grey starting at centerX to the right
            m_greyOverlayRect.left = m_centerX;
            m_greyOverlayRect.right = Math.min(m_totalWidth, m_centerX - m_offsetX);
        } else {
            // Draw grey starting at 0 to centerX
            m_greyOverlayRect.left = Math.max(0, m_centerX + m_offsetX);
            m_greyOverlayRect.right = m_centerX;
        }
    }
    // endregion

    public void setThumbs(final ArrayList<StoryCropPhoto> storyCropPhotos) {
        // The list is copied into an array, so later changes to the caller's list do not reach the
        // widget.
        m_storyCropPhotos = new StoryCropPhoto[storyCropPhotos.size()];
        m_storyCropPhotos = storyCropPhotos.toArray(m_storyCropPhotos);

        m_thumbCount = m_storyCropPhotos.length;
        m_sourceRects = new Rect[m_thumbCount];
        m_initialized = false;
        // Cancels the load still in flight for the previous photos so it does not write into the
        // new arrays.
        if (m_thumbLoadTarget != null) {
            Picasso.with(getContext()).cancelRequest(m_thumbLoadTarget);
        }

        /* Get Total Time */
        m_totalPlaytimeSeconds = 0;
        // Each transition after the first overlaps the previous item, so its time is subtracted;
        // durations 5, 5, 5 with 1-second transitions total 5 + 4 + 4 = 14.
        for (int i = 0; i < m_storyCropPhotos.length; i++) {
            StoryCropPhoto item = m_storyCropPhotos[i];
            double transitionTime = item.startTransitionDurationTime;
            if (i <= 0) {
                transitionTime = 0;
            }
            m_totalPlaytimeSeconds = m_totalPlaytimeSeconds - transitionTime + item.getDuration();
        }

        m_currentPlaytimeSeconds = 0;

        // Fresh arrays restart loading at index 0; until a bitmap arrives, onDraw fills its slot
        // with the placeholder paint.
        m_bitmapsForThumbs = new Bitmap[m_storyCropPhotos.length];
        m_bitmapsDownloaded = 0;
        downloadNextThumbForStoryPhotos();

        invalidate();
    }

    // region PUBLIC: Selecting
    public void updateCurrentPlaytimeSeconds(final double currentPlaytimeSeconds) {
        // Calls before layout are ignored, because m_eachThumbWidth is not known yet.
        if (!m_initialized) {
            return;
        }
        m_currentPlaytimeSeconds = currentPlaytimeSeconds;

        // The time is stored, but the strip is not moved so it does not fight the finger.
        if (m_grabDrag != null) {
            // User is dragging, don't choose time
            return;
        }

        float offsetX = getXOffsetForTime(currentPlaytimeSeconds);
        slideToOffsetX(offsetX);
    }

    public void setScrollDirectionLeft(final boolean scrollsLeft) {
        m_scrollsLeft = scrollsLeft;
        // Before initialization the direction is picked up by init itself.
        if (m_initialized) {
            updateThumbRects();
        }

        invalidate();
    }
    // endregion

    // region Offsetting
    // Converts playtime to offset position.
    private float getXOffsetForTime(final double time) {
        // Past the end of all items, offset lands after the last item
        int itemNumber = m_storyCropPhotos.length;
        // Walks the items, accumulating end times with transitions removed, until one ends after
        // the requested time. Then it interpolates inside that item: durations 5, 5, transition 1,
        // width 100 and time 7 give item 1 (spanning 5..9), ratio 2/4 = 0.5 and offset -150.
        double offsetStriderTime = 0;
        double itemOffsetRatio = 0;

        for (int i = 0; i < m_storyCropPhotos.length; i++) {
            StoryCropPhoto cropPhoto = m_storyCropPhotos[i];
            double thisStriderTime =
                    offsetStriderTime -
                    (i > 0 ? cropPhoto.startTransitionDurationTime : 0) +
                    cropPhoto.getDuration();
            if (thisStriderTime > time) {
                // Passed desired seconds, calculate
                double delta = thisStriderTime - offsetStriderTime;
                double desiredVideoTimeBegin = time - offsetStriderTime;

                itemOffsetRatio = desiredVideoTimeBegin / delta;

                itemNumber = i;
                break;
            }

            offsetStriderTime = thisStriderTime;
        }

        // If no item ends after the time, itemNumber stays at the photo count and the ratio at 0,
        // so the offset equals -m_contentWidth.
        return (float) -(itemNumber * m_eachThumbWidth + itemOffsetRatio * m_eachThumbWidth);
    }
    // endregion

    // region Drawing
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!m_initialized) {
            init();
        }

        for (int i = 0; i < m_thumbCount; i++) {
            // Thumbs entirely outside 0..m_totalWidth are skipped.
            if (m_thumbRects[i].right < 0 || m_thumbRects[i].left > m_totalWidth) {
                // Offscreen, don't draw
                continue;
            }

            // Recycled bitmaps must not be drawn; the placeholder fill is used instead.
            if (m_bitmapsForThumbs[i] == null || m_bitmapsForThumbs[i].isRecycled()) {
                canvas.drawRect(m_thumbRects[i], m_thumbLoadingPaint);
            } else {
                canvas.drawBitmap(m_bitmapsForThumbs[i], m_sourceRects[i], m_thumbRects[i], m_thumbPaint);
            }
        }

        // Drawn after the thumbs so the overlay shades them.
        if (m_greyOverlayRect != null) {
            canvas.drawRect(m_greyOverlayRect, m_greyOverlayPaint);
        }
    }
    // endregion

    // region Drag Listener
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only single-pointer events drive the slider, but every event is consumed because the
        // method returns true.
        if (event.getPointerCount() == 1) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A running slide is stopped so it cannot overwrite the offset the finger
                    // sets.
                    cancelSlideAnimations();
                    m_grabDrag = new GrabDrag();
                    m_grabDrag.setInverted(m_scrollsLeft);
                    m_grabDrag.setGrabDragListener(this);
                    // Limits the drag to offsets between -m_contentWidth and 0, the same range
                    // getXOffsetForTime produces.
                    m_grabDrag.setDragBounds(-m_contentWidth, 0, 0, 0);
                    // Seeds the drag with the current offset so the strip continues from where it
                    // rests.
                    m_grabDrag.onTouchDown(event.getX(), event.getY(), m_offsetX, 0);
                    if (m_listener != null) {
                        m_listener.onPreviewSliderBeingDragged();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (m_grabDrag != null) {
                        m_grabDrag.onTouchMoved(event.getX(), event.getY());
                    }
                    break;
                // The listener hears that the drag finished even if no GrabDrag exists.
                case MotionEvent.ACTION_UP:
                    if (m_grabDrag != null) {
                        m_grabDrag.onTouchReleased(event.getX(), event.getY());
                    }
                    if (m_listener != null) {
                        m_listener.onPreviewSliderFinishedDrag();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops the drag without reporting any playtime.
                    m_grabDrag = null;
                    if (m_listener != null) {
                        m_listener.onPreviewSliderFinishedDrag();
                    }
                    break;
            }
        }

        // Returning true keeps the rest of the gesture delivered to this view.
        return true;
    }

    @Override
    public void onNewItemDragPosition(float xOffset, float yOffset) {
        // Moves the strip straight to the dragged offset, with no animation.
        m_offsetX = xOffset;
        updateThumbRects();

        invalidate();
    }

    @Override
    public void onItemDragReleasedWithNewPosition(
            final float xOffset, final float yOffset,
            final float releaseX, final float releaseY,
            final boolean isFirstTouchClick) {

        // Clearing the drag lets updateCurrentPlaytimeSeconds move the strip again.
        m_grabDrag = null;

        if (isFirstTouchClick) {
            // Single tap
            selectItemAtPosition(releaseX, releaseY);
        } else {
            m_offsetX = xOffset;
            updateThumbRects();

            invalidate();

            // After a real drag, the resting offset is turned into a playtime for the listener.
            notifyOfTimeSelectedForXOffset(m_offsetX);
        }
    }
    // endregion

    // region Animation Listening
    private void cancelSlideAnimations() {
        if (m_slideToPositionAnimation != null) {
            m_slideToPositionAnimation.cancel();
            m_slideToPositionAnimation = null;
        }
    }

    // region PUBLIC: Scrolling Canvas
    public void slideToOffsetX(final float offsetX) {
        if (m_slideToPositionAnimation != null) {
            m_slideToPositionAnimation.cancel();
            m_slideToPositionAnimation = null;
        }

        m_startSlideToPositionOffsetX = m_offsetX;
        m_destSlideToPositionOffsetX = offsetX;
        // Lasts one millisecond per pixel moved, capped at 500: a 120 px move takes 120 ms and an
        // 800 px move takes 500 ms.
        long duration = (long) Math.abs(m_destSlideToPositionOffsetX - m_startSlideToPositionOffsetX);
        duration = Math.min(500, duration); // Cap duration

        m_slideToPositionAnimation = new PPAnimation(new DecelerateInterpolator(), duration, this);
        m_slideToPositionAnimation.setAnimationListener(this);
        startAnimation(m_slideToPositionAnimation);
    }

    // endregion

    public void selectPreviousItem() {
        // With the strip running rightwards and item k at the center, this x maps to k - 0.5
        // thumbs, which truncates to k - 1; for item 0 it truncates to 0.
        float xOffset = m_centerX - m_eachThumbWidth / 2f;
        selectItemAtPosition(xOffset, m_centerY);
    }

    private void selectItemAtPosition(final float x, final float y) {
        if (y < 0 || y > m_totalHeight || x < 0 || x > m_totalWidth) {
            return; // Not even in slider
        }

        // Turns the view x into a distance along the strip from item 0's leading edge, mirrored
        // when scrolling left.
        float xForOffset = m_scrollsLeft ? m_totalWidth - x - m_centerX - m_offsetX : x - m_centerX - m_offsetX;

        // The int cast truncates toward zero, so distances between -width and 0 also give item 0.
        int itemNumber = (int)(xForOffset / m_eachThumbWidth);
        if (itemNumber >= m_thumbCount || itemNumber < 0) {
            return; // Tapped in slider, but not on an item
        }

        selectItemAtIndex(itemNumber);
    }

    private void notifyOfTimeSelectedForXOffset(final float xOffset) {
        // The absolute offset is split into a whole item index and a fraction; -150 with width 100
        // gives item 1 and fraction 0.5.
        float offsetSimpleValue = Math.abs(xOffset);
        int itemNumber = (int)(offsetSimpleValue / m_eachThumbWidth);

        // An offset of -m_contentWidth gives an index equal to the count and is only logged.
        if (itemNumber >= m_thumbCount) {
            Log.e(TAG, "Error, StoryPreviewSliderWidget notify of time, itemNumber invalid");
            return;
        }

        float fractionalValue = (offsetSimpleValue - itemNumber * m_eachThumbWidth) / m_eachThumbWidth;
        double playTimeOfPreviousTransitionsAndImages = 0.0;

        // Sums the play time of earlier items from their video or image seconds, removing each
        // transition after the first.
        for (int i = 0; i < itemNumber; i++) {
            StoryCropPhoto storyCropPhoto = m_storyCropPhotos[i];

            double timeDeductedForTransition = storyCropPhoto.startTransitionDurationTime;
            double playTimeForItem = storyCropPhoto.photo.isVideo() ? storyCropPhoto.videoDurationSeconds : storyCropPhoto.imageDisplaySeconds;
            playTimeOfPreviousTransitionsAndImages = playTimeOfPreviousTransitionsAndImages + playTimeForItem - (i > 0 ? timeDeductedForTransition : 0);
        }

        // Adds the fraction of this item's net time; continuing the example with durations 5, 5
        // and transition 1, this gives 5 + 0.5 * 4 = 7, matching getXOffsetForTime.
        double seconds = playTimeOfPreviousTransitionsAndImages + ((m_storyCropPhotos[itemNumber].photo.isVideo() ? m_storyCropPhotos[itemNumber].videoDurationSeconds : m_storyCropPhotos[itemNumber].imageDisplaySeconds) - (itemNumber > 0 ? m_storyCropPhotos[itemNumber].startTransitionDurationTime : 0)) * fractionalValue;
        if (m_listener != null) {
            m_listener.onPreviewPlayTimeSelected(seconds);
        }
    }

    private void selectItemAtIndex(final int itemNumber) {
        if (itemNumber >= m_thumbCount || itemNumber < 0) {
            return; // Outside of slider
        }

        // Puts the item's leading edge at the center, which corresponds to the item's start time.
        float newOffsetX = -(itemNumber * m_eachThumbWidth);

        slideToOffsetX(newOffsetX);

        notifyOfTimeSelectedForXOffset(newOffsetX);
    }

    @Override
    public void onAnimationStep(float xFraction, PPAnimation animationObject) {
        if (m_slideToPositionAnimation == animationObject) {
            // Interpolates linearly between the stored endpoints: start 0, destination -200 and
            // fraction 0.25 give -50.
            m_offsetX = m_startSlideToPositionOffsetX + (m_destSlideToPositionOffsetX - m_startSlideToPositionOffsetX) * xFraction;
            updateThumbRects();

            invalidate();
        }
    }

    @Override
    public void onAnimationFinished(PPAnimation animationObject) {
        // Only a matching animation clears the field, so a slide started meanwhile keeps its
        // reference.
        if (animationObject == m_slideToPositionAnimation) {
            m_slideToPositionAnimation = null;
        }
    }
    // endregion

    // region Clean Up
    public void cleanUp() {
        // Release downloaded bitmaps
        m_cleanedUp = true;

        // Nothing has been loaded, so there is nothing to drop.
        if (m_bitmapsDownloaded <= 0 || m_bitmapsForThumbs == null) {
            return;
        }

        // Only slots below m_bitmapsDownloaded can hold bitmaps, because loads fill the array in
        // order.
        for (int i = 0; i < m_bitmapsDownloaded; i++) {
            if (m_bitmapsForThumbs[i] != null) {
                m_bitmapsForThumbs[i] = null;
            }
        }

        // Resetting the count also makes later draws use the placeholder for the emptied slots.
        m_bitmapsDownloaded = 0;
    }
    // endregion

    // region Bitmap Loading
    private void downloadNextThumbForStoryPhotos() {
        // Loads form a chain: each callback advances the index and calls this method again until
        // every photo has been tried.
        if (m_bitmapsDownloaded == m_bitmapsForThumbs.length) {
            // No more bitmaps to download
            return;
        }

        // Kept in a field so the Target stays referenced while Picasso loads and so setThumbs can
        // cancel it.
        m_thumbLoadTarget = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (m_cleanedUp) {
                    // Widget already cleaned up, ignore the result
                    return;
                }

                // Crops the bitmap to a square through ImageUtil so it fits the square thumb rect
                // in drawBitmap.
                Rect sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect squareRect = ImageUtil.centerSquareCropRectForImageDimens(sourceRect);
                m_sourceRects[m_bitmapsDownloaded] = squareRect;
                m_bitmapsForThumbs[m_bitmapsDownloaded] = bitmap;
                // Advanced before recursing, so the next call loads the following photo.
                m_bitmapsDownloaded++;
                downloadNextThumbForStoryPhotos();

                invalidate();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                if (m_cleanedUp) {
                    // Widget already cleaned up, ignore the result
                    return;
                }
                // A failed load leaves its slot null, so that thumb keeps the placeholder and
                // loading moves on.
                m_bitmapsDownloaded++;
                downloadNextThumbForStoryPhotos();
            }
        };

        // The photo fetched is at the current index, in the Medium photo size.
        StoryCropPhoto storyCropPhoto = m_storyCropPhotos[m_bitmapsDownloaded];
        Picasso.with(getContext()).load(storyCropPhoto.photo.getFullUrl(Responses.PhotoSize.Medium)).into(m_thumbLoadTarget);
    }
    // endregion
}
