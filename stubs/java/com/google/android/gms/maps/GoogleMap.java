// Stand-in for Google Maps' GoogleMap (play-services-maps), which Play services renders and Robolectric
// has none of. It keeps the camera, markers, circles, polygons, UI settings and listeners; its view
// draws the shapes and markers on a plain ground, pans and zooms by touch when gestures are on, and a
// tap on a marker goes to the marker click listener. Camera moves apply at once (animations too); the
// camera change and idle listeners hear of them on the main thread afterwards.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the camera, markers, circles and polygons in memory and draws them itself on a plain
 * ground instead of rendered map tiles. MapView's pans, pinch zooms and marker taps all go through
 * moveCamera, the only place the camera is set, which clamps zoom between the min preference and
 * 21.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** True when the listener handled the tap; otherwise the camera moves to the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    final View m_view;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings m_uiSettings = new UiSettings();
    private final List<Marker> m_markers = new ArrayList<>();
    private final List<CircleOptions> m_circles = new ArrayList<>();
    private final List<PolygonOptions> m_polygons = new ArrayList<>();
    private CameraPosition m_camera = new CameraPosition(new LatLng(0, 0), 2f, 0f);
    private float m_minZoom = 2f;
    private int m_mapType = MAP_TYPE_NORMAL;
    private boolean m_myLocationEnabled;
    private boolean m_cameraNotificationPending;
    private OnCameraChangeListener m_cameraChangeListener;
    private OnCameraIdleListener m_cameraIdleListener;
    private OnMarkerClickListener m_markerClickListener;

    GoogleMap(Context context) {
        m_view = new MapView(context);
    }

    public UiSettings getUiSettings() {
        return m_uiSettings;
    }

    /** Before layout the map is taken to fill the screen. */
    public Projection getProjection() {
        DisplayMetrics metrics = m_view.getResources().getDisplayMetrics();
        return new Projection(m_camera, m_view.getWidth() > 0 ? m_view.getWidth() : metrics.widthPixels,
                m_view.getHeight() > 0 ? m_view.getHeight() : metrics.heightPixels, metrics.density);
    }

    public CameraPosition getCameraPosition() {
        return m_camera;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition camera = update.m_move.apply(getProjection());
        m_camera = new CameraPosition(camera.target, Math.max(m_minZoom, Math.min(MAX_ZOOM, camera.zoom)), camera.bearing);
        m_view.invalidate();
        if (!m_cameraNotificationPending) {
            m_cameraNotificationPending = true;
            // The real map reports movement as it happens, but here all moves made before the main
            // looper runs are merged into one change call and one idle call carrying the latest
            // camera.
            m_mainHandler.post(() -> {
                m_cameraNotificationPending = false;
                if (m_cameraChangeListener != null) {
                    m_cameraChangeListener.onCameraChange(m_camera);
                }
                if (m_cameraIdleListener != null) {
                    m_cameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // The move has already happened, so onFinish always follows on the main thread. The
            // duration is ignored, and onCancel is never called here, unlike a real animation that
            // another move interrupts.
            m_mainHandler.post(callback::onFinish);
        }
    }

    public void setMinZoomPreference(float minZoom) {
        m_minZoom = minZoom;
        if (m_camera.zoom < minZoom) {
            moveCamera(CameraUpdateFactory.newCameraPosition(m_camera));
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> {
            m_markers.remove(marker[0]);
            m_view.invalidate();
        });
        m_markers.add(marker[0]);
        m_view.invalidate();
        return marker[0];
    }

    public Circle addCircle(CircleOptions options) {
        m_circles.add(options);
        m_view.invalidate();
        // The Circle returned here, and the Polygon in addPolygon, is built without the options,
        // so nothing done through it reaches the shape that is drawn.
        return new Circle();
    }

    public Polygon addPolygon(PolygonOptions options) {
        m_polygons.add(options);
        m_view.invalidate();
        return new Polygon();
    }

    /** Removes the markers, circles and polygons. */
    public void clear() {
        m_markers.clear();
        m_circles.clear();
        m_polygons.clear();
        m_view.invalidate();
    }

    public int getMapType() {
        return m_mapType;
    }

    public void setMapType(int type) {
        m_mapType = type;
        m_view.invalidate();
    }

    public boolean isMyLocationEnabled() {
        return m_myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only stores the flag: no location dot is drawn and no permission is checked, whereas the
        // real map throws SecurityException without a location permission.
        m_myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        m_cameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        m_cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        m_markerClickListener = listener;
    }

    /** Markers from the top one down. */
    private List<Marker> markersTopFirst() {
        List<Marker> markers = new ArrayList<>(m_markers);
        markers.sort(Comparator.comparing(Marker::getZIndex).reversed());
        return markers;
    }

    /** Where the marker's icon is drawn; a marker without an image is a dot of 16 dp. */
    private RectF markerBounds(Marker marker, Projection projection, Bitmap icon) {
        Point point = projection.toScreenLocation(marker.getPosition());
        float width = icon != null ? icon.getWidth() : 16 * projection.m_density;
        float height = icon != null ? icon.getHeight() : width;
        float left = point.x - marker.getAnchorU() * width;
        float top = point.y - marker.getAnchorV() * height;
        return new RectF(left, top, left + width, top + height);
    }

    private Bitmap iconOf(Marker marker) {
        return marker.getIcon() != null ? marker.getIcon().getBitmap(m_view.getContext()) : null;
    }

    private class MapView extends View {
        private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector m_scaleDetector;
        private final int m_touchSlop;
        private float m_downX;
        private float m_downY;
        private float m_lastX;
        private float m_lastY;
        private boolean m_moved;

        MapView(Context context) {
            super(context);
            m_touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            m_scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    m_moved = true;
                    moveCamera(CameraUpdateFactory.zoomBy((float) (Math.log(detector.getScaleFactor()) / Math.log(2)),
                            new Point(Math.round(detector.getFocusX()), Math.round(detector.getFocusY()))));
                    return true;
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(m_mapType == MAP_TYPE_SATELLITE ? 0xff3b4a35 : 0xffe8e4dc);
            Projection projection = getProjection();
            for (CircleOptions circle : m_circles) {
                Point center = projection.toScreenLocation(circle.getCenter());
                // metres per pixel at the circle's latitude
                double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(circle.getCenter().latitude)) / projection.worldSize();
                drawShape(canvas, circle.getFillColor(), circle.getStrokeColor(), circle.getStrokeWidth(), null,
                        center, (float) (circle.getRadius() / metresPerPixel));
            }
            for (PolygonOptions polygon : m_polygons) {
                Path path = new Path();
                for (LatLng point : polygon.getPoints()) {
                    Point screen = projection.toScreenLocation(point);
                    if (path.isEmpty()) {
                        path.moveTo(screen.x, screen.y);
                    } else {
                        path.lineTo(screen.x, screen.y);
                    }
                }
                path.close();
                drawShape(canvas, polygon.getFillColor(), polygon.getStrokeColor(), polygon.getStrokeWidth(), path, null, 0);
            }
            List<Marker> markers = markersTopFirst();
            for (int i = markers.size() - 1; i >= 0; i--) {
                Bitmap icon = iconOf(markers.get(i));
                RectF bounds = markerBounds(markers.get(i), projection, icon);
                m_paint.setStyle(Paint.Style.FILL);
                if (icon != null) {
                    canvas.drawBitmap(icon, bounds.left, bounds.top, null);
                } else {
                    m_paint.setColor(0xffea4335);
                    canvas.drawOval(bounds, m_paint);
                }
            }
        }

        private void drawShape(Canvas canvas, int fillColor, int strokeColor, float strokeWidth, Path path, Point center, float radius) {
            m_paint.setStyle(Paint.Style.FILL);
            m_paint.setColor(fillColor);
            for (int pass = 0; pass < 2; pass++) {
                if (path != null) {
                    canvas.drawPath(path, m_paint);
                } else {
                    canvas.drawCircle(center.x, center.y, radius, m_paint);
                }
                m_paint.setStyle(Paint.Style.STROKE);
                m_paint.setStrokeWidth(strokeWidth);
                m_paint.setColor(strokeColor);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (m_uiSettings.isZoomGesturesEnabled()) {
                m_scaleDetector.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    m_downX = m_lastX = event.getX();
                    m_downY = m_lastY = event.getY();
                    m_moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.hypot(event.getX() - m_downX, event.getY() - m_downY) > m_touchSlop) {
                        m_moved = true;
                    }
                    if (m_moved && m_uiSettings.isScrollGesturesEnabled() && event.getPointerCount() == 1) {
                        moveCamera(CameraUpdateFactory.scrollBy(m_lastX - event.getX(), m_lastY - event.getY()));
                    }
                    m_lastX = event.getX();
                    m_lastY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!m_moved) {
                        onTap(event.getX(), event.getY());
                    }
                    break;
            }
            return true;
        }

        private void onTap(float x, float y) {
            Projection projection = getProjection();
            for (Marker marker : markersTopFirst()) {
                if (markerBounds(marker, projection, iconOf(marker)).contains(x, y)) {
                    if (m_markerClickListener == null || !m_markerClickListener.onMarkerClick(marker)) {
                        // An unhandled tap only centres the camera on the marker; no info window
                        // opens as on the real map.
                        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    }
                    return;
                }
            }
        }
    }
}
