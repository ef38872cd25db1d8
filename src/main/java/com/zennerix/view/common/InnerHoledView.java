/*
 * Draws its image as usual, then erases a filled circle at the view's center with radius half the
 * height, leaving a round transparent hole. The hardware layer gives the view its own buffer, so
 * the CLEAR mode erases pixels there. The size is read once, on the first draw.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class InnerHoledView extends AppCompatImageView{

	@SuppressWarnings("unused")
	private static final String TAG = "InnerHoledView";
	private Paint m_paint;
	private float m_width, m_height;
	private boolean m_initialized;

	public InnerHoledView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (m_initialized == false){
			m_initialized = true;
			m_width = getWidth();
			m_height = getHeight();
		}

		m_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawCircle(m_width/2f, m_height/2f, m_height/2f, m_paint);
	}
}
