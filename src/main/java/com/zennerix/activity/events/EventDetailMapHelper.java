package com.zennerix.activity.events;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.activity.events.timeline.MapPhotoPreviewDialog;
import com.zennerix.model.PlotEvent;
import com.zennerix.model.PlotPhoto;
import com.zennerix.model.TimelineContributor;
import com.zennerix.model.event.Event;
import com.zennerix.model.geofence.Geofence;
import com.zennerix.restapi.Responses;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.ViewUtil;
import com.zennerix.util.event.EventUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A helper class holding the google map specific logic of the event details screen.
 */

public class EventDetailMapHelper implements MapPhotoPreviewDialog.MapPhotoPreviewDialogListener
{
    public interface EventDetailMapHelperCompliant
    {
        public SlidingUpPanelLayout getSlidingUpPanelLayout();
        public SlidingUpPanelLayout.SimplePanelSlideListener getSlidingPanelListener();
        public View.OnLayoutChangeListener getSlidePanelOnLayoutChangeListener();
        public View getDragPlaceholderView();
        public View getPanelContentsView();
        public View getOpennedMapDragView();
    }

    public interface EventDetailMapListener
    {
        void onMapInitialized();
        void requestPhotoPreviewUrlForPhotoId(final String photoId, final MapRetrievePreviewImageUrlCallback callback);
        void openGalleryForPlotPhoto(final String photoId);
    }

    /**
     * Tied to one photo id so a reply can be matched to the tap that asked for it.
     */
    public abstract class MapRetrievePreviewImageUrlCallback
    {
        public final String photoId;

        public MapRetrievePreviewImageUrlCallback(final String photoId)
        {
            this.photoId = photoId;
        }

        public abstract void onPreviewImageUrlRetrieved(final String photoId, final String photoPreviewUrl, final String videoPreviewUrl);
        public abstract void onPreviewImageUrlRetrieveFailed(final String photoId);
    }

    /**
     * An enumeration used to represent when the map screen has either been expanded or collapsed.
     */
    public enum RepositionMapType
    {
        /**
         * Represents that the map is expanded, the sliding detail panel is organized for
         * map visibility and interactivity, and interacting with points on the map will produce
         * map pop-up dialogs which enable interacting with photos.
         */
        Opened,

        /**
         * Represents that the map is collapsed, the sliding detail panel is covering most of the
         * screen, morphing the map's position with no map interaction, tapping map plots display
         * window screen photo popups.
         */
        Closed
    }

    /**
     * A marker already on the map, with the plot id and color index it was drawn with.
     */
    class PlotMarkerInfo
    {
        /**
         * All plot ids are strings representing positive integers,
         * however this IS NOT A NUMBER, NEVER SET OR USE IT AS A NUMBER (BUT I SUPPOSE YOU CAN IF YOU'RE CRAZY);
         */
        public String plotId;

        /**
         * The plot pointer's map marker
         */
        public Marker marker;

        /**
         * The color index used as the pin for the plots pointer
         */
        public int markerColor;

        public PlotMarkerInfo(final Marker marker, final int markerColor, final String plotId)
        {
            this.marker = marker;
            this.markerColor = markerColor;
            this.plotId = plotId;
        }
    }

    /**
     * A marker waiting to be added in a later batch, with the plot id and color index it will be
     * drawn with.
     */
    class PlotMarkerToAddInfo
    {
        /**
         * All plot ids are strings representing positive integers,
         * however this IS NOT A NUMBER, NEVER SET OR USE IT AS A NUMBER (BUT I SUPPOSE YOU CAN IF YOU'RE CRAZY);
         */
        public String plotId;

        /**
         * The plot pointer's map marker options
         */
        public MarkerOptions markerOptions;

        /**
         * The color index used as the pin for the plots pointer
         */
        public int markerColor;

        public PlotMarkerToAddInfo(final MarkerOptions markerOptions, final int markerColor, final String plotId)
        {
            this.markerOptions = markerOptions;
            this.markerColor = markerColor;
            this.plotId = plotId;
        }
    }

    private static final String TAG = EventDetailMapHelper.class.getSimpleName();

    /** //TODO: Need to autocalculate this, not do it statically */
    private static final float EVENT_MAP_EXPAND_ZOOM_FACTOR = 1.35f;

    /** //TODO: Need to autocalculate this, not do it statically */
    private static final float EVENT_MAP_EXPAND_ZOOM_FACTOR_WIDE_SCREEN = 1.13f;

    /** //TODO: Need to autocalculate this, not do it statically */
    private static final float EVENT_RADIUS_MAP_CENTER_FACTOR = .3f;

    /** The duration of map movement animations in milliseconds **/
    private static final int MAP_ANIMATION_MILLIS = 600;

    /**
     * Indexed by color index, the same index stored in PlotMarkerInfo.markerColor.
     */
    private Bitmap[] m_timelineMarkerBitmaps;

    private Bitmap[] m_timelineSatelliteMarkerBitmaps;

    /**
     * An indicator indicating whether the timeline marker bitmaps have been created
     */
    private boolean m_timelineMarkerBitmapsLoaded;

    /**
     * Set by cleanUp, so bitmaps that finish decoding afterwards are released instead of kept
     */
    private boolean m_cleanedUp;

    private static final int MARKER_BITMAP_COUNT = 9;
    public static final int MARKER_BITMAP_BLACK_INDEX = 6;
    public static final int MARKER_BITMAP_WHITE_INDEX = 7;
    public static final int MARKER_BITMAP_GREY_INDEX = 8;
    private static final int[] MARKER_BITMAP_RESOURCES = new int[] {
            R.drawable.timeline_map_marker_yellow,
            R.drawable.timeline_map_marker_green,
            R.drawable.timeline_map_marker_blue,
            R.drawable.timeline_map_marker_red,
            R.drawable.timeline_map_marker_purple,
            R.drawable.timeline_map_marker_orange,
            R.drawable.timeline_map_marker_black,
            R.drawable.timeline_map_marker_white,
            R.drawable.timeline_map_marker_grey };

