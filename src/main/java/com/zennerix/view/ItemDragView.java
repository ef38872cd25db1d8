/*
 * Draws a bitmap snapshot of another view that follows touch positions passed in from outside.
 * setupWithViewToDrag must come before any draw or touch call, and onDraw runs init lazily once
 * this view has a size. onCustomTouchMoved moves the item and updates an optional trash zone.
 * onCustomTouchReleased starts a finish animation that fades the item out or slides it to a
 * destination, then reports to the listener. cleanUp recycles the snapshot and stops drawing.
 */
package com.zennerix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.util.common.MathUtil;

public class ItemDragView extends View
{
	private static final String TAG = "ItemDragView";
	/**
	 * The snapshot is drawn 3% larger while dragged, and the non-delete finish animation shrinks
	 * it back to scale 1.
	 */
	private static final float DEFAULT_SCALE = 1.03f;

	public ItemDragView(final Context context)
	{
		this(context, (AttributeSet)null);
	}

	public ItemDragView(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ItemDragView(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	private RectF m_bitmapDestRect;
	private Rect m_bitmapSourceRect;
	private boolean m_usesTrash;
	private Bitmap m_draggingBitmap;
	/**
	 * Item coordinates are the centre of the drawn bitmap, since updateBitmapRects spreads it half
	 * its scaled size to each side.
	 */
	private float m_itemStartX, m_itemStartY;
	private float m_itemCurrentX, m_itemCurrentY;
	private float m_itemReleasedX, m_itemReleasedY;
	private float m_touchStartX, m_touchStartY;
	private float m_touchCurrentX, m_touchCurrentY;
	private float m_trashOriginX, m_trashOriginY;
	private float m_trashDistance;
	private ItemDragViewListener m_listener;
	private boolean m_inTrashArea;

	private PPAnimation m_finishSlideAnimation;
	/**
	 * Runs from 1 at the trash origin down to 0 at m_trashDistance, and is 0 outside the trash
	 * area.
	 */
	private float m_inTrashRegionFraction;

	private float m_totalWidth, m_totalHeight;
	private boolean m_initialized, m_finished;
	private boolean m_deletingItem;
	private float m_deleteingItemAlpha;

	private float m_itemScale = DEFAULT_SCALE;

	private Paint m_deleteOverlayPaint;
	private Paint m_bitmapPaint;

	public void setListener(final ItemDragViewListener listener)
	{
		m_listener = listener;
	}

	public void setupWithViewToDrag(final View viewToDrag, final float startX, final float startY,
		final float startTouchX, final float startTouchY, final boolean usesTrash, final float trashDistance)
	{
		final int width = viewToDrag.getWidth();
		final int height = viewToDrag.getHeight();

		m_usesTrash = usesTrash;
		m_trashDistance = trashDistance;

		// Bitmap.createBitmap rejects a zero width or height, so viewToDrag must already be laid
		// out.
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		viewToDrag.draw(canvas);

		m_draggingBitmap = bitmap;
		m_itemStartX = startX;
		m_itemStartY = startY;
		m_itemCurrentX = startX;
		m_itemCurrentY = startY;
		m_touchStartX = startTouchX;
		m_touchStartY = startTouchY;
		m_touchCurrentX = startTouchX;
		m_touchCurrentY = startTouchY;

		m_bitmapSourceRect = new Rect(0, 0, 0, 0);
		m_bitmapDestRect = new RectF(0, 0, 0, 0);

		updateBitmapRects();
	}

	public void init()
	{
		if (!m_initialized)
		{
			m_initialized = true;

			// Size is known only after layout, which is why onDraw calls this lazily rather than
			// setup doing it.
			m_totalWidth = getWidth();
			m_totalHeight = getHeight();

			// delete area at bottom right
			if (m_usesTrash)
			{
				// The trash origin is this view's bottom-right corner.
				m_trashOriginX = m_totalWidth;
				m_trashOriginY = m_totalHeight;

				final int deleteColor = ContextCompat.getColor(getContext(), R.color.red_semi_transparent);
				m_deleteOverlayPaint = new Paint();
				m_deleteOverlayPaint.setColor(deleteColor);
				m_deleteOverlayPaint.setStyle(Paint.Style.FILL);
			}

			m_bitmapPaint = new Paint();
			setLayerType(LAYER_TYPE_SOFTWARE, m_bitmapPaint);
		}
	}

	private void updateBitmapRects()
	{
		m_bitmapSourceRect.left = 0;
		m_bitmapSourceRect.top = 0;
		m_bitmapSourceRect.right = m_draggingBitmap.getWidth();
		m_bitmapSourceRect.bottom = m_draggingBitmap.getHeight();

		// Example: a 200x100 bitmap at scale 1.03 centred on (300, 400) spans left 197, right 403,
		// top 348.5, bottom 451.5.
		m_bitmapDestRect.left = m_itemCurrentX - ((m_draggingBitmap.getWidth() * m_itemScale) / 2);
		m_bitmapDestRect.top = m_itemCurrentY - ((m_draggingBitmap.getHeight() * m_itemScale) / 2);
		m_bitmapDestRect.right = m_itemCurrentX + ((m_draggingBitmap.getWidth() * m_itemScale) / 2);
		m_bitmapDestRect.bottom = m_itemCurrentY + ((m_draggingBitmap.getHeight() * m_itemScale) / 2);
	}

	private void calculateNewPositions(final float touchX, final float touchY)
	{
		m_touchCurrentX = touchX;
		m_touchCurrentY = touchY;

		// The item keeps its offset from the finger. With item start (100, 200), touch start (50,
		// 60) and touch now (70, 90), the item lands at (120, 230).
		final float touchDeltaX = touchX - m_touchStartX;
		final float touchDeltaY = touchY - m_touchStartY;
		m_itemCurrentX = m_itemStartX + touchDeltaX;
		m_itemCurrentY = m_itemStartY + touchDeltaY;

		if (m_usesTrash)
		{
			// Distance is measured from the touch point, not the item centre. Example: with
			// m_trashDistance 200, a touch 100 from the corner gives frac 0.5 and a region
			// fraction of 0.5.
			final float deltaX = (m_trashOriginX - touchX);
			final float deltaY = (m_trashOriginY - touchY);
			final double distChecker = deltaX * deltaX + deltaY * deltaY;
			double distance = 0;
			if (distChecker != 0)
			{
				distance = Math.sqrt(distChecker);
			}

			m_inTrashArea = (distance <= m_trashDistance);
			if (m_inTrashArea)
			{
				final float frac = (float)(distance / m_trashDistance);
				m_inTrashRegionFraction = 1.f - frac;
			}
			else
			{
				m_inTrashRegionFraction = 0.f;
			}
		}

		updateBitmapRects();
	}

	public void cleanUp()
	{
		// m_finished is set before recycling so onDraw returns early instead of drawing a recycled
		// bitmap.
		m_finished = true;
		if (m_draggingBitmap != null && !m_draggingBitmap.isRecycled())
		{
			m_draggingBitmap.recycle();
		}
	}

	////////////////////////////////////////////////////////////////////
	// Animation
	////////////////////////////////////////////////////////////////////

	private void onFinishAnimationStep(final float destinationViewX, final float destinationViewY,
	                                   final float percentage)
	{
		if (m_deletingItem)
		{
			// Deleting only fades the item in place, leaving position and scale as released.
			// Otherwise the item slides from the release point to the destination while the scale
			// shrinks from 1.03 to 1.
			m_deleteingItemAlpha = 1.f - percentage;
		}
		else
		{
			m_itemCurrentX = MathUtil.interpolateFloats(m_itemReleasedX, destinationViewX, percentage);
			m_itemCurrentY = MathUtil.interpolateFloats(m_itemReleasedY, destinationViewY, percentage);
			m_itemScale = MathUtil.interpolateFloats(DEFAULT_SCALE, 1.f, percentage);
		}

		updateBitmapRects();
		invalidate();
	}

	private void performFinishAnimation(final float destinationViewX, final float destinationViewY)
	{
		// Each step goes through onFinishAnimationStep. On finish, a deleted item reports
		// onItemDeleted before onItemDragFinished, and neither is sent without a listener.
		m_finishSlideAnimation = new PPAnimation(new DecelerateInterpolator(), 200L, this);
		m_finishSlideAnimation.setAnimationListener(new PPAnimation.PPAnimationListener()
		{
			@Override
			public void onAnimationStep(float percentage, PPAnimation animationObject)
			{
				onFinishAnimationStep(destinationViewX, destinationViewY, percentage);
			}

			@Override
			public void onAnimationFinished(PPAnimation animationObject)
			{
				if (m_listener != null)
				{
					if (m_deletingItem)
					{
						m_listener.onItemDeleted(ItemDragView.this);
					}

					m_listener.onItemDragFinished(ItemDragView.this);
				}
			}
		});

		startAnimation(m_finishSlideAnimation);
	}

	////////////////////////////////////////////////////////////////////
	// Events
	////////////////////////////////////////////////////////////////////

	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);
		if (m_finished)
		{
			return;
		}

		if (!m_initialized)
		{
			init();
		}

		if (m_deletingItem)
		{
			// The paint's alpha changes only while deleting, so a drag that is not deleted draws
			// at the paint's default full opacity.
			m_bitmapPaint.setAlpha((int)(m_deleteingItemAlpha * 255));
		}

		canvas.drawBitmap(m_draggingBitmap, m_bitmapSourceRect, m_bitmapDestRect, m_bitmapPaint);

		if (m_usesTrash && m_inTrashArea && m_inTrashRegionFraction > 0)
		{
			// The overlay follows how close the touch is to the corner and fades along with the
			// item during deletion. Example: fraction 0.5 and fade alpha 0.4 give 0.2, which is
			// paint alpha 51.
			final float fillAlpha = Math.min(m_inTrashRegionFraction, 1.f);
			final float alpha = m_deletingItem ? fillAlpha * m_deleteingItemAlpha : fillAlpha;
			m_deleteOverlayPaint.setAlpha((int)(alpha * 255.f));
			canvas.drawRect(m_bitmapDestRect, m_deleteOverlayPaint);
		}
	}

