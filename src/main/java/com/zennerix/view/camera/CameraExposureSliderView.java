package com.zennerix.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.util.ThreadUtil;
import com.zennerix.view.PPAnimation;

import java.util.Date;

/** View which appears in the camera view that allows the user to control the exposure value of the camera. **/
public class CameraExposureSliderView extends View implements PPAnimation.PPAnimationListener, View.OnTouchListener {

	private static final long COME_IN_ANIMATION_DURATION_MILLIS = 500;
	private static final long GO_OUT_ANIMATION_DURATION_MILLIS = 500;
	/**
	 * Idle time after the last touch before the listener is told the slider is finished: 2000 ms.
	 */
	private static final long SHOW_DURATION_MILLIS = 2 * 1000;

	// width and center are set at construct time
	private float m_xPosition;
	private float m_yPosition;
	private float m_totalWidth;
	private float m_totalHeight;

	// defines bar specifics
	private float m_currentBarPercentage; // from 0 (left most of bar) to 1 (right most of bar)
	private int m_barColor;
	private float m_barWidth;
	private float m_leftLineStartX;
	private float m_leftLineStartY;
	private float m_leftLineEndX;
	private float m_leftLineEndY;
	private float m_rightLineStartX;
	private float m_rightLineStartY;
	private float m_rightLineEndX;
	private float m_rightLineEndY;
	private float m_iconSize;
	private float m_iconPadding; // amount of space between the line and the sun icon

	// all icon values are set anytime the bar percentage changes
	private float m_iconCenterX;
	private float m_iconCenterY;
	private float m_iconHalfSize;
	private Paint m_barLinePaint;
	private RectF m_sunIconRect;
	private Bitmap m_sunIconBitmap;
	private Paint m_iconBitmapPaint;
	private Rect m_sunIconSrcRect;

	private PPAnimation m_comeInAnimation;
	private PPAnimation m_goOutAnimation;

	private CameraExposureSliderListener m_cameraExposureSliderListener;

	private boolean m_draggingExposure;

	// used for go out logic
	private long m_goOutTimerStartedTime;

	public CameraExposureSliderView(final Context context) {
		this(context, null);
	}

	public CameraExposureSliderView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraExposureSliderView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor calls init(), so only it yields a slider that can draw. x and y give
	 * the centre of the view, not its corner.
	 */
	public CameraExposureSliderView(final Context context, final float x, final float y, final float width, final float height) {
		this(context);
		m_xPosition = x;
		m_yPosition = y;
		m_totalWidth = width;
		m_totalHeight = height;

		init();
	}

	private void init() {
		// set the default values to start at midpoint
		m_currentBarPercentage = 0.5f;

		// get the most common resource values
		m_iconPadding = getResources().getDimensionPixelSize(R.dimen.camera_exposure_icon_padding);
		m_barColor = ContextCompat.getColor(getContext(), R.color.camera_exposure_line_color);
		m_barWidth = getContext().getResources().getDimensionPixelSize(R.dimen.camera_exposure_bar_width);
		m_iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.camera_exposure_icon_size);
		// The icon's top edge uses the same half size, so the rect is centred on its vertical
		// midpoint.
		m_iconHalfSize = m_iconSize / 2;

		// calculate the icon position from the center
		m_iconCenterY = m_totalHeight / 2;
		// Needs m_iconSize, m_iconHalfSize and m_currentBarPercentage set first. With width 400
		// and icon 40, 0.5 gives (360 * 0.5) + 20 = 200.
		calculateIconCenterX();

