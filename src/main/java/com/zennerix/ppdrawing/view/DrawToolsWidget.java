/*
 * A toolbar inflated from a layout whose draw, text and brush-size buttons report to a
 * DrawToolsListener; it also hands a parent layout and color listener on to its embedded
 * ColorChooserWidget. The brush-size button toggles a HorizontalBrushSizeChooserWidget. The
 * chooser is created inside the parent layout beside the button with a grow animation and removed
 * after a shrink animation. When the chooser reports it is finished, its current size goes to the
 * listener and it is closed. setParentLayout must be called first; otherwise the brush button does
 * nothing.
 */
package com.zennerix.ppdrawing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zennerix.ppdrawing.R;
import com.zennerix.ppdrawing.view.color_choosers.ColorChooserWidget;

/**
 * Implements the chooser's listener so the chooser can report back through
 * brushSizeChooseFinished.
 */
public class DrawToolsWidget extends RelativeLayout implements HorizontalBrushSizeChooserWidget.HorizontalBrushSizeChooserListener {

    public interface DrawToolsListener {
        void onDrawButtonClicked();
        void onTextButtonClicked();

        void onBrushSizeSelected(final float brushSize);
    }

    private ImageButton m_textButton;
    private ImageButton m_drawButton;
    private ImageButton m_brushSizeButton;
    private RelativeLayout m_parentLayout;
    /**
     * Non-null while the chooser is shown or still shrinking; onBrushButtonClicked uses it as the
     * open/closed flag.
     */
    private HorizontalBrushSizeChooserWidget m_brushSizeChooserWidget;

    private DrawToolsListener m_listener;

    private ColorChooserWidget m_colorChooserWidget;
    private ColorChooserWidget.ColorChooserWidgetListener m_colorChooserListener;