	public void onCustomTouchMoved(final float touchX, final float touchY)
	{
		calculateNewPositions(touchX, touchY);
		invalidate();

		if (m_listener != null)
		{
			// The listener gets this view's own dest RectF, which later moves rewrite in place, so
			// it should copy the rect rather than keep it.
			m_listener.onNewItemPosition(touchX, touchY, m_bitmapDestRect);
		}
	}

	public void onCustomTouchReleased(final float touchX, final float touchY,
	                                  final float destinationViewX, final float destinationViewY)
	{
		// Applying the final touch first makes the release point and the trash decision match
		// where the finger lifted. m_deletingItem is fixed from that last test.
		calculateNewPositions(touchX, touchY);
		invalidate();

		m_itemReleasedX = m_itemCurrentX;
		m_itemReleasedY = m_itemCurrentY;
		m_deletingItem = m_inTrashArea;
		if (m_listener != null)
		{
			m_listener.onItemReleased();
		}

		performFinishAnimation(destinationViewX, destinationViewY);
	}

	////////////////////////////////////////////////////////////////////
	// Listener
	////////////////////////////////////////////////////////////////////

	public interface ItemDragViewListener
	{
		void onItemReleased();
		void onItemDeleted(final View draggedView);
		void onItemDragFinished(final View draggedView);
		void onNewItemPosition(final float x, final float y, final RectF itemBounds);
	}
}
