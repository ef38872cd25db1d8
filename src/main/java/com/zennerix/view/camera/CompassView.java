/*
 * Shows a live compass dial with heading, degrees and coordinates, and can burn that readout into
 * captured photos and video frames. Headings arrive from a CompassHelper through
 * onCompassDirectionUpdated, which updates the text views, turns the dial image the opposite way
 * and, while recording, appends a timestamped sample to a CompassVideoSync; coordinates arrive
 * separately through updateLatitudeLongitude. The chosen CompassMode sets colours, background and
 * a decoded dial bitmap, and is persisted in UserData so the next instance starts in it. For
 * photos the view draws itself into a bitmap; for video frames it repaints the dial by hand from
 * the sample recorded for the frame's time, so startRecordingCompassVideo must have run before
 * overlayInVideoBitmapFrame. Both overlays map the view's on-screen rectangle into image pixels,
 * allowing for the part of the picture that the cropped preview hides.
 */
package com.zennerix.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.PPActivity;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.model.compass.CompassTimeEvent;
import com.zennerix.model.compass.CompassVideoSync;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.camera.CompassHelper;

import java.util.Locale;

/**
 * A view containing the UI for the compass, degrees, latitude and longitude.
 *
 */


public class CompassView extends RelativeLayout implements CompassHelper.CompassHelperListener {

    private static final String TAG = CompassView.class.getSimpleName();

    /**
     * Declaration order is the cycle order used by nextCompassMode, which wraps from
     * CompassModeOff back to CompassModeLight; adding or reordering constants changes that cycle.
     */
    public enum CompassMode {
        CompassModeLight, CompassModeDark, CompassModeTransparentLight, CompassModeTransparentDark, CompassModeOff
    }

    /**
     * Supplies the timestamp stored with each heading sample while recording; without a listener
     * no samples are stored after the one seeded by startRecordingCompassVideo.
     */
    public interface CompassViewListener {
        long getCurrentVideoRecordTime();
    }

    /**
     * Filled by ButterKnife.bind in init, so these fields are null until the layout has been
     * inflated and bound.
     */
    @BindView(R.id.compass_root_layout) RelativeLayout m_rootLayout;
    @BindView(R.id.direction_text_view) TextView m_directionTextView;
    @BindView(R.id.degrees_text_view) TextView m_degreesTextView;
    @BindView(R.id.latitude_text_view) TextView m_latitudeTextView;
    @BindView(R.id.longitude_text_view) TextView m_longitudeTextView;
    @BindView(R.id.up_arrow_view) View m_upArrowView;
    @BindView(R.id.compass_image) ImageView m_compassImageView;

    private CompassViewListener m_compassListener;
    private CompassHelper m_compassHelper;

    /**
     * Last heading in degrees, kept so startRecordingCompassVideo can seed a new recording with
     * it.
     */
    private float m_currentHeading;
    /**
     * Last coordinates passed to updateLatitudeLongitude; both stay 0 until the first update.
     */
    private double m_currentLatitude;
    private double m_currentLongitude;
    /**
     * Rotation last applied to the whole view by rotateToAngle, used to skip repeated setRotation
     * calls with the same value.
     */
    private float m_currentRotation;
    private CompassMode m_compassMode;
    /**
     * Separately decoded copy of the current dial drawable, used only by overlayInVideoBitmapFrame
     * to repaint the dial; setCompassMode recycles the old one before decoding a new one.
     */
    private Bitmap m_compassDialBitmap;

    /**
     * Heading samples of the current recording, replaced by each startRecordingCompassVideo and
     * left in place by stopRecordingCompassVideo, so frames can still be rendered after recording
     * ends.
     */
    private CompassVideoSync m_compassVideoSync;
    /**
     * Gates whether onNewCompassHeading appends samples to the recording.
     */
    private boolean m_recordingVideo;