    private static final int[] MARKER_SATALLITE_BITMAP_RESOURCES = new int[] {
            R.drawable.timeline_sat_marker_yellow,
            R.drawable.timeline_sat_marker_green,
            R.drawable.timeline_sat_marker_blue,
            R.drawable.timeline_sat_marker_red,
            R.drawable.timeline_sat_marker_purple,
            R.drawable.timeline_sat_marker_orange,
            R.drawable.timeline_sat_marker_black,
            R.drawable.timeline_sat_marker_white,
            R.drawable.timeline_sat_marker_grey };

    /**
     * The parent PPFragment
     */
    private PPFragment m_parentFragment;

    /**
     * The listener
     */
    private EventDetailMapListener m_listener;

    /**
     * This class's compliant
     */
    private EventDetailMapHelperCompliant m_compliant;

    /**
     * A reference to the event being displayed
     */
    private Event m_event;

    /**
     * The event map screen's map fragment
     */
    private SupportMapFragment m_mapFragment;

    /**
     * The fragment's GoogleMap
     */
    private GoogleMap m_googleMap;

    /**
     * The indicator representing how the map has been most recently locked into, either opened
     * or closed
     */
    private RepositionMapType m_lastMapPosition;

    /**
     * A list containing all players which have contributed to the timeline status of the event
     * being displayed
     */
    private TimelineContributor[] m_selectedTimelineContributors;

    /**
     * A collection to hold onto all of the current timeline map markers
     */
    private List<PlotMarkerInfo> m_mapTimelineMarkers;

    /**
     * A collection used to store all of the event plot markers from the map, indexed
     * by their plotId's to determine whether the map has pointers for plots which need
     * to be added or removed
     */
    private HashMap<String, PlotMarkerInfo> m_mapPlotMarkers;

    /**
     * A collection to use to store all the markers that still need to
     * be added to the map, these will be added a few at a time so that the
     * map rendering doesn't hitch
     */
    private List<PlotMarkerToAddInfo> m_markersToAdd;

    /**
     * A helper list to that contains the ids to all of the markers
     * being added
     */
    private List<String> m_markersToAddIds;

    /**
     * A boolean to indicate whether we're actively adding markers to the map or not
     */
    private boolean m_addingMarkers;

    /**
     * The original center of the map view, used to restore user as they go from photo gallery
     * back to this map view screen
     */
    private CameraPosition m_originalMapPosition;

    /**
     * A value which represents the y offset from the center of the map to the center of the
     * open map location.  It is set when the event is set and used to position the opened map
     */
    private int m_yMapCameraOffset;

    /**
     * The original coordinates for the map before it zoomed and panned into the photos bounding box,
     * when closing the photos map editor, the map will animate back to this loaction with the photos
     * being adjusted upwards to show them
     */
    private CameraPosition m_expandedCenterMapPosition;

    /**
     * A holder for the CircleOptions representing the event's geofence radius
     */
    private CircleOptions m_eventGeoFenceCircleOptions;

    /**
     * If the event geofence is represented by a polygon instead, this will be used to hold
     * it's polygon options
     */
    private PolygonOptions m_eventGeoFencePolygonOptions;

    /**
     * A reference to a photo preview dialog
     */
    MapPhotoPreviewDialog m_mapPhotoPreviewDialog;

    /**
     * A holder of a list of all of the plot photos in the current displayed event
     */
    private List<PlotPhoto> m_allPlotPhotos;

    /**
     * The length in pixels of one dimension of the bounding box
     */
    private int m_boundingBoxDimension;

    /**
     * A boolean indicating whether the map is currently in a centered on plot specific area
     */
    private boolean m_centeredOnPlot;

    /**
     * The user's current location
     */
    private LatLng m_userLocation;

    /**
     * A boolean used to prevent the user from clicking on the map multiple times in a short period of time
     */
    private boolean m_loadingPhotoPreview;

    /**
     * A boolean indicating if the satallite style of the map is being viewed
     */
    private boolean m_viewingSatellite;

    /**
     * The last requested photos with their color index, kept so a redraw can replay them.
     */
    private Map<PlotPhoto, Integer> m_plotPhotosToDisplay;

