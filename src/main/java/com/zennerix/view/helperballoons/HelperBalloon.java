/*
 * Draws a tooltip-style balloon: a rounded, shadowed, bordered box holding wrapped text, a
 * triangular pointer on the side chosen by gravity, and an optional icon. Instances come from the
 * nested Builder. Its values are copied in through the setters by the private constructor, which
 * then measures the view once. Text width plus padding gives the box, and the arrow length is
 * added on every side to give the total size. onDraw places the box inside that margin and draws
 * fill, border and text. It then builds the pointer triangle from gravity and pointer offset and
 * paints it over the box edge. Anchor and content views are held weakly, and dismissal only sets a
 * flag that callers can query.
 */
package com.zennerix.view.helperballoons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.R;
import com.zennerix.util.ViewUtil;
import com.zennerix.view.typefaced.TypefaceManager;

import java.lang.ref.WeakReference;

/**
 * The Builder path is the one that sets the size fields, text paint and icon, so a balloon meant
 * to be drawn should be created through Builder.build().
 */
public class HelperBalloon extends View {
    private static final long FADE_OUT_DURATION_MILLIS = 700;

	/**
	 * Held as weak references so the balloon does not keep these views alive; the getters return
	 * null once a view is collected or when none was given.
	 */
	private WeakReference<View> m_contentView;
	private WeakReference<View> m_anchorView;
	private int m_gravity;
	private int m_color;
	private int m_borderColor;
	private String m_text;
	private boolean m_dismissOnTouch;
	
	private float m_boxOffsetX;
    private float m_boxOffsetY;
    /**
     * Moves the pointer tip along its edge from a base position; for BOTTOM a negative value, and
     * for LEFT a negative value or one above the total height, switches to a corner pointer
     * instead.
     */
    private float m_pointerOffset;

    private boolean m_anchorX;

	/**
	 * Pixel sizes computed once in the builder constructor and never recomputed, so later setter
	 * calls do not resize the balloon.
	 */
	private float m_totalWidth;
	private float m_totalHeight;
	private float m_textWidth;
	private float m_textHeight;
	private float m_arrowLength;
	private float m_paddingSize;
	private float m_boxWidth;
	
	private Paint m_boxPaint;
	private Paint m_borderPaint;
	private Paint m_pointerPaint;
	private Paint m_erasePaint;
	/**
	 * Reused on every draw and refilled from the size fields, so onDraw allocates no rectangle for
	 * the box.
	 */
	private RectF m_boxRect;
	private TextPaint m_textPaint;
	
	/**
	 * A dimension resource id, not a pixel value; it is resolved to m_textWidth only in the
	 * builder constructor.
	 */
	private int m_textWidthDimensionResource;
	private int m_iconBitmapResource;
	/**
	 * Icon fields stay null when no icon resource was given, and onDraw skips the icon in that
	 * case.
	 */
	private Bitmap m_iconImage;
	private Rect m_iconSourceRect;
	private Rect m_iconDestRect;
	
	/**
	 * Only set by dismiss() and read by wasDismissed(); nothing in this class hides or removes the
	 * view because of it.
	 */
	private boolean m_wasDismissed;
	
	/**
	 * Builder class to help create the balloon. 
	 * <p>It is important to note that when HelperBalloon is built, it is not automatically added to the parent view
	 * hierarchy. It is the responsibility of the user to do so by calling ViewGroup#addView or ViewGroup#addView(View, ViewGroup.LayoutParams).
	 * <p>Here's an example on how to build and add the HelperBalloon.
	 * <pre>
	 * {@code
	 *
	 *  HelperBalloon m_balloon = 
	 *                      new HelperBalloon.Builder(activity).
     *                              anchor(someView).
     *                              gravity(Gravity.BOTTOM | Gravity.CENTER).
     *                              text("Some text").
     *                              textWidthDimensionResource(R.dimen.some_dimension_resource).
     *                              build();
     *  ((ViewGroup)someView.getParent()).addView(m_balloon, someView.getLayoutParams());                           
	 * }
	 * </pre>
	 */
	public static class Builder {
	    private Context context;
	    private boolean anchorX;
	    
