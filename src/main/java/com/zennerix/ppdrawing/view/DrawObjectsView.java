/*
 * Keeps the drawing's objects both as child views and in an ordered list, and routes touches to
 * them. Text objects are built from a bitmap rendered from an EditText, and can later be updated
 * or removed by identifier. Once enableTouch has made this view its own touch listener, each
 * ACTION_DOWN picks the object whose center is nearest the touch. That event and all later ones,
 * until the next down, are forwarded to that object. A GestureDetector sees the same events and on
 * a long press hands the current target, if it is a TextDrawObject, to the listener for editing.
 */
package com.zennerix.ppdrawing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zennerix.ppdrawing.model.TextObjectDetails;
import com.zennerix.ppdrawing.util.MathUtil;
import com.zennerix.ppdrawing.util.PPDrawImageUtil;
import com.zennerix.ppdrawing.view.draw_objects.BaseDrawObject;
import com.zennerix.ppdrawing.view.draw_objects.TextDrawObject;

import java.util.ArrayList;

/**
 * A view which holds all DrawObjects and passes touches on to them
 */
public class DrawObjectsView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Callback fired from onLongTouch when a long press lands on a text object.
     */
    public interface DrawObjectsViewListener {
        void editTextDrawObject(final TextDrawObject item);
    }

    private final static float MAX_ITEM_SCALE = 4.f;
    private final static float MIN_ITEM_SCALE = 0.2f;


	/**
	 * onTouch and onLongTouch both hold this lock while reading m_drawObjects and m_actionView,
	 * since the long-press callback arrives separately from the touch stream.
	 */
	private final Object m_drawObjectsLock = new Object();
	
	/**
	 * List order is insertion order; it decides ties in the nearest-object search, where the lower
	 * index wins.
	 */
	private ArrayList<BaseDrawObject> m_drawObjects;

    private GestureDetector m_longTapGestureDetector;

    /**
     * Object receiving touch events; chosen on each ACTION_DOWN and kept for the rest of the
     * gesture, and read by onLongTouch.
     */
    private BaseDrawObject m_actionView = null;
    private float m_totalWidth = 0;
    private float m_totalHeight = 0;
    private float m_centerX = 0;
    private float m_centerY = 0;
    private float m_initialRotate = 0;
    private float m_initialPinchScale = 0;

    /**
     * May be null; onLongTouch checks before calling it.
     */
    protected DrawObjectsViewListener m_listener;

    public DrawObjectsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupView();
    }

    public DrawObjectsView(Context context) {
        this(context, null);

        // The one-argument constructor chains through the other two, so setupView runs three times
        // here; each run replaces the list and detector, and nothing has been added yet.
        setupView();
    }

    public DrawObjectsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        setupView();
    }

    /**
     * Creates the empty object list and a detector whose long-press callback goes to onLongTouch.
     */
    protected void setupView() {
        m_drawObjects = new ArrayList<>();

        m_longTapGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                onLongTouch(e);
            }
        });
    }

    public void setListener(final DrawObjectsViewListener listener) {
        m_listener = listener;
    }



    /**
     * With no touch listener set, onTouch never runs, so objects receive no events and long
     * presses are not detected.
     */
    public void disableTouch() {
        setOnTouchListener(null);
    }

    public void enableTouch() {
        setOnTouchListener(this);
    }

    /**
	 * Method simply draws current view (holding drawings) onto a copy of the given bitmap
	 */
	public Bitmap drawToBitmap(final Bitmap destBitmap, final Rect destRect) {
        // The copy is mutable, which Canvas needs, and leaves destBitmap untouched.
        Bitmap returnBitmap = destBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas cacheCanvas = new Canvas(returnBitmap);

        setDrawingCacheEnabled(true);
        Bitmap thisBitmap = getDrawingCache();
        // fromRect covers the whole cache, so the view is scaled into destRect; e.g. a 1080x1920
        // view drawn into a 540x960 destRect is halved.
        Rect fromRect = new Rect(0, 0, thisBitmap.getWidth(), thisBitmap.getHeight());
        Paint paint = new Paint();
        cacheCanvas.drawBitmap(thisBitmap, fromRect, destRect, paint);
        setDrawingCacheEnabled(false);

        return returnBitmap;
	}

    /**
     * Adding the object as a child view makes it render and appear in the drawing cache used by
     * drawToBitmap; appending puts it last in tie-breaks.
     */
    public void addTextDrawObjectForTextView(final EditText editTextView, final TextObjectDetails textObjectDetails) {
        Bitmap bitmap = PPDrawImageUtil.bitmapWithEditText(editTextView);

        TextDrawObject textDrawObject = new TextDrawObject(getContext(), bitmap);
        textDrawObject.setTextObjectDetails(textObjectDetails);

        m_drawObjects.add(textDrawObject);

        addView(textDrawObject);
    }

    /**
     * Only the first object with a matching identifier is considered; if it is not a
     * TextDrawObject nothing changes, and with no match nothing happens.
     */
    public void updateTextDrawObjectWithId(String identifier, EditText editTextView, TextObjectDetails textObjectDetails) {
        Bitmap bitmap = PPDrawImageUtil.bitmapWithEditText(editTextView);

        for (int i = 0; i < m_drawObjects.size(); i++) {
            BaseDrawObject baseDrawObject = m_drawObjects.get(i);
            if (baseDrawObject.identifier.equals(identifier)) {
                if (baseDrawObject instanceof TextDrawObject) {
                    TextDrawObject textDrawObject = (TextDrawObject) baseDrawObject;
                    textDrawObject.updateWithImage(bitmap);
                    textDrawObject.setTextObjectDetails(textObjectDetails);
                }

                break;
            }
        }
    }

    public void removeTextDrawObjectWithId(final String identifier) {
        for (int i = 0; i < m_drawObjects.size(); i++) {
            BaseDrawObject baseDrawObject = m_drawObjects.get(i);
            if (baseDrawObject.identifier.equals(identifier)) {
                if (baseDrawObject instanceof TextDrawObject) {
                    removeView(baseDrawObject);

                    TextDrawObject textDrawObject = (TextDrawObject) baseDrawObject;
                    textDrawObject.cleanUp();

                    // Removing by index inside the loop is fine because the loop breaks
                    // immediately afterwards.
                    m_drawObjects.remove(i);
                }

                break;
            }
        }
    }

    // View.OnTouchListener
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // With no objects the event is still consumed, but neither the detector nor any object
        // sees it.
        if (m_drawObjects == null || m_drawObjects.size() == 0) {
            return true;
        }

        // The detector's long-press callback fires later, by which point the ACTION_DOWN below has
        // already chosen m_actionView.
        m_longTapGestureDetector.onTouchEvent(ev);


        synchronized (m_drawObjectsLock) {
            final int action = ev.getAction();
            // Masking strips the pointer index; only ACTION_DOWN changes the target, and every
            // other action goes to the current one.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    int targetViewIndex = 0;

                    if (m_drawObjects.size() > 0) {
                        m_actionView = m_drawObjects.get(targetViewIndex);
                    }

                    // let's see if there is another draw object closer to this point
                    // than the current target view
                    float closestDistance = Float.MAX_VALUE;
                    // Nearest center wins; e.g. centers at (100,100) and (300,100) with a touch at
                    // (180,100) give distances 80 and 120, so index 0 is chosen.
                    for (int i = 0; i < m_drawObjects.size(); i++) {
                        BaseDrawObject drawObject = m_drawObjects.get(i);
                        float distToDrawObject = MathUtil.distanceFromPoint(drawObject.getCenterPoint(), new PointF(ev.getX(), ev.getY()));
                        if (distToDrawObject < closestDistance) {
                            closestDistance = distToDrawObject;
                            targetViewIndex = i;
                        }
                    }

                    m_actionView = m_drawObjects.get(targetViewIndex);

                    break;
                }
            }

            // The event is passed unchanged, in this view's coordinates, with the object itself as
            // the view argument.
            m_actionView.onTouch(m_actionView, ev);
        }

        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    protected void initialize() {
    }

    /**
     * Runs from the detector's long-press callback; only text objects are reported, so a long
     * press on other objects does nothing.
     */
    protected void onLongTouch(MotionEvent ev) {
        synchronized (m_drawObjectsLock) {
            if (m_drawObjects != null && m_drawObjects.size() > 0) {
                if (m_actionView instanceof TextDrawObject) {
                    if (m_listener != null) {
                        m_listener.editTextDrawObject((TextDrawObject) m_actionView);
                    }
                }
            }
        }
    }


}