    /**
     * Initializes a new instance of EventDetailMapHelper
     * @param parentFragment A reference to the event details fragment
     * @param listener A listener to handle events sent by the helper
     * @param compliant This class's compliant
     */
    public EventDetailMapHelper(final PPFragment parentFragment,
                                final EventDetailMapListener listener,
                                final EventDetailMapHelperCompliant compliant)
    {
        m_parentFragment = parentFragment;
        m_listener = listener;
        m_compliant = compliant;
        m_mapTimelineMarkers = new ArrayList<>();
        m_mapPlotMarkers = new HashMap<>();
        m_markersToAdd = new ArrayList<>();
        m_markersToAddIds = new ArrayList<>();

        m_timelineMarkerBitmaps = new Bitmap[MARKER_BITMAP_COUNT];
        m_timelineSatelliteMarkerBitmaps = new Bitmap[MARKER_BITMAP_COUNT];
        ThreadUtil.executeOnNewThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The bitmaps are decoded off the main thread. If the context is gone, the loaded
                // flag stays false and timeline markers are never drawn.
                if (parentFragment.getContext() == null)
                {
                    Log.e(TAG, "Error when trying to decode map marker bitmaps, parentFragment context is null");
                    return;
                }

                // Both resource arrays hold MARKER_BITMAP_COUNT entries in the same color order,
                // so one color index selects the matching icon in either map style.
                final Bitmap[] mapBitmaps = new Bitmap[MARKER_BITMAP_COUNT];
                final Bitmap[] satelliteBitmaps = new Bitmap[MARKER_BITMAP_COUNT];
                for (int i = 0; i < MARKER_BITMAP_RESOURCES.length; i++)
                {
                    mapBitmaps[i] = BitmapFactory.decodeResource(parentFragment.getContext().getResources(), MARKER_BITMAP_RESOURCES[i]);
                    satelliteBitmaps[i] = BitmapFactory.decodeResource(parentFragment.getContext().getResources(), MARKER_SATALLITE_BITMAP_RESOURCES[i]);
                }

                // The arrays and flag are only touched on the main thread. The flag is set only
                // after all 18 bitmaps are decoded. Readers check this flag before indexing the arrays.
                ThreadUtil.executeOnMainThreadDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (m_cleanedUp)
                        {
                            for (int i = 0; i < MARKER_BITMAP_COUNT; i++)
                            {
                                mapBitmaps[i].recycle();
                                satelliteBitmaps[i].recycle();
                            }
                            return;
                        }

                        System.arraycopy(mapBitmaps, 0, m_timelineMarkerBitmaps, 0, MARKER_BITMAP_COUNT);
                        System.arraycopy(satelliteBitmaps, 0, m_timelineSatelliteMarkerBitmaps, 0, MARKER_BITMAP_COUNT);
                        m_timelineMarkerBitmapsLoaded = true;
                    }
                }, 0);
            }
        });
    }

    public void cleanUp()
    {
        m_cleanedUp = true;
        // Bitmaps are released only if they were loaded. Clearing the flag makes
        // updateTimelineAnnotations return before it touches the recycled arrays.
        if (m_timelineMarkerBitmapsLoaded)
        {
            for (int i = 0; i < MARKER_BITMAP_RESOURCES.length; i++)
            {
                m_timelineMarkerBitmaps[i].recycle();
                m_timelineMarkerBitmaps[i] = null;
            }

            for (int i = 0; i < MARKER_BITMAP_RESOURCES.length; i++)
            {
                m_timelineSatelliteMarkerBitmaps[i].recycle();
                m_timelineSatelliteMarkerBitmaps[i] = null;
            }

            m_timelineMarkerBitmapsLoaded = false;
        }
    }

    /**
     * Deals with setup necessary for the map fragment, after that, the map will be ready to display
     * plots for an event
     */
    public void setupOnViewCreated()
    {
        final View view = m_parentFragment.getView();
        m_mapFragment = (SupportMapFragment) m_parentFragment.getChildFragmentManager().findFragmentById(R.id.map_fragment);
        m_mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap googleMap)
            {
                if (m_parentFragment.getContext() == null || m_parentFragment.getActivity() == null)
                {
                    Log.e(TAG, "Parent Fragments activity is null on initializing google map");
                    return;
                }

                if (m_compliant == null || m_listener == null)
                {
                    Log.e(TAG, "Compliant or Listener is null on initializing google map");
                    return;
                }

                m_googleMap = googleMap;

                View wmView = m_mapFragment.getView().findViewWithTag("GoogleWatermark");
                if( wmView != null )
                {
                    RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) wmView.getLayoutParams();

                    // addRule with 0 removes a rule. The bottom and start anchors are dropped, and
                    // the watermark is pinned to the top end instead.
                    lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_START, 0);

                    lps.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    lps.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                    wmView.setLayoutParams( lps );
                }

                UiSettings mapSettings = m_googleMap.getUiSettings();
                mapSettings.setZoomControlsEnabled(false);
                mapSettings.setAllGesturesEnabled(false);
                mapSettings.setMyLocationButtonEnabled(false);

                int photoHeight = Math.round(m_parentFragment.getContext().getResources().getDimension(R.dimen.EVENTDETAILS_height_to_photo));
                // Collapsed panel height is the photo height dimension plus a third of the screen
                // width. For example, 1080 px width and a 200 px photo give 560 px.
                int availablePanelHeight = ViewUtil.getScreenWidth(m_parentFragment.getActivity()) / 3;

                int startingPanelHeight = photoHeight + availablePanelHeight;

                m_compliant.getSlidingUpPanelLayout().setPanelHeight(startingPanelHeight);
                m_compliant.getSlidingUpPanelLayout().addPanelSlideListener(m_compliant.getSlidingPanelListener());
                m_compliant.getSlidingUpPanelLayout().addOnLayoutChangeListener(m_compliant.getSlidePanelOnLayoutChangeListener());
                m_compliant.getSlidingUpPanelLayout().setDragView(m_compliant.getDragPlaceholderView());

                int expandedContentHeight = Math.round(m_parentFragment.getContext().getResources().getDimension(R.dimen.EVENTDETAILS_sliding_panel_expanded_height));
                int screenHeight = ViewUtil.getScreenHeight(m_parentFragment.getActivity());
                ViewGroup.LayoutParams params = m_compliant.getPanelContentsView().getLayoutParams();
                // Panel contents fill the screen height minus the expanded-height dimension.
                params.height = screenHeight - expandedContentHeight;
                m_compliant.getPanelContentsView().setLayoutParams(params);

                // The map starts closed, so a later Closed reposition request is a no-op.
                m_lastMapPosition = RepositionMapType.Closed;
                if (m_listener != null) m_listener.onMapInitialized();
            }
        });
    }

    /**
     * A method that will set map specific parameters related to the displayed event
     * once these values are set, the map will collectively display all necessary data
     */
    public void onEventSet(final Event event)
    {
        if (m_parentFragment == null)
        {
            Log.e(TAG, "onEventSet : Parent fragment is not set");
            return;
        }

        m_event = event;

        LatLng eventCenterLatLng = new LatLng(m_event.latitude, m_event.longitude);
        double eventGpsRadiusInMeters = FormattingUtil.milesToMeters(m_event.gps_range);

        // Set the map in the details view position by first calculating the radius position based on the screen size,
        // then set the camera to exist such that the radius is visible..  These same variables will be used to
        // zoom the map when expanded / opened up

        int availableMapHeight = m_compliant.getSlidingUpPanelLayout().getMeasuredHeight();
        int availableScreenHeight = ViewUtil.getScreenHeight(m_parentFragment.getActivity());

        int panelVisibleOverlap = m_compliant.getSlidingUpPanelLayout().getPanelHeight();
        int heightDelta = availableScreenHeight - panelVisibleOverlap;

        // First make sure the sliding panel is expanded
        if (m_compliant.getSlidingUpPanelLayout().getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            // The panel is expanded before the camera is positioned. The heights above were
            // measured before this call.
            m_compliant.getSlidingUpPanelLayout().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }

        // Use the content's layout view instead of the entire panel
        int panelOverlapAmount = availableMapHeight - m_compliant.getPanelContentsView().getMeasuredHeight();

        // Store a copy of the box dimension that we will be associated as the max width / flying restriction
        m_boundingBoxDimension = (int)(heightDelta * EVENT_RADIUS_MAP_CENTER_FACTOR);

        LatLngBounds bounds = calculateBounds(event);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, m_boundingBoxDimension, m_boundingBoxDimension, 0);
        m_googleMap.moveCamera(cameraUpdate);

        // Get the center of the map, and find out it's screen position
        Point eventRadiusCenterMapPoint = m_googleMap.getProjection().toScreenLocation(bounds.getCenter());

        // Calculate what the center map offset should be once it's been determined that we're going to subtract off the panel overlap
        int yMapCameraOffset = (panelOverlapAmount / 2) - eventRadiusCenterMapPoint.y;

        // Store this value to our existing offset
        m_yMapCameraOffset = yMapCameraOffset;

        // Scroll the map if we need to compensate for the available screen size ( hide bottom half over alpha, guaranteed to be there )
        if (m_yMapCameraOffset != 0)
        {
            cameraUpdate = CameraUpdateFactory.scrollBy(0, -m_yMapCameraOffset);
            m_googleMap.moveCamera(cameraUpdate);
        }

        // Captured after the offset scroll, so closing the map returns to the shifted view, not to
        // the raw bounds fit. Clearing the expanded position forces the next open to derive it
        // again from this one.
        m_originalMapPosition = m_googleMap.getCameraPosition();
        m_expandedCenterMapPosition = null;
    }

    public void repositionMapForPanelSlideResize(final RepositionMapType repositionMapType)
    {
        // The user is simply sliding the panel and we haven't switched to / from open / close case yet
        if (m_parentFragment == null)
        {
            Log.e(TAG, "repositionMapForPanelSlideResize, parent fragment is null");
            return;
        }

        // If the map is already in the position that we want it to be, do nothing
        if (m_lastMapPosition == repositionMapType) return;

        if (repositionMapType == RepositionMapType.Closed)
        {
            // The map is only interactive while opened, and the location layer is on in both
            // states.
            m_googleMap.getUiSettings().setAllGesturesEnabled(false);
            m_googleMap.setMyLocationEnabled(true);
        }
        else
        {
            m_googleMap.getUiSettings().setAllGesturesEnabled(true);
            m_googleMap.setMyLocationEnabled(true);
        }

        if (repositionMapType == RepositionMapType.Opened)
        {
            m_compliant.getSlidingUpPanelLayout().setDragView(m_compliant.getOpennedMapDragView());

            CameraUpdate cameraUpdate;

            // lazily calculate the expandedCenterMapCoordinates.. Why do we need to do this?  Because this value gets loaded
            // from an instance state if the device rotates, and it must be updated if the view has made an orientation or
            // size change;
            if (m_expandedCenterMapPosition == null)
            {
                // This method for map expanding handles all cases that sizing is triggered from, including orientation layout
                // adjusting..  Only the open position is effected by this method
                CameraPosition cameraPosition = m_originalMapPosition != null ? m_originalMapPosition : m_googleMap.getCameraPosition();
                Projection cameraProjection = m_googleMap.getProjection();
                Point pointAtCenter = cameraProjection.toScreenLocation(cameraPosition.target);
                // Adds back the offset scrolled in onEventSet to recover the real event center,
                // which then becomes the target of the opened camera.
                pointAtCenter.y += m_yMapCameraOffset;
                LatLng latLngAtCenter = cameraProjection.fromScreenLocation(pointAtCenter);

                // Need to update layout and then set the expanded center position based on updated layout

                float zoomFactor = EVENT_MAP_EXPAND_ZOOM_FACTOR;

                // The opened view zooms in by a fixed amount over the closed view, so closed zoom
                // 13.0 becomes 14.35. Bearing is reset to north.
                m_expandedCenterMapPosition = CameraPosition.builder()
                        .target(latLngAtCenter)
                        .zoom(cameraPosition.zoom + zoomFactor)
                        .bearing(0)
                        .build();
            }

            cameraUpdate = CameraUpdateFactory.newCameraPosition(m_expandedCenterMapPosition);
            m_googleMap.animateCamera(cameraUpdate, MAP_ANIMATION_MILLIS, null);
        }
        else
        {
            // Transition the drag view back to the placeholder view
            m_compliant.getSlidingUpPanelLayout().setDragView(m_compliant.getDragPlaceholderView());

            if (m_originalMapPosition != null)
            {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(m_originalMapPosition);
                m_googleMap.animateCamera(cameraUpdate, MAP_ANIMATION_MILLIS, null);
            }
        }

        // Any open or close leaves the plot zoom state, because the camera moves back to the event
        // view.
        m_centeredOnPlot = false;
        m_lastMapPosition = repositionMapType;
    }

    public void showMapAnotationsForClosedPosition()
    {
        m_eventGeoFenceCircleOptions = null;
        m_eventGeoFencePolygonOptions = null;

        // clear() removes every marker and shape, so the tracking collections are emptied to
        // match. The pending queue is left as is in the closed position.
        m_googleMap.clear();
        m_googleMap.setMyLocationEnabled(true);
        m_mapTimelineMarkers.clear();
        m_mapPlotMarkers.clear();

        boolean polygonBasedGeofence = m_event != null && m_event.geofence != null && m_event.geofence.isPolygonGeofence();

        // The event center marker is only drawn for circle geofences.
        if (!polygonBasedGeofence) addZenneRixMarkerToMap();

        configurePlotsClickAction();
        addGeofenceToMap();
    }

    public void showMapAnotationsForOpenPosition()
    {
        m_eventGeoFenceCircleOptions = null;
        m_eventGeoFencePolygonOptions = null;
        m_googleMap.clear();
        m_googleMap.setMyLocationEnabled(true);
        m_mapTimelineMarkers.clear();
        m_mapPlotMarkers.clear();
        // The pending queue and batch flag are reset as well. The replay below re-queues every
        // displayed photo, because the marker collections are now empty.
        m_markersToAddIds.clear();
        m_markersToAdd.clear();
        m_addingMarkers = false;

        addGeofenceToMap();
        updateTimelineAnnotations(m_plotPhotosToDisplay);
    }

    public int getMapStyle()
    {
        return m_googleMap.getMapType();
    }

    /**
     * Switching map type redraws the annotations, so new markers take icons from the bitmap set
     * that matches the map style.
     */
    public void showSatalliteStyleView()
    {
        m_viewingSatellite = true;
        m_googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        showMapAnotationsForOpenPosition();
    }

    public void showMapStyleView()
    {
        m_viewingSatellite = false;
        m_googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        showMapAnotationsForOpenPosition();
    }

    public void openPreviewForPhoto(final Responses.BasePhoto photo)
    {
        Marker marker;
        // A dialog for a different photo is closed first. A dialog already open for this photo
        // stays, and performPreviewPhotoAction then returns early because the dialog is non-null.
        if (m_mapPhotoPreviewDialog != null && !m_mapPhotoPreviewDialog.getPhotoId().equals(photo.photo_id))
        {
            m_mapPhotoPreviewDialog.dismiss();
            m_mapPhotoPreviewDialog = null;
        }

        // If there is a plot marker already on the map object in question, use that...
        if (m_mapPlotMarkers != null && m_mapPlotMarkers.get(photo.photo_id) != null)
        {
            // Before opening the preview, center the map on the plot
            performPreviewPhotoAction(m_mapPlotMarkers.get(photo.photo_id).marker);
            return;
        }
        else
        {
            //TODO: Create a method that doesn't require all of this stuff just to center it on the photo.  It should be called center on coordinates

            // Otherwise, create a pseudo plot marker, tag its plot id on it, and keep that plot marker
            // so that if the user interacts with the same marker, it already has everything it needs
            LatLng markerPosition = new LatLng(photo.latitude, photo.longitude);
            MarkerOptions options = new MarkerOptions().title(photo.photo_id)
                                                       .position(markerPosition)
                                                       .icon(!m_timelineMarkerBitmapsLoaded ? BitmapDescriptorFactory.defaultMarker()
                                                             : BitmapDescriptorFactory.fromBitmap(m_viewingSatellite ? m_timelineSatelliteMarkerBitmaps[MARKER_BITMAP_GREY_INDEX]
                                                                                                                   : m_timelineMarkerBitmaps[MARKER_BITMAP_GREY_INDEX]));
            marker = m_googleMap.addMarker(options);
            PlotMarkerInfo pseudoMarkerInfo = new PlotMarkerInfo(marker, MARKER_BITMAP_GREY_INDEX, photo.photo_id);

            // The pseudo marker is registered like a timeline marker, so a later preview of the
            // same photo reuses it. The next updateTimelineAnnotations removes it if the photo is
            // not in the displayed set.
            m_mapPlotMarkers.put(photo.photo_id, pseudoMarkerInfo);
            m_mapTimelineMarkers.add(pseudoMarkerInfo);
        }

        // Before opening the preview, center the map on the plot
        performPreviewPhotoAction(marker);
    }

    public void updateTimelineAnnotations(final Map<PlotPhoto, Integer> plotPhotosWithColors)
    {
        m_plotPhotosToDisplay = plotPhotosWithColors;

        // The requested set is stored before this check so that showMapAnotationsForOpenPosition
        // can replay it once the bitmaps exist. Until then, nothing is drawn or removed.
        if (!m_timelineMarkerBitmapsLoaded) return;

        Set<PlotPhoto> plotPhotosToDislay = null;

        if (plotPhotosWithColors != null)
        {
            plotPhotosToDislay = plotPhotosWithColors.keySet();
        }

        // Get count for the sizing of the temporary arrays that we'll use to store data in memory while looping through
        int plotPhotoCount =  plotPhotosToDislay != null ? plotPhotosToDislay.size() : 0;

        // Always use separate arrays for plot ids and plot photos since plot id arrays can be used more generically and
        // plot photos being in their own array will give easier access to them
        String[] photoPlotIds = new String[plotPhotoCount];
        PlotPhoto[] existingPlotPhotosArray = new PlotPhoto[plotPhotoCount];

        if (plotPhotosToDislay != null)
        {
            int index = 0;
            for (PlotPhoto plotPhoto : plotPhotosToDislay)
            {
                // Since this list of photos in the plot could be huge, this list takes a lot of pre processing upfront so we don't constantly have to iterate
                // in the foreach any more than this because it is the most intensive part of this method
                photoPlotIds[index] = plotPhoto.id;
                existingPlotPhotosArray[index] = plotPhoto;

                index++;
            }
        }

        if (m_mapTimelineMarkers != null)
        {
            // Loop through all of the timeline markers currently on the map and ensure they should be there
            for (int i = 0; i < m_mapTimelineMarkers.size(); i++)
            {
                PlotMarkerInfo plotPhotoMarkerInfo = m_mapTimelineMarkers.get(i);
                // photoPlotIds and existingPlotPhotosArray share indexes. The index of an id finds
                // the PlotPhoto key used to read its color.
                boolean removeMapMarkerForMissingPlotPhoto = !ArrayUtils.contains(photoPlotIds, plotPhotoMarkerInfo.plotId);
                if (!removeMapMarkerForMissingPlotPhoto)
                {
                    // If we have determined that we don't need to remove the marker for other reasons, check the marker's color
                    Integer selectedColor = plotPhotosWithColors.get(existingPlotPhotosArray[ArrayUtils.indexOf(photoPlotIds, plotPhotoMarkerInfo.plotId)]);
                    // A marker whose color index changed is removed here. Because it also leaves
                    // m_mapPlotMarkers, the add loop below queues it again with the new color. A
                    // missing color keeps the current marker.
                    if (selectedColor != null && plotPhotoMarkerInfo.markerColor != selectedColor) removeMapMarkerForMissingPlotPhoto = true;
                }

                if (removeMapMarkerForMissingPlotPhoto )
                {
                    plotPhotoMarkerInfo.marker.remove();
                    m_mapPlotMarkers.remove(plotPhotoMarkerInfo.plotId);
                    m_mapTimelineMarkers.remove(i);
                    // The removal shifts the next marker into slot i, so i is stepped back to
                    // avoid skipping it.
                    i--;
                }
            }

            // Also iterate through each of the markers to add and remove any that aren't valid any more
            for (int i = 0; i < m_markersToAdd.size(); i++)
            {
                PlotMarkerToAddInfo plotPhotoMarkerToAddInfo = m_markersToAdd.get(i);
                boolean removeMarkeToAdd = !ArrayUtils.contains(photoPlotIds, plotPhotoMarkerToAddInfo.plotId);
                if (!removeMarkeToAdd)
                {
                    Integer selectedColor = plotPhotosWithColors.get(existingPlotPhotosArray[ArrayUtils.indexOf(photoPlotIds, plotPhotoMarkerToAddInfo.plotId)]);
                    if( selectedColor != null && plotPhotoMarkerToAddInfo.markerColor != selectedColor )
                        removeMarkeToAdd = true;
                }

                if (removeMarkeToAdd)
                {
                    m_markersToAdd.remove(i);
                    // Same index in the parallel id list. The decrement revisits the element that
                    // shifted into slot i.
                    m_markersToAddIds.remove(i);
                    i--;
                }
            }
        }

        // Loop through markers we need to add
        boolean addingMarkers = false;
        // Stale markers are removed in either position, but new markers are only queued while the
        // map is opened.
        if (m_lastMapPosition == RepositionMapType.Opened && plotPhotosToDislay != null)
        {
            for (PlotPhoto plotPhoto : plotPhotosToDislay)
            {
                // If the current plot photo does not already have a markerInfo attached
                // OR if there's an added marker in the pipeline for this marker
                if (!m_mapPlotMarkers.containsKey(plotPhoto.id) && !m_markersToAddIds.contains(plotPhoto.id))
                {
                    addingMarkers = true;
                    LatLng markerPosition = new LatLng(plotPhoto.latitude, plotPhoto.longitude);
                    // The color value doubles as the index into both bitmap arrays, so it must be
                    // 0 to 8.
                    int drawable_index = plotPhotosWithColors.get(plotPhoto);
                    MarkerOptions options = new MarkerOptions().title(plotPhoto.id)
                                                               .position(markerPosition)
                                                               .icon(BitmapDescriptorFactory.fromBitmap(m_viewingSatellite ? m_timelineSatelliteMarkerBitmaps[drawable_index]
                                                                                                                           : m_timelineMarkerBitmaps[drawable_index]));

                    PlotMarkerToAddInfo addingMarker = new PlotMarkerToAddInfo(options, drawable_index, plotPhoto.id);
                    m_markersToAdd.add(addingMarker);
                    m_markersToAddIds.add(plotPhoto.id);
                }
            }

            // Use a ThreadUtil call to add markers      :D
            if (addingMarkers)
            {
                addMarkersToAdd();
            }
        }
    }

    private void addMarkersToAdd()
    {
        // Only one batch chain runs at a time. Calls made while a pass is scheduled only enqueue
        // their markers, and the scheduled run picks them up.
        if (m_addingMarkers) return;

        m_addingMarkers = true;
        int count = 0;

        // Only add 6 markers to the map per pass, this will keep the map from freezing up
        while (m_markersToAdd.size() > 0 && count < 6)
        {
            PlotMarkerToAddInfo markerToAdd = m_markersToAdd.get(0);

            // Remove the data for the pending update from the list so that it isn't processed again
            m_markersToAdd.remove(0);
            // m_markersToAdd and m_markersToAddIds are parallel lists. Every add and remove must
            // touch the same index in both, or the pending-id lookup stops matching the queue.
            m_markersToAddIds.remove(0);

            Marker marker = m_googleMap.addMarker(markerToAdd.markerOptions);
            PlotMarkerInfo newPlotMarkerInfo = new PlotMarkerInfo(marker, markerToAdd.markerColor, markerToAdd.plotId);
            m_mapPlotMarkers.put(markerToAdd.plotId, newPlotMarkerInfo);
            m_mapTimelineMarkers.add(newPlotMarkerInfo);

            count++;
        }

        ThreadUtil.executeOnMainThreadDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                m_addingMarkers = false;

                if (m_markersToAdd.size() > 0) addMarkersToAdd();
            }
        }, 2);
    }

    public void configurePlotsClickAction()
    {
        m_googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
        {
            @Override
            public boolean onMarkerClick(Marker marker)
            {
                performPreviewPhotoAction(marker);

                // Returning true consumes the click, so the map's default info window and camera
                // move do not run. performPreviewPhotoAction does its own centering.
                return true;
            }
        });
    }

    public void addZenneRixMarkerToMap()
    {
        if (m_event == null)
        {
            Log.e(TAG, "Attempting to add pic pocket marker to map but event is null");
            return;
        }

        LatLng centerLocation = new LatLng(m_event.latitude, m_event.longitude);

        // Get the center location for the event and place a marker there
        MarkerOptions options = new MarkerOptions().position(centerLocation)
                                                   .icon(BitmapDescriptorFactory.fromResource(EventUtil.getEventMapPointerResource(m_event)));

        // Add the marker without storing it, we won't do anything with it later
        m_googleMap.addMarker(options);
    }

    /**
     * A common method to perform the act of showing an actuall photo when the user interacts with a plot's map pointer
     * either through the Map Editor screen or the Map Browsing screen
     * @param marker The map marker associated with this photo plot
     */
    private void performPreviewPhotoAction(final Marker marker)
    {
        // Prevent opening an additional dialog during the process of loading one
        if (m_loadingPhotoPreview || m_mapPhotoPreviewDialog != null)
            return;

        m_loadingPhotoPreview = true;
        final long clickTime = new Date().getTime();

        // Center the map on the plot's position
        LatLng plotlatLng = marker.getPosition();

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(plotlatLng);
        Point markerPoint = m_googleMap.getProjection().toScreenLocation(marker.getPosition());
        Point cameraPoint = m_googleMap.getProjection().toScreenLocation(m_googleMap.getCameraPosition().target);
        // Manhattan distance in screen pixels between the marker and the camera target. For
        // example, a marker 60 px right and 50 px below the center gives 110, which is over 100
        // and counts as a visible camera move.
        final boolean animatingCamera = (Math.abs(markerPoint.x - cameraPoint.x) + (Math.abs(markerPoint.y - cameraPoint.y)) > 100.0f);
        m_googleMap.animateCamera(cameraUpdate, 400, null);

        if (m_listener != null)
        {
            final String plotPhotoId = marker.getTitle();
            // Marker titles carry plot ids. Only a non-empty, digits-only title is sent to the
            // listener, so the untitled event center marker only pans the camera.
            if (!TextUtils.isEmpty(plotPhotoId) && TextUtils.isDigitsOnly(plotPhotoId))
            {
                m_listener.requestPhotoPreviewUrlForPhotoId(plotPhotoId, new MapRetrievePreviewImageUrlCallback(plotPhotoId)
                {
                    @Override
                    public void onPreviewImageUrlRetrieved(final String photoId, final String imageUrl, final String videoUrl)
                    {
                        // Time from the tap until the URL reply arrived.
                        final long startedOnClickTime = new Date().getTime() - clickTime;
                        ThreadUtil.executeOnMainThreadDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                m_loadingPhotoPreview = false;
                                showPhotoPreviewPopupWithImageUrl(imageUrl, videoUrl, photoId);
                            }
                        }, animatingCamera && startedOnClickTime <= 300? 300 - startedOnClickTime : 0);
                    }

                    @Override
                    public void onPreviewImageUrlRetrieveFailed(String photoId)
                    {
                        m_loadingPhotoPreview = false;
                    }
                });
            }
            else
            {
                m_loadingPhotoPreview = false;
            }
        }
        else
        {
            m_loadingPhotoPreview = false;
        }
    }

    private void showPhotoPreviewPopupWithImageUrl(final String imageUrl, final String videoUrl, final String photoId)
    {
        // Get the map fragment's position and center, and feed it into the anchor point
        View mapView = m_mapFragment.getView();
        float anchorX = 0.0f;
        float anchorY = 0.0f;
        if (mapView != null)
        {
            anchorX = mapView.getX() + ((float) mapView.getWidth() / 2.0f);
            anchorY = mapView.getY() + ((float) mapView.getHeight() / 2.0f);
        }
        PointF popupAnchorPoint = new PointF(anchorX, anchorY);

        m_mapPhotoPreviewDialog = new MapPhotoPreviewDialog(m_parentFragment.getActivity(),
                imageUrl,
                videoUrl,
                photoId,
                popupAnchorPoint);
        m_mapPhotoPreviewDialog.setListener(this);
        m_mapPhotoPreviewDialog.show();
        m_mapPhotoPreviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Clearing the reference on dismiss is what lets the next marker tap open a
                // preview.
                m_mapPhotoPreviewDialog = null;
            }
        });
    }

    public String getPreviewingPhotoId()
    {
        return m_mapPhotoPreviewDialog != null ? m_mapPhotoPreviewDialog.getPhotoId() : "";
    }

    public void addGeofenceToMap()
    {
        if (m_event == null)
        {
            Log.e(TAG, "Attempting to add radius circle to map but event is null");
            return;
        }

        if (m_parentFragment == null)
        {
            Log.e(TAG, "Attempting to add radius circle to map but parentFragment is null");
            return;
        }

        if (m_parentFragment.getActivity() == null)
        {
            Log.e(TAG, "Attempting to add radius circle to map but parentFragments activity is null");
            return;
        }

        // Obtain coordinate and gps radius data
        final LatLng eventLocation = new LatLng(m_event.latitude, m_event.longitude);
        final double eventRadius = FormattingUtil.milesToMeters(m_event.gps_range);
        final Geofence eventGeofence = m_event.geofence;

        // Same test as in showMapAnotationsForClosedPosition, so the center marker and the circle
        // are both drawn or both skipped.
        final boolean polygonBasedGeofence = !(m_event == null || m_event.geofence == null || !m_event.geofence.isPolygonGeofence());

        Runnable addGeoFenceRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Set the stroke and fill color
                final int fillColor = EventUtil.getEventDetailsMapFillColor(m_parentFragment.getActivity(), m_event, m_userLocation);
                final int strokeColor = EventUtil.getEventDetailsMapStrokeColor(m_parentFragment.getActivity(), m_event, m_userLocation);

                if (!polygonBasedGeofence)
                {
                    // Create circle options and add it to the map
                    m_eventGeoFenceCircleOptions = new CircleOptions();
                    m_eventGeoFenceCircleOptions.radius(eventRadius);
                    m_eventGeoFenceCircleOptions.center(eventLocation);
                    m_eventGeoFenceCircleOptions.fillColor(fillColor);
                    m_eventGeoFenceCircleOptions.strokeColor(strokeColor);
                    m_eventGeoFenceCircleOptions.strokeWidth(m_parentFragment.getResources().getInteger(R.integer.MAP_GEOFENCE_stroke_width));

                    m_googleMap.addCircle(m_eventGeoFenceCircleOptions);
                }
                else
                {
                    // It's a polygon based geofence, add all of the coords to the PolygonOptions
                    List<Double> coords = eventGeofence.getCoordsList();
                    if (coords != null && coords.size() > 0)
                    {
                        m_eventGeoFencePolygonOptions = new PolygonOptions();
                        m_eventGeoFencePolygonOptions.fillColor(fillColor);
                        m_eventGeoFencePolygonOptions.strokeColor(strokeColor);
                        m_eventGeoFencePolygonOptions.strokeWidth(m_parentFragment.getResources().getInteger(R.integer.MAP_GEOFENCE_stroke_width));

                        // Coordinates are a flat list that alternates latitude and longitude, so
                        // the list holds an even number of values.
                        for (int i = 0; i < coords.size(); i+=2)
                        {
                            LatLng nextPoint = new LatLng(coords.get(i), coords.get(i+1));
                            m_eventGeoFencePolygonOptions.add(nextPoint);
                        }

                        m_googleMap.addPolygon(m_eventGeoFencePolygonOptions);
                    }
                }
            }
        };

        // If there's already a user location retrieved, just add the geofence to the map
        if (m_userLocation != null)
            addGeoFenceRunnable.run();

        // Still need to update the user location regardless, but if the fence hasn't been added at this point, add it, otherwise no change
        m_parentFragment.getLastLocation(new GetLocationCallback()
        {
            @Override
            public void onLocationRetrieved(Location location)
            {
                // Read before m_userLocation is overwritten, so the fence is drawn only by the
                // first successful location.
                boolean addingFence = m_userLocation == null;

                m_userLocation = new LatLng(location.getLatitude(), location.getLongitude());

                // If there was no user location before the GetLastLocation call,  add the geofence to the map
                if (addingFence) addGeoFenceRunnable.run();
            }

            @Override
            public void onLocationRetrieveFailed()
            {
                // Do nothing
            }
        });
    }

    public boolean isCenteredOnPlot()
    {
        return m_centeredOnPlot;
    }

    public void recenterMapOnEventLocation()
    {
        m_centeredOnPlot = false;
        if (m_expandedCenterMapPosition != null)
        {
            // Animate back to the expanded center position
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(m_expandedCenterMapPosition);
            m_googleMap.animateCamera(cameraUpdate, MAP_ANIMATION_MILLIS, null);
        }
        else
        {
            // The user has somehow been placed into the a specific template without fully opening it...
            // Just give them the best we can here
            Log.e(TAG, "ERROR: Center map button tapped but m_expandedCenterMapPosition has not been set");
        }
    }

    public void setPlotEvent(final PlotEvent plotEvent)
    {
        m_allPlotPhotos = plotEvent != null ? plotEvent.photos : null;
    }

    public void zoomInToPlotsArea()
    {
        if (m_allPlotPhotos == null || m_allPlotPhotos.size() == 0) return;

        // Indicate that the map is now in a plot specific area
        m_centeredOnPlot = true;

        LatLngBounds eventRadiusBounds = calculateBounds(m_event);

        // The extremes start inverted so the first in-bounds photo sets all four. If no photo is
        // inside the bounds they stay inverted, and the check below returns.
        double northMost = -90.0;
        double southMost = 90.0;
        double eastMost = -180.0;
        double westMost = 180.0;

        Log.i(TAG, "Bounds North Lat:" + eventRadiusBounds.northeast.latitude);
        Log.i(TAG, "Bounds South Lat:" + eventRadiusBounds.southwest.latitude);
        Log.i(TAG, "Bounds East Long:" + eventRadiusBounds.northeast.longitude);
        Log.i(TAG, "Bounds West Long:" + eventRadiusBounds.southwest.longitude);

        for (PlotPhoto photo : m_allPlotPhotos)
        {
            // Be sure to only try to do min / max on points within the bounds.. A photo answer may be just outside of the perfect box
            if (photo.latitude < southMost && photo.latitude >= eventRadiusBounds.southwest.latitude) southMost = photo.latitude;
            if (photo.latitude > northMost && photo.latitude <= eventRadiusBounds.northeast.latitude) northMost = photo.latitude;
            if (photo.longitude < westMost && photo.longitude >= eventRadiusBounds.southwest.longitude) westMost = photo.longitude;
            if (photo.longitude > eastMost && photo.longitude <= eventRadiusBounds.northeast.longitude ) eastMost = photo.longitude;
        }

        if (southMost > northMost || westMost > eastMost)
        {
            // No photos within bounds, abort and stay where we are
            return;
        }

        LatLng southWest = new LatLng(southMost, westMost);
        LatLng northEast = new LatLng(northMost, eastMost);
        LatLngBounds bounds = new LatLngBounds(southWest, northEast);
        // 150 px of padding keeps edge markers clear of the map border.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 150);
        m_googleMap.animateCamera(cameraUpdate, MAP_ANIMATION_MILLIS, null);
    }

    public GoogleMap getGoogleMap()
    {
        return m_googleMap;
    }

    private LatLngBounds calculateBounds(final Event event)
    {
        // Determine if the event is using a Polygon geofence structure
        boolean polygonBasedGeofence = event.geofence != null && event.geofence.isPolygonGeofence();

        Geofence geofence = event.geofence;
        if (polygonBasedGeofence && geofence != null)
        {
            // If it is, the bounds need to be calculates based on the coordinates of the
            // geofence, not around gps coords and a gps radius
            List<Double> coordsList = geofence.getCoordsList();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Same flat latitude and longitude pairs as the drawn polygon.
            // LatLngBounds.Builder.build() throws if no point was included, so a polygon geofence
            // needs at least one pair.
            for (int i = 0; i < coordsList.size(); i+=2)
            {
                LatLng nextPoint = new LatLng(coordsList.get(i), coordsList.get(i+1));
                builder.include(nextPoint);
            }

            return builder.build();
        }

        // If the geofence is using a gps coordinate / radius structure DO

        // Create a Location Coordinate object for the lat/lng location obtained
        LatLng latLng = new LatLng(event.latitude, event.longitude);
        double eventGpsRadiusInMeters = FormattingUtil.milesToMeters(event.gps_range);

        // Calculate the northern and southern points of the circle defined by the
        // lat/lng coordinate and the radius
        LatLng north = SphericalUtil.computeOffset(latLng, eventGpsRadiusInMeters, 0);
        LatLng east = SphericalUtil.computeOffset(latLng, eventGpsRadiusInMeters, 90);
        LatLng south = SphericalUtil.computeOffset(latLng, eventGpsRadiusInMeters, 180);
        LatLng west = SphericalUtil.computeOffset(latLng, eventGpsRadiusInMeters, 270);

        return new LatLngBounds.Builder().include(north)
                                         .include(east)
                                         .include(south)
                                         .include(west)
                                         .build();
    }

    public void onPhotoDeleted(final String photoDeletedId)
    {
        PlotMarkerInfo plotMarkerInfo = m_mapPlotMarkers.get(photoDeletedId);
        if (plotMarkerInfo != null && plotMarkerInfo.marker != null)
        {
            plotMarkerInfo.marker.remove();
            m_mapPlotMarkers.remove(plotMarkerInfo.plotId);
            for (int i = 0; i < m_mapTimelineMarkers.size(); i++)
            {
                // Ids are unique here because m_mapPlotMarkers is keyed by id, so the first match
                // is the only one.
                if (m_mapTimelineMarkers.get(i).plotId.equals(photoDeletedId))
                {
                    m_mapTimelineMarkers.remove(i);
                    break;
                }
            }
        }
    }

    public CameraPosition getOriginalMapPosition()
    {
        return m_originalMapPosition;
    }

    /**
     * Passing null makes the next open derive the position again from the current layout.
     */
    public void setExpandedCenterMapPosition(final CameraPosition expandedCenterMapPosition)
    {
        m_expandedCenterMapPosition = expandedCenterMapPosition;
    }

    public CameraPosition getExpandedCenterMapPosition()
    {
        return m_expandedCenterMapPosition;
    }

    public void setLastMapPosition(final RepositionMapType repositionMapType)
    {
        m_lastMapPosition = repositionMapType;
    }

    public RepositionMapType getLastMapPosition()
    {
        return m_lastMapPosition;
    }

    public int getBoundingBoxDimension()
    {
        return m_boundingBoxDimension;
    }

    public int getYMapCameraOffset()
    {
        return m_yMapCameraOffset;
    }

    @Override
    public void onLongClickPhoto(final String photoId)
    {
        if (m_listener != null)
        {
            m_listener.openGalleryForPlotPhoto(photoId);
        }
    }
}
