/*
 * Draws the same progress arc as CircularProgressView, but its color can cycle continuously.
 * startAnimatingFadeColors runs a ten-second PPAnimation on an invisible helper view that is added
 * to this view's parent. Each step in onAnimationStep blends between neighbouring colors of the
 * ring base, one, two, three, four and back to base, and stores the result in
 * m_currentProgressColor, which onDraw applies. When a cycle finishes, a new one starts while
 * m_animatingFadeColors is still set; stopAnimatingFadeColors clears the flag and tears down the
 * animation and helper view. Callbacks from the superclass progress animation are told apart by
 * comparing the animation object, and are passed on to the superclass.
 */
package com.zennerix.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.zennerix.ppdrawing.util.ColorUtil;
import com.zennerix.view.PPAnimation;

/*******************************************************************************
 *
 *  This view behaves the same as CircularProgressView, but has the ability to
 *  cycle the color of the displayed progress indicator
 *
 *******************************************************************************/
public class CircularColoredProgressView extends CircularProgressView implements PPAnimation.PPAnimationListener {

    private static final String TAG = CircularColoredProgressView.class.getSimpleName();

    /**
     * Loop flag read by animateFadeColorsLoop; once it is cleared, a finishing cycle does not
     * start the next one.
     */
    private boolean m_animatingFadeColors;
    PPAnimation m_fadeColorsAnimation;  // used only if opting to animate fading through color-progressColor values
    View m_fadeColorsAniView;  // an invisible view used to animate the fadeToColors progressColor

    /**
     * Base color of the fade cycle and the color restored after each cycle; it is a separate field
     * from the superclass m_progressColor, so setProgressColor does not change it.
     */
    private int m_progressColor;
    private int m_ringColor;

    /**
     * Color that onDraw paints the arc with; it is rewritten on every fade step.
     */
    private int m_currentProgressColor;
    private int m_fadeToColorOne;
    private int m_fadeToColorTwo;
    private int m_fadeToColorThree;
    private int m_fadeToColorFour;


    public CircularColoredProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircularColoredProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularColoredProgressView(Context context) {
        super(context);
    }

    /**
     * Set the progress indicator colors
     *
     * @param progressColor is the ARGB color of the actual progress display
     * @param ringColor is the ARGB color of the larger outer ring (this is a full 360 degrees)
     */
    public void setDrawColors(final int progressColor, final int ringColor) {
        // Both the base color and the current draw color are set, so the new color is used on the
        // next draw even when no fade is running.
        m_progressColor = progressColor;
        m_ringColor = ringColor;
        m_currentProgressColor = progressColor;
    }

    /**
     * When animating the color of the progress display, the color fades
     * progress->1->2->3->4->back-to-progress based on the following color values.
     */
    public void setFadeToColors(final int fadeToColorOne, final int fadeToColorTwo, final int fadeToColorThree, final int fadeToColorFour) {
        m_fadeToColorOne = fadeToColorOne;
        m_fadeToColorTwo = fadeToColorTwo;
        m_fadeToColorThree = fadeToColorThree;
        m_fadeToColorFour = fadeToColorFour;
    }

    /**
     * Start looping through the configured fade-colors until stopped
     */
    public void startAnimatingFadeColors() {
        // The flag must be set before the loop call, because the loop does nothing while the flag
        // is false.
        m_animatingFadeColors = true;
        animateFadeColorsLoop();
    }

    private void animateFadeColorsLoop() {
        // Starting only when no fade animation exists keeps repeated start calls from stacking a
        // second cycle over a running one.
        if (m_animatingFadeColors && (null == m_fadeColorsAnimation)) {
            // The helper view only carries the animation, so it is created once and reused; this
            // view must already have a ViewGroup parent, since getParent() is cast and used here.
            if (null == m_fadeColorsAniView) {
                m_fadeColorsAniView = new View(getContext());
                ViewGroup parentViewGroup = (ViewGroup)getParent();
                parentViewGroup.addView(m_fadeColorsAniView);
            }
            // Each cycle lasts 10000 ms; with the decelerating interpolator, the early color
            // transitions pass faster than the later ones.
            m_fadeColorsAnimation = new PPAnimation(new DecelerateInterpolator(), 10*1000/*milliseconds*/, m_fadeColorsAniView);
            m_fadeColorsAnimation.setAnimationListener(this);
            m_fadeColorsAniView.startAnimation(m_fadeColorsAnimation);
        }
    }

