package com.zennerix.ppdrawing.util;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Draws its view through the given matrix. The matrix is held, not copied, so later changes to it
 * show on the next draw.
 */
public class MatrixAnimation extends Animation
{
    private final Matrix m_matrix;

    public MatrixAnimation (final Matrix matrix)
    {
        m_matrix = matrix;
    }

    @Override
    protected void applyTransformation (final float interpolatedTime, final Transformation t)
    {
        t.getMatrix().set(m_matrix);
    }
}