	    private View contentView;
	    private View anchor;
	    private int gravity;
	    private int color;
	    private int borderColor;
	    private String text;
	    private int textWidthDimensionResource;
	    private boolean dismissOnTouch;
	    private float boxOffsetX;
	    private float boxOffsetY;
        private float pointerOffset;
	    private int iconBitmapResource;
	    
	    /**
	     * Only anchorX gets a non-default start value; every other field starts at zero, null or
	     * false, and a color left at 0 is a fully transparent ARGB value.
	     */
	    public Builder(Context context) {	
	    	this.context = context;
	        anchorX = true;
	    }
	    
	    /**
         * Sets the content view of the balloon.
         * @param v content view
         * @return Builder.
         */
        public Builder contentView(View v) {
            this.contentView = v;
            return this;
        }
	    
	    public Builder anchorX(boolean val) {
	        this.anchorX = val;
	        return this;
	    }

	    
	    public Builder gravity(int gravity) {
	        this.gravity = gravity;
	        return this;
	    }
	    
	    public Builder color(int color) {
	        this.color = color;
	        return this;
	    }
	    
	    public Builder textWidthDimensionResource(final int textWidthDimenResource) {
	    	this.textWidthDimensionResource = textWidthDimenResource;
	    	return this;
	    }
	    
	    public Builder iconBitmapResource(final int iconBitmapResource) {
	    	this.iconBitmapResource = iconBitmapResource;
	    	return this;
	    }
	    
	    public Builder anchor(View anchor) {
	        this.anchor = anchor;
	        return this;
	    }

	    public Builder borderColor(int borderColor) {
	        this.borderColor = borderColor;
	        return this;
	    }
	    
	    public Builder text(final String text) {
	    	this.text = text;
	    	return this;
	    }
	    
	    public Builder boxOffsetX(final float boxOffsetX) {
	    	this.boxOffsetX = boxOffsetX;
	    	return this;
	    }
	    
	    public Builder boxOffsetY(final float boxOffsetY) {
	    	this.boxOffsetY = boxOffsetY;
	    	return this;
	    }

        public Builder pointerOffset(final float pointerOffset) {
            this.pointerOffset = pointerOffset;
            return this;
        }

	    public Builder dismissOnTouch(boolean dismissOnTouch) {
	    	this.dismissOnTouch = dismissOnTouch;
	    	return this;
	    }
	    
	    /**
	     * The text and text width dimension resource must be set before calling this, because the
	     * constructor measures the text with them straight away.
	     */
	    public HelperBalloon build() {
	        return new HelperBalloon(context, this);
	    }
	}
	
	/**
	 * The inflation constructors only allocate the paints, an empty rect and empty text; sizes,
	 * the text paint's size and typeface, and the icon are not set up on this path.
	 */
	public HelperBalloon(Context context) {
	    this(context, (AttributeSet) null);
	}
	