    public DrawToolsWidget(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DrawToolsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DrawToolsWidget(Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating with attachToRoot true makes the buttons children of this widget, so the
     * findViewById calls below find them.
     */
    private void init(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.draw_tool_widget, this, true);

        ButterKnife.bind(this);

        m_drawButton = (ImageButton)findViewById(R.id.draw_button);
        m_drawButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDrawButtonClicked(v);
            }
        });

        m_textButton = (ImageButton)findViewById(R.id.text_button);
        m_textButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTextButtonClicked(v);
            }
        });

        m_brushSizeButton = (ImageButton)findViewById(R.id.brush_size_button);
        m_brushSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBrushButtonClicked(v);
            }
        });

        m_colorChooserWidget = (ColorChooserWidget)findViewById(R.id.color_chooser_widget);
        if (m_parentLayout != null) {
            m_colorChooserWidget.setParentLayout(m_parentLayout);
        }

        if (m_colorChooserListener != null) {
            m_colorChooserWidget.setListener(m_colorChooserListener);
        }
    }

    /**
     * Stored so it can also be forwarded if the color chooser is set up later, and forwarded at
     * once if it already exists.
     */
    public void setColorChooserWidgetListener(final ColorChooserWidget.ColorChooserWidgetListener listener) {
        m_colorChooserListener = listener;
        if (m_colorChooserWidget != null) {
            m_colorChooserWidget.setListener(m_colorChooserListener);
        }
    }

    /**
     * Plays the fade resource on this widget only; visibility itself is not changed here.
     */
    public void hideToolWidget() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_anim);
        startAnimation(animation);
    }

    public void showToolWidget() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anim);
        startAnimation(animation);
    }

    public void setToolsListener(final DrawToolsListener toolsListener) {
        m_listener = toolsListener;
    }

    /**
     * This layout hosts the brush chooser and is also given to the color chooser.
     */
    public void setParentLayout(final RelativeLayout parentLayout) {
        m_parentLayout = parentLayout;
        if (m_colorChooserWidget != null) {
            m_colorChooserWidget.setParentLayout(m_parentLayout);
        }
    }

    /**
     * Any existing chooser is removed without animation and replaced by a fresh one.
     */
    private void addBrushSizeChooser() {
        if (m_parentLayout == null) {
            return;
        }

        if (m_brushSizeChooserWidget != null) {
            m_parentLayout.removeView(m_brushSizeChooserWidget);
            m_brushSizeChooserWidget = null;
        }

        // Width is 75% of the parent's width; e.g. a 1000 px parent gives a 750 px chooser.
        float desiredWidth = m_parentLayout.getWidth() * 0.75f;
        float desiredHeight = getResources().getDimensionPixelSize(R.dimen.brush_size_bar_full_height);

        m_brushSizeChooserWidget = new HorizontalBrushSizeChooserWidget(getContext());
        m_brushSizeChooserWidget.setListener(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(desiredWidth), Math.round(desiredHeight));
        m_brushSizeChooserWidget.setLayoutParams(params);

        m_parentLayout.addView(m_brushSizeChooserWidget);

        // setX/setY are relative to m_parentLayout, so the chooser lands beside the button only
        // where that layout's origin matches the window's.
        int [] loc = new int[2];
        m_brushSizeButton.getLocationInWindow(loc);

        // The chooser's right edge meets the button's left edge; with height 100 and button top
        // 500, yPos is 440, putting the chooser's 80% line at 520.
        float xPos = loc[0] - desiredWidth;
        float yPos = loc[1] - (desiredHeight * (0.8f - 0.2f));

        m_brushSizeChooserWidget.setX(xPos);
        m_brushSizeChooserWidget.setY(yPos);

        // The parent width cancels out, leaving width / width, so the pivot is the chooser's right
        // edge.
        float pivotX = desiredWidth / (m_parentLayout.getWidth());
        pivotX *= (m_parentLayout.getWidth() / desiredWidth);

        // As with pivotX, the parent height cancels, leaving 0.8, so growth starts from 80% of the
        // way down the right edge.
        float pivotY = (desiredHeight * 0.8f) / m_parentLayout.getHeight();
        pivotY *= (m_parentLayout.getHeight() / desiredHeight);

        // Scales from 1% to full size over 300 ms; fillAfter keeps the final frame.
        Animation grow = new ScaleAnimation(0.01f, 1.f, 0.01f, 1.f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        grow.setFillAfter(true);
        grow.setDuration(300);

        m_brushSizeChooserWidget.startAnimation(grow);

        m_brushSizeChooserWidget.onShown();
    }

    private void removeBrushSizeChooser() {
        if (m_parentLayout == null) {
            return;
        }

        if (m_brushSizeChooserWidget != null) {
            // Same pivots as the grow animation, (1.0, 0.8), computed from the chooser's laid-out
            // size.
            float pivotX = ((float) m_brushSizeChooserWidget.getWidth()) / (m_parentLayout.getWidth());
            pivotX *= ((float) m_parentLayout.getWidth() / m_brushSizeChooserWidget.getWidth());

            float pivotY = (m_brushSizeChooserWidget.getHeight() * 0.8f) / m_parentLayout.getHeight();
            pivotY *= ((float) m_parentLayout.getHeight() / m_brushSizeChooserWidget.getHeight());

            Animation shrink = new ScaleAnimation(1.f, 0.01f, 1.f, 0.01f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
            shrink.setFillAfter(true);
            shrink.setDuration(300);

            shrink.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal and clearing happen only when the shrink ends, so the chooser stays
                    // visible while shrinking and still counts as open until then.
                    m_parentLayout.removeView(m_brushSizeChooserWidget);
                    m_brushSizeChooserWidget = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            m_brushSizeChooserWidget.startAnimation(shrink);

            // Called as soon as the shrink starts, not when it ends.
            m_brushSizeChooserWidget.onHidden();

        }
    }


    public void onDrawButtonClicked(final View v) {
        if (m_listener != null) {
            m_listener.onDrawButtonClicked();
        }
    }

    public void onBrushButtonClicked(final View v) {
        if (m_brushSizeChooserWidget != null) {
            // close the brush size chooser
            removeBrushSizeChooser();
        } else {
            // display brush size chooser
            addBrushSizeChooser();
        }

    }

    public void onTextButtonClicked(final View v) {
        if (m_listener != null) {
            m_listener.onTextButtonClicked();
        }
    }

    /**
     * The size is read from the stored chooser rather than the argument; the chooser is closed
     * even when no listener is set.
     */
    @Override
    public void brushSizeChooseFinished(HorizontalBrushSizeChooserWidget brushSizeChooserWidget) {
        if (m_listener != null) {
            m_listener.onBrushSizeSelected(m_brushSizeChooserWidget.getCurrentBrushSize());
        }

        removeBrushSizeChooser();
    }
}
