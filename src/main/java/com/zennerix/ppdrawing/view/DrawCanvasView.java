/*
 * Touch-drawing canvas: single-pointer touches feed a SmoothQuadraticPath, whose drawNewPathPoints
 * callbacks stamp a round brush bitmap into the offscreen m_drawImage, and onDraw copies that
 * bitmap, or only its dirty region, to the screen. When a stroke starts, the current picture is
 * copied into m_lastDrawImage and saved as a PNG in a temp directory on a new thread, after which
 * its filename is pushed onto m_drawBackstack. undoLastDraw puts m_lastDrawImage back and reloads
 * the next older picture from that stack. init runs lazily from the first onDraw and registers the
 * touch listener last.
 */
package com.zennerix.ppdrawing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zennerix.ppdrawing.R;
import com.zennerix.ppdrawing.model.DrawBackStackItem;
import com.zennerix.ppdrawing.model.SmoothQuadraticPath;
import com.zennerix.ppdrawing.util.PPDrawingCommonUtil;
import com.zennerix.ppdrawing.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DrawCanvasView extends View implements View.OnTouchListener,
                                                    SmoothQuadraticPath.DrawingPathListener
{
    private static final String TAG = "DrawCanvasView";

///////////////////////////////////////////////////////////////////////////////////////////
// Member Variables
///////////////////////////////////////////////////////////////////////////////////////////

    protected int m_color;
    /**
     * Brush diameter in pixels; also feeds drawPointDistance, whose value each new
     * SmoothQuadraticPath receives.
     */
    protected float m_size;
    private boolean m_initialized;

    private int m_totalWidth;
    private int m_totalHeight;

    private float m_centerX;
    private float m_centerY;

    private Rect m_fullRect;
    /**
     * Union of brush stamps not yet shown; null makes onDraw copy the whole bitmap.
     */
    protected Rect m_dirtyRect;

    protected Paint m_brushPaint;
    protected Paint m_drawPaint;
    protected long m_lastDisplayTime;

    /**
     * Offscreen picture holding all strokes; m_drawImageCanvas must wrap whichever bitmap is
     * current, so both are replaced together.
     */
    protected Bitmap m_drawImage;
    protected Canvas m_drawImageCanvas;
    /**
     * Snapshot from before the current stroke, the picture undo restores; null when nothing is
     * left to restore.
     */
    protected Bitmap m_lastDrawImage;
    protected Bitmap m_currentBrushImage;

    protected SmoothQuadraticPath m_drawingPath;

    protected DrawCanvasViewListener m_listener;

    /**
     * m_lastBitmapLock is taken when m_lastDrawImage is copied for saving and when undo replaces
     * it; m_drawBackstackLock guards the list, which the save thread appends to and undo pops
     * from.
     */
    protected final Object m_lastBitmapLock = new Object();
    protected final Object m_drawBackstackLock = new Object();
    /**
     * Filenames of saved snapshots, oldest first.
     */
    protected List<DrawBackStackItem> m_drawBackstack;
    /**
     * False after a stroke starts, true after undo; tells loadLastImageFromDrawBackStack whether
     * the top file duplicates the picture undo just restored.
     */
    protected boolean m_wasLastUndo;

///////////////////////////////////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////////////////////////////////

    public DrawCanvasView (final Context context)
    {
        this(context, (AttributeSet) null);
        setupView();
    }

    public DrawCanvasView (final Context context, final AttributeSet attrs)
    {
        this(context, attrs, 0);
        setupView();
    }

    public DrawCanvasView (final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    /**
     * Sets up only size-independent state: an empty back stack, an emptied temp directory and the
     * initial brush from resources.
     */
    protected void setupView()
    {
        m_drawBackstack = new ArrayList<>();
        clearLastDrawImageDirectory();
        createRoundBrush(getContext().getResources().getDimensionPixelSize(R.dimen.brush_initial_size),
                ContextCompat.getColor(getContext(), R.color.orange));
    }

///////////////////////////////////////////////////////////////////////////////////////////
// Public Access Methods
///////////////////////////////////////////////////////////////////////////////////////////

    protected void init()
    {
        if (m_initialized)
        {
            return;
        }
        m_initialized = true;
        m_dirtyRect = null;

        // Read here because the size is known only after layout; Bitmap.createBitmap throws on a
        // zero width or height.
        m_totalWidth = getWidth();
        m_totalHeight = getHeight();

        m_centerX = m_totalWidth / 2.0f;
        m_centerY = m_totalHeight / 2.0f;

        m_fullRect = new Rect(0, 0, getWidth(), getHeight());

        m_drawImage = Bitmap.createBitmap(m_totalWidth, m_totalHeight, Bitmap.Config.ARGB_8888);
        m_drawImageCanvas = new Canvas(m_drawImage);

        m_brushPaint = new Paint();

        // Registered last, so no touch reaches the drawing code before the bitmap and canvas
        // exist.
        setOnTouchListener(this);
    }

    public void setListener (final DrawCanvasViewListener listener)
    {
        m_listener = listener;
    }

    public void cleanUpView()
    {
        // After this, drawing or undo would reach null or recycled bitmaps, so call it only once
        // the view is done.
        if (m_currentBrushImage != null)
        {
            m_currentBrushImage.recycle();
            m_currentBrushImage = null;
        }
        if (m_lastDrawImage != null)
        {
            m_lastDrawImage.recycle();
            m_lastDrawImage = null;
        }
        if (m_drawImage != null)
        {
            m_drawImage.recycle();
            m_drawImage = null;
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////
// Draw Methods
///////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////
    // Brush Creation
    /////////////////////////////////////////////////////////////////////////

    public void createRoundBrushWithSize (float size)
    {
        m_size = size;
        m_currentBrushImage = generateRoundBrushImage(size, m_color);
    }

    public void createRoundBrushWithColor (int color)
    {
        m_color = color;
        m_currentBrushImage = generateRoundBrushImage(m_size, color);
    }

    public void createRoundBrush (final float size, final int color)
    {
        m_size = size;
        m_color = color;
        m_currentBrushImage = generateRoundBrushImage(size, color);
    }

    public static Bitmap generateRoundBrushImage (final float size, final int color)
    {
        // Example, size 10.4: width 10, a 12×12 bitmap and an antialiased oval filling
        // (1,1)-(10,10), with transparent pixels around the disc.
        final int width = Math.round(size);
        int imageWidth = width + 2;
        Bitmap brush = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        final Canvas newCanvas = new Canvas(brush);
        final RectF rect = new RectF(1, 1, width, width);
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        newCanvas.drawOval(rect, paint);

        return brush;
    }

    /////////////////////////////////////////////////////////////////////////
    // Drawing
    /////////////////////////////////////////////////////////////////////////

    protected void drawBrushAtPoints (final List<PointF> pathPoints)
    {
        // A null list is ignored, but an empty one still reaches the throttled invalidate below.
        if (pathPoints == null) {
            return;
        }
        if (m_currentBrushImage != null)
        {
            for (PointF point : pathPoints)
            {
                // Each stamp is centered on its point; e.g. width 12 at (50.3, 20.7) gives left
                // 44, top 15 and a dirty Rect(44, 15, 56, 27).
                float width = m_currentBrushImage.getWidth();
                float hitWidth = width / 2.0f;
                float leftAdj = point.x - hitWidth;
                float topAdj = point.y - hitWidth;
                float left = Math.round(leftAdj);
                float top = Math.round(topAdj);
                float right = left + width;
                float bottom = top + width;
                Rect illuminateRect = new Rect(Math.round(left), Math.round(top), Math.round(right),
                        Math.round(bottom));
//        Illuminate the canvas rect, then add to the dirty rect
                m_drawImageCanvas.drawBitmap(m_currentBrushImage, point.x - hitWidth, point.y - hitWidth, m_brushPaint);
                addToDirtyRect(illuminateRect);
            }
        }

//        Do not overly invalidate
        if (m_dirtyRect != null && new Date().getTime() - m_lastDisplayTime > 20)
        {
            // Stamps drawn inside the 20 ms window stay in m_dirtyRect and go out with a later
            // invalidate or the full redraw at touch up.
            m_lastDisplayTime = new Date().getTime();
            postInvalidate(m_dirtyRect.left, m_dirtyRect.top, m_dirtyRect.right, m_dirtyRect.bottom);
            m_dirtyRect = null;
        }
    }

    protected void addToDirtyRect (final Rect newRect)
    {
        // Grows to the bounding box of both; e.g. (10,10,20,20) with (15,5,30,18) gives
        // (10,5,30,20).
        if (m_dirtyRect == null)
        {
            m_dirtyRect = newRect;
        }
        else
        {
            int left = Math.min(m_dirtyRect.left, newRect.left);
            int top = Math.min(m_dirtyRect.top, newRect.top);
            int right = Math.max(m_dirtyRect.right, newRect.right);
            int bottom = Math.max(m_dirtyRect.bottom, newRect.bottom);
            m_dirtyRect = new Rect(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw (Canvas canvas)
    {
        if (!m_initialized)
        {
            init();
        }
        if (m_dirtyRect != null)
        {
            // Same source and destination rect, so only the changed region is copied in place.
            canvas.drawBitmap(m_drawImage, m_dirtyRect, m_dirtyRect, m_drawPaint);
            m_dirtyRect = null;
        }
        else
        {
            canvas.drawBitmap(m_drawImage, 0, 0, m_drawPaint);
        }
    }

    /**
     * Returns a new mutable copy of dstBitmap with the whole drawing scaled into dstRect; e.g. a
     * 1000×500 drawing into Rect(0,0,500,250) appears at half size.
     */
    public Bitmap drawToBitmap (final Bitmap dstBitmap, final Rect dstRect)
    {
        Bitmap drawResultBitmap = dstBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas drawResultCanvas = new Canvas(drawResultBitmap);
        Rect srcRect = new Rect(0, 0, m_drawImage.getWidth(), m_drawImage.getHeight());
        drawResultCanvas.drawBitmap(m_drawImage, srcRect, dstRect, m_drawPaint);

        return drawResultBitmap;
    }

    /////////////////////////////////////////////////////////////////////////
    // Undo Logic
    /////////////////////////////////////////////////////////////////////////

    protected void onSingleDrawStarted()
    {
//        Save the undo state
        if (m_lastDrawImage != null)
        {
            m_lastDrawImage.recycle();
            m_lastDrawImage = null;
        }
        // Taken before the stroke's first stamp, so one undo removes the whole stroke.
        m_lastDrawImage = m_drawImage.copy(Bitmap.Config.ARGB_8888, true);
        // Persisted so older pictures can be reloaded after m_lastDrawImage is replaced.
        saveLastDrawImageToFile();

        // The file just queued holds this same picture, so the next undo discards it.
        m_wasLastUndo = false;
    }

    public void clearLastDrawImageDirectory()
    {
        // Deletes each file directly inside the temp directory, which getTempDrawingFileSavePath
        // creates if missing; failed deletions are only logged.
        String savePath = PPDrawingCommonUtil.getTempDrawingFileSavePath(getContext());
        File dir = new File(savePath);
        if (dir.exists())
        {
            File[] dirFiles = dir.listFiles();
            if (dirFiles != null)
            {
                for (int i = 0; i < dirFiles.length; i ++)
                {
                    File file = dirFiles[i];
                    if (!file.delete())
                    {
                        Log.e(TAG, "ERROR: Failed to delete temp drawing file: " + file.getName());
                    }
                }
            }
        }
    }

    protected void saveLastDrawImageToFile()
    {
//        Save the lastBitmap to the file system
        final long saveTime = new Date().getTime();
        final String fileName = String.format(Locale.US, "DRAWING_%d.png", saveTime);
        final String saveFileName = String.format(Locale.US, "%s/%s",
                PPDrawingCommonUtil.getTempDrawingFileSavePath(getContext()), fileName);
        // Compression runs on a new thread. The snapshot is copied first, under the lock, so that
        // m_lastDrawImage can be replaced meanwhile.
        final Bitmap lastBitmap;
        synchronized (m_lastBitmapLock) {
            lastBitmap = m_lastDrawImage.copy(Bitmap.Config.ARGB_8888, true);
        }
        // The entry is pushed only after the PNG is written; on IOException none is pushed, so
        // that picture cannot be restored.
        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(saveFileName));
                    lastBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    lastBitmap.recycle();
                    DrawBackStackItem item = new DrawBackStackItem();
                    item.imageDataFilename = fileName;
                    synchronized (m_drawBackstackLock) {
                        m_drawBackstack.add(item);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Failed to save last bitmap to file system");
                }
            }
        });
    }

    protected void loadLastImageFromDrawBackStack()
    {
        // Example: strokes A, B, C push F0 (blank), F1 (A) and F2 (A+B) and leave A+B in
        // m_lastDrawImage; the first undo shows A+B, deletes F2 and loads F1; the second shows A
        // and loads F0 directly, since m_wasLastUndo is then true.
        if (m_drawBackstack != null && m_drawBackstack.size() > 0)
        {
            DrawBackStackItem backstackItem;
            synchronized (m_drawBackstackLock)
            {
                backstackItem = m_drawBackstack.get(m_drawBackstack.size() - 1);
                m_drawBackstack.remove(m_drawBackstack.size() - 1);
            }

            if (m_wasLastUndo == false)
            {
                //        Delete this one and get the next one

                // This is the last item in the backstack, just delete it
                String saveFileName = String.format(Locale.US, "%s/%s",
                        PPDrawingCommonUtil.getTempDrawingFileSavePath(getContext()),
                        backstackItem.imageDataFilename);
                if (!new File(saveFileName).delete()) {
                    Log.e(TAG, "ERROR: Failed to delete backstack draw file");
                }

                // With only that file stacked, m_lastDrawImage stays null and the next undo clears
                // the canvas.
                if (m_drawBackstack.size() <= 0)
                {
                    return;
                }
                else
                {
                    synchronized (m_drawBackstackLock)
                    {
                        backstackItem = m_drawBackstack.get(m_drawBackstack.size() - 1);
                        m_drawBackstack.remove(m_drawBackstack.size() - 1);
                    }
                }
            }

            String saveFileName = String.format(Locale.US, "%s/%s",
                    PPDrawingCommonUtil.getTempDrawingFileSavePath(getContext()),
                    backstackItem.imageDataFilename);
            synchronized (m_lastBitmapLock)
            {
                // decodeFile gives an immutable bitmap, so undoLastDraw copies it before wrapping
                // it in a Canvas; an unreadable file yields null, and the next undo clears the
                // canvas.
                m_lastDrawImage = BitmapFactory.decodeFile(saveFileName);
            }
            if (!new File(saveFileName).delete())
            {
                Log.e(TAG, "ERROR: Failed to delete backstack draw file");
            }
        }
    }

    public void undoLastDraw()
    {
        if (m_lastDrawImage != null)
        {
            Bitmap oldDrawImage = m_drawImage;
            if (oldDrawImage != null)
            {
                oldDrawImage.recycle();
            }
            m_drawImage = m_lastDrawImage.copy(Bitmap.Config.ARGB_8888, true);
//           Recreate the canvas
            m_drawImageCanvas = new Canvas(m_drawImage);
            // Cleared so loadLastImageFromDrawBackStack can supply the next older picture.
            m_lastDrawImage = null;
            oldDrawImage.recycle();
            m_dirtyRect = null;
            invalidate();

            loadLastImageFromDrawBackStack();
        }
        else
        {
            // No snapshot left: a new blank bitmap of the size captured in init.
            if (m_drawImage != null)
            {
                m_drawImage.recycle();
            }
            m_drawImage = Bitmap.createBitmap(m_totalWidth, m_totalHeight, Bitmap.Config.ARGB_8888);
            m_drawImageCanvas = new Canvas(m_drawImage);
            m_dirtyRect = null;
            invalidate();
        }

        m_wasLastUndo = true;
    }

    public void setBrushSize (float size)
    {
        createRoundBrushWithSize(size);
    }

///////////////////////////////////////////////////////////////////////////////////////////
// Utility Methods
///////////////////////////////////////////////////////////////////////////////////////////

    private float drawPointDistance()
    {
        // Size capped at 9, halved, floored at 1: size 20 gives 4.5, size 6 gives 3, size 1 gives
        // 1.
        float originalSize = m_size;
        float basisWidth = Math.min(9.0f, originalSize);
        return (float)Math.max(1.0f, basisWidth / 2.0);
    }

///////////////////////////////////////////////////////////////////////////////////////////
// SmoothQuadraticPath.DrawingPathListener Interface Methods
///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void drawNewPathPoints (final List<PointF> pathPoints)
    {
        drawBrushAtPoints(pathPoints);
    }

///////////////////////////////////////////////////////////////////////////////////////////
// View.OnTouchListener Methods
///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onTouch (final View view, final MotionEvent event) {
        // Other pointer counts are ignored but still consumed; with one pointer, getAction equals
        // the masked action.
        if (event.getPointerCount() == 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onSingleDrawStarted();
                    m_drawingPath = new SmoothQuadraticPath(drawPointDistance());
                    m_drawingPath.setListener(this);
                    m_drawingPath.addDrawPoint(new PointF(event.getX(), event.getY()));
                    break;
                case MotionEvent.ACTION_CANCEL:
                // CANCEL is handled like UP, so a cancelled stroke is kept and reported.
                case MotionEvent.ACTION_UP:
                    if (m_drawingPath != null) {
                        m_drawingPath.finishWithDrawPoint(new PointF(event.getX(), event.getY()));
                        m_drawingPath = null;
                        // The throttle may have held back the stroke's last stamps; they show now.
                        m_dirtyRect = null;
                        invalidate();
                        if (m_listener != null) {
                            m_listener.onCanvasDrawnTo();
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (m_drawingPath != null) {
                        m_drawingPath.addDrawPoint(new PointF(event.getX(), event.getY()));
                    }
                    break;
            }
        }
        // Returning true on DOWN keeps the gesture's MOVE and UP events coming here.
        return true;
    }

///////////////////////////////////////////////////////////////////////////////////////////
// Embedded Classes
///////////////////////////////////////////////////////////////////////////////////////////

    public interface DrawCanvasViewListener
    {
        void onCanvasDrawnTo();
    }
}