	public HelperBalloon(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
	public HelperBalloon(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	    m_boxPaint = new Paint();
	    m_borderPaint = new Paint();
	    m_pointerPaint = new Paint();
	    m_boxRect = new RectF(0, 0, 0, 0);
	    m_textPaint = new TextPaint();
	    m_text = "";
	}

    /**
     * The setters run first because the measuring steps below read the stored text, border color
     * and text width resource. After that the view size is fixed.
     */
    private HelperBalloon(Context context, final Builder builder) {
        super(context);
        m_boxPaint = new Paint();
        m_borderPaint = new Paint();
        m_pointerPaint = new Paint();
        m_boxRect = new RectF(0, 0, 0, 0);
        this.m_anchorX = builder.anchorX;

        setContentView(builder.contentView);
        setGravity(builder.gravity);

        setColor(builder.color);
        setAnchorView(builder.anchor);
        setText(builder.text);
        setBorderColor(builder.borderColor);
        setTextWidthDimensionResource(builder.textWidthDimensionResource);
        setDismissOnTouch(builder.dismissOnTouch);
        setBoxOffsetX(builder.boxOffsetX);
        setBoxOffsetY(builder.boxOffsetY);
        setPointerOffset(builder.pointerOffset);
        setIconBitmapResource(builder.iconBitmapResource);

        // The text width decides where lines wrap, and the box is this width plus padding on both
        // sides.
        m_textWidth = getContext().getResources().getDimensionPixelSize(m_textWidthDimensionResource);
        m_paddingSize = getContext().getResources().getDimensionPixelSize(R.dimen.helper_balloon_padding);

        // For example, a 200 px text width with 16 px padding gives a 232 px box.
        m_boxWidth = m_textWidth + (2 * m_paddingSize);

        m_arrowLength = getContext().getResources().getDimensionPixelSize(R.dimen.helper_balloon_arrow_length);

        // Arrow room is reserved on both sides even though the pointer uses one side, so the box
        // always sits arrowLength in from every edge; with a 20 px arrow the 232 px box gives 272
        // px.
        m_totalWidth = m_boxWidth + (2 * m_arrowLength);

        float textSize = getContext().getResources().getDimensionPixelSize(R.dimen.helper_balloon_text_size);

        m_textPaint = new TextPaint();
        m_textPaint.setTypeface(TypefaceManager.get().getTypeface(getResources().getString(R.string.opensans_regular)));
        m_textPaint.setTextSize(textSize);
        m_textPaint.setAntiAlias(true);
        // Text is drawn in the border color, not in the fill color.
        m_textPaint.setColor(m_borderColor);

        // The text is laid out at the fixed width only to learn its wrapped height; onDraw builds
        // its own layout from the same text and width.
        StaticLayout staticLayout = new StaticLayout(m_text, m_textPaint, (int) m_textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0, false);

        m_textHeight = staticLayout.getHeight();

        // For example, 40 px of text, 16 px padding and a 20 px arrow give 40 + 32 + 40 = 112 px.
        m_totalHeight = m_textHeight + 2 * m_paddingSize + (2 * m_arrowLength);

        m_erasePaint = new Paint();
        m_erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Set to hardware here, but onDraw may switch to a software layer so the shadow shows.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Runs last because it depends on the icon resource copied in by the setter above.
        loadIconBitmap();
    }

	/**
	 * A resource id of 0 means no icon, and this method then leaves the icon fields null.
	 */
	private void loadIconBitmap() {
		if (m_iconBitmapResource != 0) {
			final int ICON_WH = getResources().getDimensionPixelSize(R.dimen.helper_balloon_icon_size);
			m_iconImage = BitmapFactory.decodeResource(getResources(), m_iconBitmapResource);
			// The whole bitmap is the source, scaled into a square of the configured icon size at
			// the view's top-left, unless onDraw moves it for a known drawable.
			m_iconSourceRect = new Rect(0, 0, m_iconImage.getWidth(), m_iconImage.getHeight());
			m_iconDestRect = new Rect(0, 0, ICON_WH, ICON_WH);
		}
	}
	
	public boolean wasDismissed() {
	    return m_wasDismissed;
	}
	
	/**
	 * Sets a flag only; any hiding or removal is left to whoever checks wasDismissed().
	 */
	public void dismiss() {
	    m_wasDismissed = true;
	}

	/**
	 * Sets the resource id of the icon drawn on the balloon.
	 * @param resourceId
	 */
	public void setIconBitmapResource(final int resourceId) {
		m_iconBitmapResource = resourceId;
	}
	
	public int getIconBitmapResource() {
		return m_iconBitmapResource;
	}

	public View getAnchorView() {
		return m_anchorView != null ? m_anchorView.get() : null;
	}

	/**
	 * Stored weakly; passing null is allowed and makes getAnchorView() return null.
	 */
	public void setAnchorView(View anchorView) {
		m_anchorView = new WeakReference<View>(anchorView);
	}

	public View getContentView() {
		return m_contentView != null ? m_contentView.get() : null;
	}

	public void setContentView(View contentView) {
		m_contentView = new WeakReference<View>(contentView);
	}
	
	public int getGravity() {
		return m_gravity;
	}

	public void setGravity(int gravity) {
		m_gravity = gravity;
	}

    public int getColor() {
		return m_color;
	}

	public void setColor(int color) {
		m_color = color;
	}
	
	public float getPointerOffset() {
	    return m_pointerOffset;
	}
	
	public void setPointerOffset(final float pointerOffset) {
	    m_pointerOffset = pointerOffset;
	}
	
	public float getBoxOffsetX() {
	    return m_boxOffsetX;
	}
	
	public void setBoxOffsetX(final float boxOffsetX) {
	    m_boxOffsetX = boxOffsetX;
	}
	
	public float getBoxOffsetY() {
	    return m_boxOffsetY;
	}
	
	public void setBoxOffsetY(final float boxOffsetY) {
	    m_boxOffsetY = boxOffsetY;
	}
	
	public int getBorderColor() {
		return m_borderColor;
	}

	public void setBorderColor(final int borderColor) {
		m_borderColor = borderColor;
	}

	public String getText() {
		return m_text;
	}

	/**
	 * Changes the text drawn on the next onDraw, but the box keeps the height measured at
	 * construction.
	 */
	public void setText(final String text) {
		this.m_text = text;
	}

	public boolean isDismissOnTouch() {
		return m_dismissOnTouch;
	}

	public void setDismissOnTouch(boolean dismissOnTouch) {
		m_dismissOnTouch = dismissOnTouch;
	}
	
	public int getTextWidthDimensionResource() {
		return m_textWidthDimensionResource;
	}

	/**
	 * Dimension resource for the width of the text.
	 * @param textWidthDimensionResource
	 */
	public void setTextWidthDimensionResource(final int textWidthDimensionResource) {
		// Has effect only before measurement in the builder constructor; setting it afterwards
		// does not change m_textWidth.
		m_textWidthDimensionResource = textWidthDimensionResource;
	}
	
	/**
	 * The full view width, including arrow room on both sides; the height getter likewise includes
	 * arrow room top and bottom.
	 */
	public float getTotalWidth() {
		return m_totalWidth;
	}
	
	public float getTotalHeight() {
		return m_totalHeight;
	}
	
	public float getPaddingSize() {
		return m_paddingSize;
	}
	
	public boolean isAnchorX() {
	    return m_anchorX;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        m_boxPaint.setStyle(Paint.Style.FILL);
        m_boxPaint.setColor(m_color);

        // Rebuilt on each draw from the current text at the measured width, so it wraps the same
        // way as the layout used for sizing.
        StaticLayout sl = new StaticLayout(m_text, m_textPaint, (int) (m_textWidth), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);

        // offsets of the box inside the view
        float x = 0;
        // Box origin inside the view; both stay 0, so the box position depends only on the arrow
        // margin.
        float y = 0;

        final float CORNER_RADIUS = getContext().getResources().getDimensionPixelSize(R.dimen.helper_balloon_corner_radius);
        final float BORDER_WIDTH = getContext().getResources().getDimensionPixelSize(R.dimen.helper_balloon_border_width);

        // The box is inset by arrowLength on every side; with 272 by 112 px and a 20 px arrow it
        // spans 20..252 by 20..92.
        m_boxRect.left = x + m_arrowLength;
        m_boxRect.top = y + m_arrowLength;
        m_boxRect.right = m_totalWidth - m_arrowLength;
        m_boxRect.bottom = m_totalHeight - m_arrowLength;
        // use a software layer where needed so the shadow gets drawn
        if (ViewUtil.useSoftwareLayerForShadow())
            setLayerType(View.LAYER_TYPE_SOFTWARE, m_boxPaint);
        // set a shadow for the balloon
        m_boxPaint.setShadowLayer(CORNER_RADIUS, 0, CORNER_RADIUS, ContextCompat.getColor(getContext(), R.color.light_black));
        // The shadow is blurred by the corner radius and shifted down by the same amount, and it
        // comes from the fill paint so only the fill casts it.
        canvas.drawRoundRect(m_boxRect, CORNER_RADIUS, CORNER_RADIUS, m_boxPaint);

        m_borderPaint.setColor(m_borderColor);
        m_borderPaint.setStyle(Paint.Style.STROKE);
        m_borderPaint.setStrokeWidth(BORDER_WIDTH);
        // The border is stroked after the fill so it lies on top of it.
        canvas.drawRoundRect(m_boxRect, CORNER_RADIUS, CORNER_RADIUS, m_borderPaint);

        canvas.save();
        // Moves the origin to the box's inner padded corner so the layout draws its text from (0,
        // 0).
        canvas.translate(m_boxRect.left + m_paddingSize, m_boxRect.top + m_paddingSize);
        sl.draw(canvas);
        canvas.restore();

        // The pointer is first filled in the box color; the same paint is switched to stroke and
        // border color further down, so its style is reset here on each draw.
        m_pointerPaint.setColor(m_color);
        // draw background pointer (pointer occupies whole arrow width)
        m_pointerPaint.setStyle(Paint.Style.FILL);
        m_pointerPaint.setAntiAlias(true);

        // contentPoint is the pointer tip. The anchor points end the two border strokes on the box
        // edge. The corner points sit BORDER_WIDTH further into the box so the fill also covers
        // the box border under the pointer's base.
        Point anchorPoint1 = new Point();
        Point anchorPoint2 = new Point();
        Point contentPoint = new Point();
        Point cornerPoint1 = new Point();
        Point cornerPoint2 = new Point();

        int[] locationAnchor = new int[2];
		if (getAnchorView() != null) {
			getAnchorView().getLocationOnScreen(locationAnchor);
		}
        
		int[] locationContainer = new int[2];
        getLocationOnScreen(locationContainer);

        // Vertical gravity is tested before horizontal gravity, so BOTTOM combined with LEFT takes
        // the BOTTOM branch. In the TOP case, with 16 px padding, a 20 px arrow, an 8 px radius
        // and offset 0, the tip is at (34, 112) and the base runs from x 24 to 44 on the box
        // bottom at y 92.
        if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            // Pointer should be at the very bottom of the view

            contentPoint
                    .set((int) (x + m_paddingSize + (m_arrowLength / 2) + CORNER_RADIUS + m_pointerOffset),
                            (int) (m_totalHeight));

            // a1
            anchorPoint1.set((int) (contentPoint.x - (m_arrowLength / 2)),
                    (int) (contentPoint.y - m_arrowLength));

            // c1
            cornerPoint1.set((int) (contentPoint.x - (m_arrowLength / 2)),
                    (int) (contentPoint.y - (m_arrowLength + BORDER_WIDTH)));
            // c2
            cornerPoint2.set((int) (contentPoint.x + (m_arrowLength / 2)),
                    (int) (contentPoint.y - (m_arrowLength + BORDER_WIDTH)));

            // a2
            anchorPoint2.set((int) (contentPoint.x + (m_arrowLength / 2)),
                    (int) (contentPoint.y - m_arrowLength));

        } else if ((getGravity() & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            // Pointer should be at the very top of the view

            if (m_pointerOffset < 0) {
                // A negative offset turns the pointer into a diagonal at the box's top-left
                // corner. Its tip is the view origin and its sides end at the ends of the corner
                // arc, for example (20, 28) and (28, 20). The corner points equal the anchor
                // points, so the fill does not reach into the box.
                cornerPoint1.set((int) m_boxRect.left, (int) (m_boxRect.top + CORNER_RADIUS));
                anchorPoint1.set((int) m_boxRect.left, (int) (m_boxRect.top + CORNER_RADIUS));
                contentPoint.set(0, 0);
                cornerPoint2.set((int) (m_boxRect.left + CORNER_RADIUS), (int) m_boxRect.top);
                anchorPoint2.set((int) (m_boxRect.left + CORNER_RADIUS), (int) m_boxRect.top);
            } else {
                // Mirror of the TOP case: the tip is on the view's top edge and the base lies on
                // the box top, arrowLength below it.
                contentPoint
                        .set((int) (x + m_paddingSize + (m_arrowLength / 2) + CORNER_RADIUS + m_pointerOffset),
                                0);

                // a1
                anchorPoint1.set((int) (contentPoint.x - (m_arrowLength / 2)),
                        (int) (contentPoint.y + m_arrowLength));

                // c1
                cornerPoint1.set((int) (contentPoint.x - (m_arrowLength / 2)),
                        (int) (contentPoint.y + (m_arrowLength + BORDER_WIDTH)));
                // c2
                cornerPoint2.set((int) (contentPoint.x + (m_arrowLength / 2)),
                        (int) (contentPoint.y + (m_arrowLength + BORDER_WIDTH)));

                // a2
                anchorPoint2.set((int) (contentPoint.x + (m_arrowLength / 2)),
                        (int) (contentPoint.y + m_arrowLength));
            }

        } else if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            // Pointer should be at the right side of the view

            if (m_pointerOffset > m_totalHeight) {
				// An offset beyond the total height puts the tip at the view's bottom-right
				// corner, which with the example sizes is (272, 112). Its sides end at the ends of
				// the box's bottom-right corner arc.
				cornerPoint1.set((int) (m_boxRect.right - CORNER_RADIUS), (int) m_boxRect.bottom);
				anchorPoint1.set((int) (m_boxRect.right - CORNER_RADIUS), (int) m_boxRect.bottom);
				contentPoint.set((int) (m_boxRect.right + m_arrowLength), (int) (m_boxRect.bottom + m_arrowLength));
				cornerPoint2.set((int) m_boxRect.right, (int) (m_boxRect.bottom - CORNER_RADIUS));
				anchorPoint2.set((int) m_boxRect.right, (int) (m_boxRect.bottom - CORNER_RADIUS));
			}
			else if (m_pointerOffset < 0) {
				// A negative offset puts the tip on the view's top edge, straight above the box's
				// right edge, with its sides ending at the ends of the top-right corner arc.
				cornerPoint1.set((int) (m_boxRect.right - CORNER_RADIUS), (int) m_boxRect.top);
				anchorPoint1.set((int) (m_boxRect.right - CORNER_RADIUS), (int) m_boxRect.top);
				contentPoint.set((int) (m_boxRect.right + m_arrowLength), 0);
				cornerPoint2.set((int) m_boxRect.right, (int) (m_boxRect.top + CORNER_RADIUS));
				anchorPoint2.set((int) m_boxRect.right, (int) (m_boxRect.top + CORNER_RADIUS));
			}
			else {
                // The tip is on the view's right edge and the base is on the box's right side.
                // With the example sizes and offset 0 the tip is at (272, 34) and the base runs
                // from y 24 to 44 at x 252. The RIGHT case below mirrors this, with the tip at x
                // 0.
                contentPoint
                        .set((int) (x + m_totalWidth),
                                (int) (y + m_paddingSize + (m_arrowLength / 2) + CORNER_RADIUS + m_pointerOffset));

                // a1
                anchorPoint1.set((int) (contentPoint.x - (m_arrowLength)),
                        (int) (contentPoint.y - m_arrowLength / 2));

                // c1
                cornerPoint1.set((int) (contentPoint.x - (m_arrowLength + BORDER_WIDTH)),
                        (int) (contentPoint.y - m_arrowLength / 2));
                // c2
                cornerPoint2.set((int) (contentPoint.x - (m_arrowLength + BORDER_WIDTH)),
                        (int) (contentPoint.y + m_arrowLength / 2));

                // a2
                anchorPoint2.set((int) (contentPoint.x - (m_arrowLength)),
                        (int) (contentPoint.y + m_arrowLength / 2));
            }
        } else if ((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            // Pointer should be at the left side of the view

            contentPoint
                    .set((int) (x),
                            (int) (y + m_paddingSize + (m_arrowLength / 2) + CORNER_RADIUS + m_pointerOffset));

            // a1
            anchorPoint1.set((int) (contentPoint.x + m_arrowLength),
                    (int) (contentPoint.y - m_arrowLength / 2));

            // c1
            cornerPoint1.set((int) (contentPoint.x + m_arrowLength + BORDER_WIDTH),
                    (int) (contentPoint.y - m_arrowLength / 2));
            // c2
            cornerPoint2.set((int) (contentPoint.x + m_arrowLength + BORDER_WIDTH),
                    (int) (contentPoint.y + m_arrowLength / 2));

            // a2
            anchorPoint2.set((int) (contentPoint.x + m_arrowLength),
                    (int) (contentPoint.y + m_arrowLength / 2));

        }
			
        // fill the pointer
        Path ppath = new Path();
        // When gravity matches none of the branches, every point stays at (0, 0) and both paths
        // collapse to nothing.
        ppath.moveTo(cornerPoint1.x, cornerPoint1.y);
        ppath.lineTo(contentPoint.x, contentPoint.y);
        ppath.lineTo(cornerPoint2.x, cornerPoint2.y);
        ppath.lineTo(cornerPoint1.x, cornerPoint1.y);

        // Drawn after the box border, so the part of the border under the pointer's base is
        // painted over and the pointer joins the box.
        canvas.drawPath(ppath, m_pointerPaint);

        // draw the pointer border
        Path path2 = new Path();
        // Left open along the base so that no border line separates pointer and box.
        path2.moveTo(anchorPoint1.x, anchorPoint1.y);
		path2.lineTo(contentPoint.x, contentPoint.y);
		path2.lineTo(anchorPoint2.x, anchorPoint2.y);

        m_pointerPaint.setStyle(Paint.Style.STROKE);
        m_pointerPaint.setStrokeWidth(BORDER_WIDTH);
        m_pointerPaint.setColor(m_borderColor);
        canvas.drawPath(path2, m_pointerPaint);

		// Drawn last, so the icon sits above the box, text and pointer.
		if (m_iconImage != null) {
			// Two known drawables are moved to their own configured offsets at the configured icon
			// size; any other icon keeps the top-left square set in loadIconBitmap.
			if (m_iconBitmapResource == R.drawable.ic_nav_menu) {
				m_iconDestRect.left = getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_icon_x_offset);
				m_iconDestRect.top = getResources().getDimensionPixelSize(R.dimen.helper_balloon_drawer_icon_y_offset);
				m_iconDestRect.right = m_iconDestRect.left + getResources().getDimensionPixelSize(R.dimen.helper_balloon_icon_size);
				m_iconDestRect.bottom = m_iconDestRect.top + getResources().getDimensionPixelSize(R.dimen.helper_balloon_icon_size);
			}
			else if (m_iconBitmapResource == R.drawable.icon_ev_favorite) {
				m_iconDestRect.left = getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_like_like_icon_x_offset);
				m_iconDestRect.top = getResources().getDimensionPixelSize(R.dimen.helper_balloon_event_details_like_like_icon_y_offset);
				m_iconDestRect.right = m_iconDestRect.left + getResources().getDimensionPixelSize(R.dimen.helper_balloon_icon_size);
				m_iconDestRect.bottom = m_iconDestRect.top + getResources().getDimensionPixelSize(R.dimen.helper_balloon_icon_size);
			}
			// A null paint draws the bitmap with default settings, scaling the full source bitmap
			// into the destination square.
			canvas.drawBitmap(m_iconImage, m_iconSourceRect, m_iconDestRect, null);
		}
	}
	
}