		// create the initial icon rect
		m_sunIconRect = new RectF(m_iconCenterX - m_iconHalfSize, m_iconCenterY - m_iconHalfSize, m_iconCenterX + m_iconHalfSize, m_iconCenterY + m_iconHalfSize);
		// create the sun icon
		m_sunIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_sun_icon);
		m_sunIconSrcRect = new Rect(0, 0, m_sunIconBitmap.getWidth(), m_sunIconBitmap.getHeight());

		// create the horizontal bar exposure lines
		m_leftLineStartX = m_iconHalfSize;
		m_leftLineStartY = m_iconCenterY;

		m_leftLineEndY = m_iconCenterY;

		m_rightLineStartY = m_iconCenterY;
		m_rightLineEndX = m_totalWidth - m_iconHalfSize;
		m_rightLineEndY = m_iconCenterY;
		// Must follow calculateIconCenterX, because both inner line ends derive from
		// m_iconCenterX.
		calculateBarLinePositions();

		// create the line paint
		m_barLinePaint = new Paint();
		m_barLinePaint.setAntiAlias(true);
		m_barLinePaint.setStyle(Paint.Style.STROKE);
		m_barLinePaint.setStrokeWidth(m_barWidth);
		m_barLinePaint.setColor(m_barColor);

		// create the icon paint
		m_iconBitmapPaint = new Paint();
		m_iconBitmapPaint.setAntiAlias(true);

		// Turns the centre into a top-left corner. For example, x 300 and width 200 give
		// setX(200).
		setX(m_xPosition - (m_totalWidth/2));
		setY(m_yPosition - (m_totalHeight/2));

		// allow the view to be touched
		setOnTouchListener(this);
	}

	public void startWidget() {
		restartShowTime();
	}

	private void restartShowTime() {
		// The start time acts as a token: restarting the timer turns any earlier pending runnable
		// into a no-op.
		m_goOutTimerStartedTime = new Date().getTime();
		final long currentTimerInitiated = m_goOutTimerStartedTime;
		ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				if(m_goOutTimerStartedTime == currentTimerInitiated && m_cameraExposureSliderListener != null) {
					// we finished without any touches, see if we can go out now
					m_cameraExposureSliderListener.onExposureSliderViewFinished();
				}
			}
		}, SHOW_DURATION_MILLIS);
	}

	private void updateSunIconRect() {
		// Only horizontal edges change, since the icon's vertical position is fixed.
		m_sunIconRect.left = m_iconCenterX - m_iconHalfSize;
		m_sunIconRect.right = m_iconCenterX + m_iconHalfSize;
	}

	private void calculateBarLinePositions() {
		// recalculate the right side of the left line
		m_leftLineEndX = m_iconCenterX - m_iconHalfSize - m_iconPadding;
		// also recalculate the left side of the right line while we're at it
		m_rightLineStartX = m_iconCenterX + m_iconHalfSize + m_iconPadding;
	}

	private void calculateIconCenterX() {
		// calculate the icon position from the center
		m_iconCenterX = ((m_totalWidth - m_iconSize) * m_currentBarPercentage) + m_iconHalfSize;
	}

	public void setCameraExposureSliderListener(final CameraExposureSliderListener listener) {
		m_cameraExposureSliderListener = listener;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// A segment is skipped when the icon plus padding covers it, at or near either end of the
		// bar.
		if(m_leftLineEndX > m_leftLineStartX) {
			// draw the left part of the line
			canvas.drawLine(m_leftLineStartX, m_leftLineStartY, m_leftLineEndX, m_leftLineEndY, m_barLinePaint);
		}
		if(m_rightLineStartX < m_rightLineEndX) {
			// draw the right part of the line
			canvas.drawLine(m_rightLineStartX, m_rightLineStartY, m_rightLineEndX, m_rightLineEndY, m_barLinePaint);
		}
		// draw the icon over the line

		canvas.drawBitmap(m_sunIconBitmap, m_sunIconSrcRect, m_sunIconRect, m_iconBitmapPaint);
	}

	private void updateValueForAnimateInStep(final float percentage) {
		// nothing for now
	}

	private void moveExposureToTouchLocation(final MotionEvent motionEvent) {
		// move exposure to touch point
		float currentBarPercentage = (motionEvent.getX() - m_leftLineStartX) / (m_rightLineEndX - m_leftLineStartX);

		if(currentBarPercentage < 0) {
			currentBarPercentage = 0;
		} else if (currentBarPercentage > 1) {
			currentBarPercentage = 1;
		}

		m_currentBarPercentage = currentBarPercentage;

		// we're done, update locations
		calculateIconCenterX();
		updateSunIconRect();
		calculateBarLinePositions();

		if(m_cameraExposureSliderListener != null) {
			// The listener is notified only for touch moves; setExposurePercentage does not notify
			// it.
			m_cameraExposureSliderListener.onExposureSliderPercentageUpdated(m_currentBarPercentage);
		}

		invalidate();
	}

	public void setExposurePercentage(final float percentage) {
		// Not clamped. Callers must pass 0..1, or the icon is placed outside the bar.
		m_currentBarPercentage = percentage;

		// we're done, update locations
		calculateIconCenterX();
		updateSunIconRect();
		calculateBarLinePositions();

		invalidate();
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent motionEvent) {
		// Once a drag has started, every later event is claimed, including multi-finger ones.
		boolean handlingTouch = m_draggingExposure; // already dragging exposure, already handling the touch
		if(motionEvent.getPointerCount() == 1) { // only handle touches with one finger
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (m_draggingExposure) {
						moveExposureToTouchLocation(motionEvent);
						restartShowTime();
					}
					break;

				case MotionEvent.ACTION_UP:
					if(m_draggingExposure) {
						moveExposureToTouchLocation(motionEvent);
						restartShowTime();
					}
					m_draggingExposure = false;
					break;

				case MotionEvent.ACTION_CANCEL:
					m_draggingExposure = false;
					break;

				case MotionEvent.ACTION_DOWN:
					// A drag starts only when the touch is above m_totalHeight; x is not checked,
					// and the clamp covers it.
					if (motionEvent.getY() < m_totalHeight) {
						// in confines of y-axis
						m_draggingExposure = true;
						moveExposureToTouchLocation(motionEvent);
						restartShowTime();
						handlingTouch = true;
					}
					break;
			}
		}

		return handlingTouch;
	}

	@Override
	public void onAnimationFinished(final PPAnimation animationObject) {
		// NO-OP
	}

	@Override
	public void onAnimationStep(final float animationPercentage, final PPAnimation animationObject) {
		invalidate();
	}

	public interface CameraExposureSliderListener {
		void onExposureSliderPercentageUpdated(final float percent);
		void onExposureSliderViewFinished();
	}
}
