/*
 * Hosts the drawing screen: it inflates a layout with an image, a freehand canvas view, a view of
 * text objects, a tools widget and back, undo and tick buttons, then routes their callbacks. Touch
 * goes either to the canvas or to the objects view, depending on whether the objects view has
 * touch enabled. Choosing text adds a full-size TextToolWidget overlay and fades the buttons out.
 * Closing it fades the overlay away, removes it, and fades the buttons back in. Accepting merges
 * the image, canvas strokes and text objects into one bitmap for the listener, then the view
 * removes itself from the layout given through setParentLayout.
 */
package com.zennerix.ppdrawing.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.zennerix.ppdrawing.PPDrawing;
import com.zennerix.ppdrawing.R;
import com.zennerix.ppdrawing.model.TextObjectDetails;
import com.zennerix.ppdrawing.util.PPDrawImageUtil;
import com.zennerix.ppdrawing.view.color_choosers.ColorChooserWidget;
import com.zennerix.ppdrawing.view.draw_objects.TextDrawObject;

public class PPDrawingImageView extends RelativeLayout implements ColorChooserWidget.ColorChooserWidgetListener,
                                                                 DrawToolsWidget.DrawToolsListener,
                                                                 TextToolWidget.TextToolWidgetListener,
                                                                 DrawCanvasView.DrawCanvasViewListener,
                                                                 DrawObjectsView.DrawObjectsViewListener {
    /**
     * Gets the merged bitmap on accept, or a close call on back; while null, accept skips building
     * the bitmap but still removes the view.
     */
    protected PPDrawing.PPDrawingListener m_listener;

    protected ImageButton m_backButton;
    protected ImageButton m_tickButton;
    protected ImageButton m_undoButton;

    protected DrawToolsWidget m_drawingToolsWidget;

    protected ImageView m_imageView;
    protected Bitmap m_imageBitmap;
    protected DrawCanvasView m_drawCanvasView;
    protected DrawObjectsView m_drawObjectsView;
    /**
     * Non-null from showTextTool until its fade-out animation ends, so it also marks an overlay
     * that is still fading away; showTextTool refuses to open a second one while it is set.
     */
    protected TextToolWidget m_textToolWidget;

    /**
     * Layout this view removes itself from on accept or back; if never set, the view stays
     * attached after either button.
     */
    protected RelativeLayout m_parentLayout;

    //////////////////////////////////////////////////////////////////////
    //////////////////////////  Construction  ////////////////////////////
    //////////////////////////////////////////////////////////////////////

    public PPDrawingImageView(final Context context) {
        super(context);
        init(context);
    }

    public PPDrawingImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PPDrawingImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    //////////////////////////////////////////////////////////////////////
    /////////////////////////  Public Methods  ///////////////////////////
    //////////////////////////////////////////////////////////////////////

    public void setParentLayout(RelativeLayout parentLayout) {
        m_parentLayout = parentLayout;
    }

    public void setListener(final PPDrawing.PPDrawingListener listener) {
        m_listener = listener;
    }

    /**
     * init runs in every constructor, so m_imageView is normally set already and the bitmap is
     * shown at once.
     */
    public void setBitmap(final Bitmap bitmap) {
        m_imageBitmap = bitmap;

        if (m_imageView != null) {
            m_imageView.setImageBitmap(m_imageBitmap);
        }
    }

    /**
     * The tick button's visibility stands for both buttons; every canvas stroke calls this, and
     * the check keeps later strokes from restarting the zoom-in.
     */
    public void showTickUndoButtons() {
        if (m_tickButton.getVisibility() != View.VISIBLE) {
            m_tickButton.setVisibility(View.VISIBLE);
            m_undoButton.setVisibility(View.VISIBLE);

            Animation scaleAnimationTick = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_fade_in_anim);
            Animation scaleAnimationUndo = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_fade_in_anim);
            m_tickButton.startAnimation(scaleAnimationTick);
            m_undoButton.startAnimation(scaleAnimationUndo);
        }
    }

    /**
     * Buttons turn INVISIBLE only when their animations end, so a second call during the fade
     * passes the check again and restarts both animations.
     */
    public void hideTickUndoButtons() {
        if (m_tickButton.getVisibility() == View.VISIBLE) {
            Animation scaleAnimationTick = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_fade_out_anim);
            scaleAnimationTick.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) { }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    m_tickButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) { }
            });

            Animation scaleAnimationUndo = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_fade_out_anim);
            scaleAnimationUndo.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) { }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    m_undoButton.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) { }
            });

            m_tickButton.startAnimation(scaleAnimationTick);
            m_undoButton.startAnimation(scaleAnimationUndo);
        }
    }

    /**
     * Null details open an empty tool for new text; details from editTextDrawObject pre-fill it to
     * edit an existing object.
     */
    private void showTextTool(final TextObjectDetails textObjectDetails) {
        if (m_textToolWidget != null) {
            return;
        }

        m_textToolWidget = new TextToolWidget(getContext());
        m_textToolWidget.setListener(this);
        if (textObjectDetails != null) {
            m_textToolWidget.updateWithTextObjectDetails(textObjectDetails);
        }

        // MATCH_PARENT plus addView after the inflated children makes the tool a full-size overlay
        // drawn above them.
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        m_textToolWidget.setLayoutParams(params);

        addView(m_textToolWidget);

        fadeOutButtons();
    }

    private void hideTextTool() {
        if (m_textToolWidget == null) {
            return;
        }

        // The fullscreen flag is set only when the context is an Activity; with any other context
        // this step is skipped.
        Activity activity = null;
        if (getContext() instanceof  Activity) {
            activity = (Activity)getContext();
        }
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        m_textToolWidget.hideTextWidget();

        Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_anim);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) { }

            // Removal waits for the end of the fade so the fade stays visible; clearing the field
            // here keeps showTextTool blocked until the overlay is gone.
            @Override
            public void onAnimationEnd(final Animation animation) {
                removeView(m_textToolWidget);
                m_textToolWidget = null;
            }

            @Override
            public void onAnimationRepeat(final Animation animation) { }
        });
        m_textToolWidget.startAnimation(fadeOutAnim);

        fadeInButtons();
    }

    /**
     * Objects mode: the objects view takes touch and focus; switchToDrawCanvasMode undoes exactly
     * these four settings.
     */
    public void switchToDrawObjectsMode() {
        m_drawObjectsView.enableTouch();
        m_drawObjectsView.setClickable(true);
        m_drawObjectsView.setFocusableInTouchMode(true);
        m_drawObjectsView.setFocusable(true);
    }

    public void switchToDrawCanvasMode() {
        m_drawObjectsView.disableTouch();
        m_drawObjectsView.setClickable(false);
        m_drawObjectsView.setFocusableInTouchMode(false);
        m_drawObjectsView.setFocusable(false);
    }

    //////////////////////////////////////////////////////////////////////////
    /////////////////////////  Private Methods  //////////////////////////////
    //////////////////////////////////////////////////////////////////////////

    private void init(final Context context) {
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.drawing_image_view, this, true);

        ButterKnife.bind(this);
        m_imageView = (ImageView)findViewById(R.id.image_view);
        if (m_imageBitmap != null) {
            m_imageView.setImageBitmap(m_imageBitmap);
        }
        m_drawObjectsView = (DrawObjectsView)findViewById(R.id.draw_objects_view);
        m_drawObjectsView.setListener(this);
        m_drawCanvasView = (DrawCanvasView)findViewById(R.id.draw_canvasm);
        m_drawCanvasView.setListener(this);

        m_backButton = (ImageButton)findViewById(R.id.back_button);
        m_backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackClicked();
            }
        });
        m_undoButton = (ImageButton)findViewById(R.id.undo_button);
        m_undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onUndoClicked();
            }
        });
        m_tickButton = (ImageButton)findViewById(R.id.tick_button);
        m_tickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                onAcceptClicked();
            }
        });

        m_drawingToolsWidget = (DrawToolsWidget) findViewById(R.id.draw_tools_container_view);
        // This runs from the constructor before the view has a parent, so getRootView returns this
        // view itself, which is a RelativeLayout.
        m_drawingToolsWidget.setParentLayout((RelativeLayout)getRootView());
        m_drawingToolsWidget.setColorChooserWidgetListener(this);
        m_drawingToolsWidget.setToolsListener(this);

        // Start with the canvas taking touches; only the text tool switches to objects mode.
        switchToDrawCanvasMode();
    }

    /**
     * Each button needs its own loaded Animation instance; the tools widget is hidden along with
     * them while the text tool is open.
     */
    private void fadeOutButtons() {
        Animation fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_anim);
        Animation fadeOutAnim2 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_anim);
        Animation fadeOutAnim3 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_anim);

        m_backButton.startAnimation(fadeOutAnim);
        m_undoButton.startAnimation(fadeOutAnim2);
        m_tickButton.startAnimation(fadeOutAnim3);

        m_drawingToolsWidget.hideToolWidget();
    }

    private void fadeInButtons() {
        Animation fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anim);
        Animation fadeInAnim2 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anim);
        Animation fadeInAnim3 = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anim);

        m_backButton.startAnimation(fadeInAnim);
        m_undoButton.startAnimation(fadeInAnim2);
        m_tickButton.startAnimation(fadeInAnim3);

        m_drawingToolsWidget.showToolWidget();
    }

    //////////////////////////////////////////////////////////////////////////
    /////////////////////////  Drawing View Methods  //////////////////////////
    //////////////////////////////////////////////////////////////////////////

    protected Bitmap generateDrawnBitmap() {
        // Layers are applied in order: image, then canvas strokes, then text objects, each over a
        // full-size Rect of the image. Each input bitmap is recycled once the next layer has
        // returned its bitmap, so the caller owns only the last one. With both views null, the
        // image view's bitmap is returned as is.
        Bitmap origImage = PPDrawImageUtil.bitmapFromImageView(m_imageView);
        Bitmap newBitmap = origImage;

        if (m_drawCanvasView != null) {
            newBitmap = m_drawCanvasView.drawToBitmap(origImage, new Rect(0, 0, origImage.getWidth(), origImage.getHeight()));
            origImage.recycle();
        }

        if (m_drawObjectsView != null) {
            origImage = newBitmap;
            newBitmap = m_drawObjectsView.drawToBitmap(origImage, new Rect(0, 0, origImage.getWidth(), origImage.getHeight()));
            origImage.recycle();
        }

        return newBitmap;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////  Button listener methods  ///////////////////////
    //////////////////////////////////////////////////////////////////////

    public void onUndoClicked() {
        if (m_drawCanvasView != null) {
            m_drawCanvasView.undoLastDraw();
        }
    }

    /**
     * The bitmap is built only when a listener exists to take it; the view is removed either way.
     */
    public void onAcceptClicked() {
        if (m_listener != null) {
            Bitmap newBitmap = generateDrawnBitmap();
            m_listener.onDrawingApproved(newBitmap);
        }
        if (m_parentLayout != null) {
            m_parentLayout.removeView(this);
        }
    }

    public void onBackClicked() {
        if (m_listener != null) {
            m_listener.onDrawingViewClosed();
        }
        if (m_parentLayout != null) {
            m_parentLayout.removeView(this);
        }
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////////////  Delegate methods  ///////////////////////////
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onColorSelected(final int colorInt) {
        // Choosing a colour or a brush size (below) returns touch to the canvas and replaces its
        // brush.
        if (m_drawCanvasView != null) {
            switchToDrawCanvasMode();
            m_drawCanvasView.createRoundBrushWithColor(colorInt);
        }
    }

    @Override
    public void onDrawButtonClicked() {
        switchToDrawCanvasMode();
    }

    @Override
    public void onBrushSizeSelected(float brushSize) {
        if (m_drawCanvasView != null) {
            switchToDrawCanvasMode();
            m_drawCanvasView.createRoundBrushWithSize(brushSize);
        }
    }

    @Override
    public void onTextButtonClicked() {
        // The same button opens the tool when none is showing and closes it otherwise; objects
        // mode is set in both cases.
        switchToDrawObjectsMode();

        if (m_textToolWidget == null) {
            showTextTool(null);
        }
        else {
            hideTextTool();
        }
    }

    @Override
    public void onTextToolCancelled() {
        hideTextTool();
    }

    @Override
    public void onTextToolDone() {
        // An identifier with null text removes that object, and an identifier with text updates
        // it. Text without an identifier adds a new object, and neither does nothing. The tool is
        // closed in every case.
        TextObjectDetails textObjectDetails = m_textToolWidget.generateTextObjectDetails();

        if (textObjectDetails.identifier != null) {
            if (textObjectDetails.text == null) {
                m_drawObjectsView.removeTextDrawObjectWithId(textObjectDetails.identifier);
            }
            else {
                m_drawObjectsView.updateTextDrawObjectWithId(textObjectDetails.identifier,
                        m_textToolWidget.getEditTextView(), textObjectDetails);
            }
        }
        else if (textObjectDetails.text != null) {
            m_drawObjectsView.addTextDrawObjectForTextView(m_textToolWidget.getEditTextView(), textObjectDetails);
        }

        hideTextTool();
    }

    @Override
    public void onCanvasDrawnTo() {
        // The first stroke reveals tick and undo; showTickUndoButtons ignores later calls while
        // they are visible.
        showTickUndoButtons();
    }

    @Override
    public void editTextDrawObject(final TextDrawObject textDrawObject) {
        // Tapping an existing text object opens the tool pre-filled with its details; this is
        // ignored while a tool is already open.
        if (textDrawObject != null) {
            showTextTool(textDrawObject.getTextObjectDetails());
        }
    }
}