    public CompassView(final Context context) {
        this(context, null);
    }
    public CompassView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Both shorter constructors end here, so inflation and mode setup run once however the view is
     * created.
     */
    public CompassView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }


    /**
     *
     * Initialization
     *
     */
    private void init(final Context context) {
        // attachToRoot true makes this RelativeLayout the parent of the inflated views, which
        // ButterKnife.bind(this) then finds by id; the binding must come before setCompassMode
        // touches the views.
        LayoutInflater.from(context).inflate(R.layout.compass_view, this, true);
        ButterKnife.bind(this);
        // Restores the persisted mode; setCompassMode writes the same value straight back to
        // UserData.
        m_compassMode = UserData.getLastCompassMode();
        setCompassMode(m_compassMode);

        m_currentLatitude = 0;
        m_currentLongitude = 0;
    }

    public void setCompassListener(final CompassViewListener listener) { m_compassListener = listener; }

    /**
     * Stores the coordinates on the calling thread so recorded samples use them at once, and posts
     * only the text update to the main thread, where views must be changed. Locale.US keeps a
     * decimal point whatever the device locale, and five decimals turn 51.5 into "51.50000".
     */
    public void updateLatitudeLongitude(final double latitude, final double longitude) {
        m_currentLatitude = latitude;
        m_currentLongitude = longitude;
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                m_latitudeTextView.setText(String.format(Locale.US, "%.5f", latitude));
                m_longitudeTextView.setText(String.format(Locale.US, "%.5f", longitude));
            }
        });
    }

    /**
     * Rotates the entire view, unlike onNewCompassHeading, which rotates only the dial image.
     * Because m_currentRotation starts at 0, a first call with 0 does nothing.
     */
    public void rotateToAngle(final float angle) {
        if (angle != m_currentRotation) {
            setRotation(angle);
            m_currentRotation = angle;
        }
    }

    /**
     * Starts a fresh sample list seeded at time 0 with the last known heading and position, so the
     * recording has a sample for its start even before the next heading arrives.
     */
    public void startRecordingCompassVideo() {
        m_compassVideoSync = new CompassVideoSync();
        m_compassVideoSync.addAngle(m_currentHeading, m_currentLatitude, m_currentLongitude, 0);
        m_recordingVideo = true;
    }

    public void stopRecordingCompassVideo() {
        m_recordingVideo = false;
    }

    /**
     * Stops and drops any existing helper first, so only one helper at a time is created and
     * started by this view.
     */
    public void startTrackingDirection(final PPActivity parentActivity) {
        if (m_compassHelper != null) {
            m_compassHelper.stopGettingDirection();
            m_compassHelper = null;
        }

        m_compassHelper = new CompassHelper(parentActivity);
        m_compassHelper.setListener(this);
        m_compassHelper.startGettingDirection();
    }

    /**
     * Also detaches this view as the helper's listener before releasing it; calling this when not
     * tracking does nothing.
     */
    public void stopTrackingDirection() {
        if (m_compassHelper != null) {
            m_compassHelper.stopGettingDirection();
            m_compassHelper.setListener(null);
            m_compassHelper = null;
        }
    }

    /**
     * The dial image gets -angle so it turns opposite to the heading. Degrees are rounded before
     * formatting, so 359.6 becomes 360 and shows "360°".
     */
    private void onNewCompassHeading(final float angle) {
        m_directionTextView.setText(CompassHelper.directionStringForAngle(angle));
        m_degreesTextView.setText(String.format(Locale.US, "%.0f°", (float) Math.round(angle)));
        m_compassImageView.setRotation(-angle);

        // Stored after the display update so a later startRecordingCompassVideo seeds with this
        // heading.
        m_currentHeading = angle;
        if (m_recordingVideo) {
            recordCompassAngleForVideo(angle, m_currentLatitude, m_currentLongitude);
        }
    }


    /**
     *
     * Compass Angle Recording
     *
     */
    public void recordCompassAngleForVideo(final float angle, final double latitude, final double longitude) {
        // Both the listener and the sync must be set; otherwise the sample is dropped without
        // notice.
        if (m_compassListener != null) {
            long videoTime = m_compassListener.getCurrentVideoRecordTime();
            if (m_compassVideoSync != null) {
                m_compassVideoSync.addAngle(angle, latitude, longitude, videoTime);
            }
        }
    }


    /**
     *
     * Compass Mode
     *
     */
    public void setCompassMode(final CompassMode compassMode) {
        // Saved to UserData before any visuals change, so even CompassModeOff, which changes
        // nothing on screen, is remembered for the next instance.
        m_compassMode = compassMode;
        UserData.setLastCompassMode(m_compassMode);
        switch (m_compassMode) {
            // Light and TransparentDark use dark text and a black arrow on the new_compass_d dial;
            // Dark and TransparentLight use white text and arrow on compass_dial_white; the
            // transparent variants drop the background.
            case CompassModeLight:
                m_rootLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.compass_white_background));
                m_directionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text));
                m_degreesTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text));
                m_latitudeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text));      // dark text for visibility over light background
                m_longitudeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text));
                m_upArrowView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
                m_compassImageView.setImageResource(R.drawable.new_compass_d);
                // The old dial bitmap is recycled before being replaced to release its pixel
                // memory; the isRecycled check keeps it from being recycled twice.
                if (m_compassDialBitmap != null && !m_compassDialBitmap.isRecycled()) {
                    m_compassDialBitmap.recycle();
                }
                m_compassDialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_compass_d);
                break;
            case CompassModeDark:
                m_rootLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.compass_black_background));
                m_directionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                m_degreesTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                m_latitudeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));            // light text for visibility over dark background
                m_longitudeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                m_upArrowView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                m_compassImageView.setImageResource(R.drawable.compass_dial_white);
                if (m_compassDialBitmap != null && !m_compassDialBitmap.isRecycled()) {
                    m_compassDialBitmap.recycle();
                }
                m_compassDialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compass_dial_white);
                break;

            case CompassModeTransparentLight:
                m_rootLayout.setBackground(null);
                m_directionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                m_degreesTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                m_latitudeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));            // light text for visibility over dark background
                m_longitudeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                m_upArrowView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
                m_compassImageView.setImageResource(R.drawable.compass_dial_white);
                if (m_compassDialBitmap != null && !m_compassDialBitmap.isRecycled()) {
                    m_compassDialBitmap.recycle();
                }
                m_compassDialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compass_dial_white);
                break;
            case CompassModeTransparentDark:
                m_rootLayout.setBackground(null);
                m_directionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text));
                m_degreesTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text));
                m_latitudeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text));      // dark text for visibility over light background
                m_longitudeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_text));
                m_upArrowView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
                m_compassImageView.setImageResource(R.drawable.new_compass_d);
                if (m_compassDialBitmap != null && !m_compassDialBitmap.isRecycled()) {
                    m_compassDialBitmap.recycle();
                }
                m_compassDialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.new_compass_d);
                break;

            // CompassModeOff keeps the previous mode's colours, background and dial bitmap.
            default:
                break;      // leave unchanged
        }
    }

    /**
     * Steps to the next constant in declaration order; CompassModeOff (ordinal 4) wraps to 0,
     * CompassModeLight.
     */
    public void nextCompassMode() {
        int nextMode = m_compassMode.ordinal() + 1;
        if (nextMode >= CompassMode.values().length) {
            nextMode = 0;
        }
        setCompassMode(CompassMode.values()[nextMode]);
    }

    public CompassMode getCompassMode() {
        return m_compassMode;
    }


    /**
     *
     * Snapshots for images
     *
     */
    public void overlayInBitmap(final Bitmap image, final Size imagePrevSize, final Size screenSize) {
        // leftKeepPercent is the fraction of image width the preview shows across the screen;
        // leftOffset and topOffset are the image pixels hidden on each side by the crop.
        float leftKeepPercent = 1;      // if the camera preview is scaled, these calculation are needed for overlays to scale as well
        float leftOffset = 0;
        float topOffset = 0;
        if (image == null) {
            return;
        }
        // Determine how the compass image was scaled
        SizeF size = new SizeF(image.getWidth(), image.getHeight());
        SizeF bSize = new SizeF(imagePrevSize.getWidth(), imagePrevSize.getHeight());
        SizeF vSize = new SizeF(screenSize.getWidth(), screenSize.getHeight());
        // Image pixels per preview pixel on each axis; the larger one marks the axis that is
        // cropped.
        float scaleW = size.getWidth() / bSize.getWidth();
        float scaleH = size.getHeight() / bSize.getHeight();
        // Example: image 2000x1000, preview 1000x800 gives scaleW 2 and scaleH 1.25, so the else
        // branch runs with leftOffset (2000 - 1250) / 2 = 375 and leftKeepPercent 1250 / 2000 =
        // 0.625.
        if (scaleH > scaleW) {      // preview cut off at top and bottom
            topOffset = (size.getHeight() - (bSize.getHeight() * scaleW)) / 2;
        } else {                    // preview cut off at left and right
            leftOffset = (size.getWidth() - (bSize.getWidth() * scaleH)) / 2;
            leftKeepPercent = ((size.getWidth() - (2 * leftOffset)) / size.getWidth());
            // From here scaleW holds the smaller of the two scales in both branches, and it sizes
            // the overlay below.
            scaleW = scaleH;
        }

        // Draw the compass view into the compass bitmap
        Bitmap b = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out at its current size and position, then draws it into a bitmap of that
        // size.
        layout(getLeft(), getTop(), getRight(), getBottom());
        draw(c);
        final Rect visibleRect = new Rect();
        // Screen-space rectangle of the visible part of this view; its width and height also bound
        // the source area copied below, so a partly off-screen view is clipped.
        getGlobalVisibleRect(visibleRect);

        // Calculate this view's displayed position, then convert that to position in the picture
        float overlayLeft = ((float) visibleRect.left / vSize.getWidth()) * leftKeepPercent;                // adjust based on how much it was scaled
        float overlayTop = ((float) visibleRect.top / vSize.getHeight()) * ((size.getHeight() - (2 * topOffset)) / size.getHeight());
        overlayLeft = (overlayLeft * size.getWidth()) + leftOffset;         // overlayLeft converted to image pixels
        overlayTop = (overlayTop * size.getHeight()) + topOffset;
        // One uniform scale keeps the overlay's aspect ratio; with scale 1.25 a 200-pixel-wide
        // view becomes 250 image pixels.
        float overlayWidth = visibleRect.width() * scaleW;
        float overlayHeight = visibleRect.height() * scaleW;

        // Draw the compass view onto the image
        Canvas photoCanvas = new Canvas(image);
        Rect src = new Rect(0, 0, visibleRect.width(), visibleRect.height());
        RectF dest = new RectF(overlayLeft, overlayTop, overlayLeft + overlayWidth, overlayTop + overlayHeight);
        photoCanvas.drawBitmap(b, src, dest, new Paint());
    }

    /**
     * Draws from the sample recorded for videoFrameTime rather than the live view state, so each
     * frame shows the heading and position of its own moment.
     */
    public void overlayInVideoBitmapFrame(final Bitmap videoFrameImage, final Size imagePreviewSize, final Size screenSize, final long videoFrameTime) {
        if (videoFrameImage == null) {
            return;
        }

        // Get compass angle event for this video time and video frame display details
        CompassTimeEvent event = m_compassVideoSync.getCompassTimeEventForTime(videoFrameTime);
        SizeF size = new SizeF(videoFrameImage.getWidth(), videoFrameImage.getHeight());
        SizeF bSize = new SizeF(imagePreviewSize.getWidth(), imagePreviewSize.getHeight());
        SizeF vSize = new SizeF(screenSize.getWidth(), screenSize.getHeight());
        float leftKeepPercent = 1;
        float leftOffset = 0;
        float topOffset = 0;
        float scaleW = size.getWidth() / bSize.getWidth();
        float scaleH = size.getHeight() / bSize.getHeight();
        // Same crop math as overlayInBitmap, except that here scaleH ends up holding the smaller
        // scale and sizes the overlay.
        if (scaleH > scaleW) {      // preview cut off at top and bottom
            topOffset = (size.getHeight() - (bSize.getHeight() * scaleW)) / 2;
            scaleH = scaleW;
        } else {                    // preview cut off at left and right
            leftOffset = (size.getWidth() - (bSize.getWidth() * scaleH)) / 2;
            leftKeepPercent = ((size.getWidth() - (2 * leftOffset)) / size.getWidth());
        }

        // Get the display position
        Rect visibleRect = new Rect();
        getGlobalVisibleRect(visibleRect);
        float overlayLeft = ((float) visibleRect.left / vSize.getWidth()) * leftKeepPercent;
        float overlayTop = ((float) visibleRect.top / vSize.getHeight()) * ((size.getHeight() - (2 * topOffset)) / size.getHeight());
        overlayLeft = (overlayLeft * size.getWidth()) + leftOffset;         // overlayLeft converted to image pixels
        overlayTop = (overlayTop * size.getHeight()) + topOffset;
        float overlayWidth = visibleRect.width() * scaleH;
        float overlayHeight = visibleRect.height() * scaleH;

        // Recreate the compass view, then merge it into the video frame
        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        // dialRect covers the whole bitmap; arrowRect is a 2-pixel-wide bar centred horizontally
        // and as tall as the arrow view.
        RectF dialRect = new RectF(0, 0, getWidth(), getHeight());
        RectF arrowRect = new RectF ((dialRect.width() / 2) - 1, 0, (dialRect.width() / 2) + 1, m_upArrowView.getHeight());
        Paint darkPaint = new Paint();
        // Background oval colour: black in Dark mode, white otherwise; it is drawn only in Dark
        // and Light modes, so the transparent modes stay see-through.
        darkPaint.setColor((m_compassMode == CompassMode.CompassModeDark) ?
                ContextCompat.getColor(getContext(), R.color.black) :
                ContextCompat.getColor(getContext(), R.color.white));
        Paint lightPaint = new Paint();
        // Arrow colour mirrors setCompassMode: black for Light and TransparentDark, white for the
        // rest.
        lightPaint.setColor((m_compassMode == CompassMode.CompassModeLight || m_compassMode == CompassMode.CompassModeTransparentDark) ?
                ContextCompat.getColor(getContext(), R.color.black) :
                ContextCompat.getColor(getContext(), R.color.white));
        darkPaint.setStyle(Paint.Style.FILL);
        if (m_compassMode == CompassMode.CompassModeDark || m_compassMode == CompassMode.CompassModeLight) {
            c.drawOval(dialRect, darkPaint);
        }
        lightPaint.setStyle(Paint.Style.FILL);
        c.drawRect(arrowRect, lightPaint);

        if (m_compassDialBitmap != null) {
            // Rotate the dial and draw it
            float angle = (360 - event.angle);      // we are rotating the opposite from the compass imageview
            c.rotate(angle, dialRect.width() / 2, dialRect.height() / 2);
            Rect dialSrc = new Rect(0, 0, m_compassDialBitmap.getWidth(), m_compassDialBitmap.getHeight());
            c.drawBitmap(m_compassDialBitmap, dialSrc, dialRect, darkPaint);
            c.rotate(-angle, dialRect.width() / 2, dialRect.height() / 2);
        }

        // darkPaint is reused for every text line, copying typeface, size and colour from the
        // matching text view so the frame matches the current mode.
        darkPaint.setTypeface(m_directionTextView.getTypeface());
        darkPaint.setTextSize(m_directionTextView.getTextSize());
        darkPaint.setColor(m_directionTextView.getCurrentTextColor());
        Rect textBounds = new Rect(0, 0, 0, 0);
        String directionString = CompassHelper.directionStringForAngle(event.angle);
        darkPaint.getTextBounds(directionString, 0, directionString.length(), textBounds);
        // Each line is centred using its measured width and given a baseline at a fixed fraction
        // of the height: 35%, 47%, 58% and 68% for direction, degrees, latitude and longitude.
        c.drawText(directionString, (dialRect.width() / 2) - (textBounds.width() / 2f), dialRect.height() * .35f, darkPaint);

        darkPaint.setTypeface(m_degreesTextView.getTypeface());
        darkPaint.setTextSize(m_degreesTextView.getTextSize());
        darkPaint.setColor(m_degreesTextView.getCurrentTextColor());
        // Same rounding as onNewCompassHeading, so a recorded 359.6 also shows "360°".
        String degreesString = String.format(Locale.US, "%.0f°", (float) Math.round(event.angle));
        darkPaint.getTextBounds(degreesString, 0, degreesString.length(), textBounds);
        c.drawText(degreesString, (dialRect.width() / 2) - (textBounds.width() / 2f), dialRect.height() * .47f, darkPaint);

        darkPaint.setTypeface(m_latitudeTextView.getTypeface());
        darkPaint.setTextSize(m_latitudeTextView.getTextSize());
        darkPaint.setColor(m_latitudeTextView.getCurrentTextColor());
        String latString = String.format(Locale.US, "%.5f", event.latitude);
        darkPaint.getTextBounds(latString, 0, latString.length(), textBounds);
        c.drawText(latString, (dialRect.width() / 2) - (textBounds.width() / 2f), dialRect.height() * .58f, darkPaint);

        darkPaint.setTypeface(m_longitudeTextView.getTypeface());
        darkPaint.setTextSize(m_longitudeTextView.getTextSize());
        darkPaint.setColor(m_longitudeTextView.getCurrentTextColor());
        String longString = String.format(Locale.US, "%.5f", event.longitude);
        darkPaint.getTextBounds(longString, 0, longString.length(), textBounds);
        c.drawText(longString, (dialRect.width() / 2) - (textBounds.width() / 2f), dialRect.height() * .68f, darkPaint);

        Canvas frameCanvas = new Canvas(videoFrameImage);
        Rect src = new Rect(0, 0, visibleRect.width(), visibleRect.height());
        RectF dest = new RectF(overlayLeft, overlayTop, overlayLeft + overlayWidth, overlayTop + overlayHeight);
        frameCanvas.drawBitmap(bm, src, dest, new Paint());
    }


    /**
     *
     * Heading Listener (Compass)
     *
     */
    @Override
    public void onCompassDirectionUpdated(final float angle) {
        // Helper heading callbacks all go through onNewCompassHeading.
        onNewCompassHeading(angle);
    }

    /**
     * Coordinates reported by the helper are ignored; only updateLatitudeLongitude sets the
     * position.
     */
    @Override
    public void onLatLongUpdated(final float lat, final float lon) { }
}
