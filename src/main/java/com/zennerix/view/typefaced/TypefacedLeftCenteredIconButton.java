/*
 * A TypefacedButton that draws its text and left compound drawable as one group centred
 * horizontally, instead of leaving the icon at the left edge. Gravity is set to left so the
 * content starts at the padding, and onDraw then shifts the canvas right by half of the unused
 * width.
 */
package com.zennerix.view.typefaced;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;

public class TypefacedLeftCenteredIconButton extends TypefacedButton {
    public TypefacedLeftCenteredIconButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    }

    public TypefacedLeftCenteredIconButton(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefacedLeftCenteredIconButton(final Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        float mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        TransformationMethod method = getTransformationMethod();
        // Measures the transformed text, for example all-caps, so the width matches what is
        // actually drawn.
        String text = (method != null) ? method.getTransformation(getText(), this).toString() : getText().toString();
        float mTranslateX = getPaint().measureText(text);
        Drawable drawable = getCompoundDrawables()[0];
        int offset = (drawable != null) ? drawable.getIntrinsicWidth() : 0;
        int padding = (mTranslateX > 0 && drawable != null) ? getCompoundDrawablePadding() : 0;
        // Example: 200 px inner width, 80 px of text, a 24 px icon and 8 px drawable padding give
        // (200 - 112) / 2 = 44 px of shift. The padding counts only when both text and icon are
        // present.
        mTranslateX = (mWidth - (mTranslateX + offset + padding)) / 2f;
        canvas.translate(mTranslateX, 0);
        super.onDraw(canvas);
    }
}