    public void stopAnimatingFadeColors() {
        // Clearing the flag first means a finish callback that arrives during teardown will not
        // restart the loop.
        m_animatingFadeColors = false;
        if (null != m_fadeColorsAnimation) {
            // Nulling the field lets a later startAnimatingFadeColors build a new animation,
            // because animateFadeColorsLoop only starts one when the field is null.
            m_fadeColorsAnimation.removeAnimationListener();
            m_fadeColorsAnimation.cancel();
            m_fadeColorsAnimation = null;
        }
        // The helper view is removed and dropped only if it is still attached; the next start then
        // creates and adds a fresh one.
        if ((null != m_fadeColorsAniView) && (null != m_fadeColorsAniView.getParent())) {
            ViewGroup parent = (ViewGroup)m_fadeColorsAniView.getParent();
            parent.removeView(m_fadeColorsAniView);
            m_fadeColorsAniView = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes and paint are set up lazily on the first draw, when the view's width and height
        // are known.
        if (!m_initialized) {
            init();
        }
        float progressDrawDegrees = 360.0f * m_currentDrawProgress;
        // This override does not call super.onDraw, so the arc is drawn only here, with the paint
        // color reset on every frame because fade steps keep changing m_currentProgressColor.
        m_linePaint.setColor(m_currentProgressColor);
        canvas.drawArc(
                m_halfLineThickness,
                m_halfLineThickness,
                m_totalWidth - m_halfLineThickness,
                m_totalHeight - m_halfLineThickness,
                180f/*start-angle*/,
                progressDrawDegrees,
                false/*use-center*/,
                m_linePaint);
    }

    @Override
    public void onAnimationStep(float animationPercentage, PPAnimation animationObject) {

        // Identity comparison separates the fade cycle from the superclass progress animation,
        // which is handled in the else branch.
        if (animationObject == m_fadeColorsAnimation) {

            // progress-color is determined first by choosing which pair
            // of colors to interpolate between, then interpolating between
            // those two colors
            float colorProgressForTransition = animationPercentage*5;  // 5 transitions [0..4]
            int color1, color2;
            int transitionStep = 0;
            // Whole units are stripped off to find the transition and the fraction within it. At
            // animationPercentage 0.5 the value 2.5 loses two units, which gives transitionStep 2
            // and a fraction of 0.5, halfway from color two to color three. Because the test is
            // strictly greater than 1.0, a value of exactly 1.0 stays in the earlier step with a
            // fraction of 1.0.
            while (colorProgressForTransition > 1.0) {
                transitionStep++;
                colorProgressForTransition -= 1.0;
            }

            if (0 == transitionStep) {
                color1 = m_progressColor;
                color2 = m_fadeToColorOne;
            } else if (1 == transitionStep) {
                color1 = m_fadeToColorOne;
                color2 = m_fadeToColorTwo;
            } else if (2 == transitionStep) {
                color1 = m_fadeToColorTwo;
                color2 = m_fadeToColorThree;
            } else if (3 == transitionStep) {
                color1 = m_fadeToColorThree;
                color2 = m_fadeToColorFour;
            } else {
                color1 = m_fadeToColorFour;
                color2 = m_progressColor;
            }
            float color1R = ColorUtil.getRedFloatValueFromARGBColor(color1);
            float color1G = ColorUtil.getGreenFloatValueFromARGBColor(color1);
            float color1B = ColorUtil.getBlueFloatValueFromARGBColor(color1);
            float color1A = ColorUtil.getAlphaFloatValueFromARGBColor(color1);
            float color2R = ColorUtil.getRedFloatValueFromARGBColor(color2);
            float color2G = ColorUtil.getGreenFloatValueFromARGBColor(color2);
            float color2B = ColorUtil.getBlueFloatValueFromARGBColor(color2);
            float color2A = ColorUtil.getAlphaFloatValueFromARGBColor(color2);

            // Each channel, alpha included, is interpolated linearly on its float component value,
            // and the four results are packed back into an ARGB int.
            float newRFloat = color1R + (color2R - color1R)*colorProgressForTransition;
            float newGFloat = color1G + (color2G - color1G)*colorProgressForTransition;
            float newBFloat = color1B + (color2B - color1B)*colorProgressForTransition;
            float newAFloat = color1A + (color2A - color1A)*colorProgressForTransition;
            m_currentProgressColor = ColorUtil.colorWithComponentFloatValues(newAFloat, newRFloat, newGFloat, newBFloat);

            invalidate();
        } else {
            super.onAnimationStep(animationPercentage, animationObject);
        }
    }

    @Override
    public void onAnimationFinished(PPAnimation animationObject) {
        if (animationObject == m_fadeColorsAnimation) {
            // The color snaps back to the base color; then the finished animation is released and,
            // if looping is still on, a new cycle starts. The field must be null before
            // animateFadeColorsLoop runs, because it only starts an animation when the field is
            // null.
            m_currentProgressColor = m_progressColor;
            if (null != m_fadeColorsAnimation) {
                m_fadeColorsAnimation.removeAnimationListener();
                m_fadeColorsAnimation.cancel();
                m_fadeColorsAnimation = null;
                animateFadeColorsLoop();
            }
            invalidate();
        } else {
            super.onAnimationFinished(animationObject);
        }
    }

}
