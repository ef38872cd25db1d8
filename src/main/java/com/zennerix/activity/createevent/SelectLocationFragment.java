/*
 * Shows a map for picking an event's location, with the area drawn as a circle sized by a slider,
 * an editable polygon, or a freehand stroke that is turned into a polygon. The map callback and
 * the location client connection each set a flag, and whichever arrives second calls
 * onLocationAndMapsReady, which positions the camera from the arguments or the device location and
 * installs the camera and marker listeners. m_geofenceDrawMode is shared by the slider listener,
 * the overlay visibility and the done handling. When the user is done, the camera target and
 * slider value give a location and radius, a reverse-geocode request looks up an address, and the
 * Listener receives the address or a coordinate string plus the polygon coordinates.
 */
package com.zennerix.activity.createevent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.SphericalUtil;
import com.zennerix.Constants;
import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.model.geofence.ComplexGeofenceCoordinate;
import com.zennerix.restapi.GoogleMapsResponses;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.GoogleMapsUtil;
import com.zennerix.util.MapSearchBox;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.ViewUtil;
import com.zennerix.util.event.EventUtil;
import com.zennerix.view.geofence.ComplexGeofenceEditView;
import com.zennerix.view.geofence.ComplexGeofenceFreedrawView;
import com.zennerix.view.new_design.top_bar.StylishTopBarBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements both geofence view listeners so that polygon edits re-sync the slider and a finished
 * freehand stroke becomes an editable polygon.
 */
public class SelectLocationFragment extends PPFragment implements ComplexGeofenceEditView.Listener, ComplexGeofenceFreedrawView.Listener {
    /**
     * Receives the result when the user finishes or leaves the screen; set through setListener,
     * and every call site checks it for null.
     */
    public interface Listener {
        /**
         * The radius is the map radius in meters scaled by the slider and multiplied by
         * Constants.METERS_TO_MILES; polygonCoords is a flat latitude, longitude list whose first
         * pair is repeated at the end, or empty when the edit view has no points.
         */
        void onDoneSelectingLocation(Responses.Location location, String description, int radiusScreenPercentage, boolean showComplexMode, List<Double> polygonCoords);
        void onClosedSelectingLocation();
    }

    /**
     * These keys must match the strings read by SelectLocationFragment$$ExtraInjector;
     * PRIVACY_TYPE is the exception and is read by hand in onViewCreated as an enum ordinal.
     */
    public static final String ARG_LATITUDE = "LATITUDE";
    public static final String ARG_LONGITUDE = "LONGITUDE";
    public static final String ARG_RADIUS = "RADIUS";
    public static final String ARG_RADIUS_PERCENTAGE = "RADIUS_PERCENTAGE";
    public static final String ARG_COMPLEX_COORDS = "COMPLEX_COORDS";
    public static final String ARG_PRIVACY_TYPE = "PRIVACY_TYPE";
    public static final String ARG_START_COMPLEX = "START_COMPLEX";

    /**
     * Applied as the map's minimum zoom preference in onMapReady.
     */
    private static final float MIN_MAPS_ZOOM_VALUE = 7f;
    /**
     * When the visible map radius exceeds this, updateMaxMinBarValues lowers the slider maximum so
     * the selectable circle stays within about this many meters.
     */
    private static final float MAX_GEOLOCATION_RADIUS_METERS = 17702f;
    /**
     * Maps slider progress 0 to 100 onto 0 to 90; adding 10 gives a circle of 10 to 100 percent of
     * the container width.
     */
    private static final float SEEK_BAR_ADJUSTMENT_FACTOR = 0.9f;

    /**
     * Cycled in the order circle, polygon, freedraw and back to circle by
     * toggleNextGeofenceDrawMode.
     */
    enum GeofenceDrawMode{
        GeofenceDrawModeCircle,
        GeofenceDrawModePolygon,
        GeofenceDrawModeFreedraw
    }

    // Filled in from the arguments by SelectLocationFragment$$ExtraInjector
    Double m_latitude;

    Double m_longitude;

    Double m_radius;

    /**
     * Holds the circle's screen percentage minus 10 (updateEventRadius turns 91 into 81); the
     * restore paths divide it by 0.9 to get a slider position, and null or zero means use the
     * default.
     */
    Integer m_radiusPercentage;

    /**
     * Not injected; rebuilt from the PRIVACY_TYPE ordinal in onViewCreated and left null when that
     * argument is absent.
     */
    Constants.PrivacyType m_privacyType;

    /**
     * Flat latitude, longitude pairs as passed in the arguments; copied into m_polygonCoords in
     * onViewCreated.
     */
    double[] m_polyCoordsArr;

    /**
     * Chooses the first draw mode in onCreate and whether onLocationAndMapsReady loads the polygon
     * or sizes the circle.
     */
    boolean m_startInComplexMode;

    private Listener m_listener;

    private MapSearchBox m_mapSearchBox;
    /**
     * Set in onMapReady; together with m_locationClientConnected it decides which callback starts
     * onLocationAndMapsReady.
     */
    private boolean  m_googleMapsInitialized;

    private boolean m_locationClientConnected;
    /**
     * Flat latitude, longitude list; stays null when no COMPLEX_COORDS argument was given.
     */
    private List<Double> m_polygonCoords;
    private List<GoogleMapsResponses.NearbyPlace> m_nearbyPlaces;

    @BindView(R.id.map_container_layout)
    RelativeLayout m_mapContainerLayout;

    @BindView(R.id.pic_pocket_pin_image)
    ImageView m_zenneRixPinImage;

    @BindView(R.id.event_radius)
    ImageView m_eventRadius;

    @BindView(R.id.map_box_search_icon)
    View m_searchIcon;

    @BindView(R.id.event_radius_seek_bar)
    SeekBar m_eventRadiusSeekBar;

    @BindView(R.id.complex_geofence_edit_view)
    ComplexGeofenceEditView m_complexGeofenceEditView;

    @BindView(R.id.freedraw_geofence_edit_view)
    ComplexGeofenceFreedrawView m_complexFreedrawView;

    /**
     * Decides how slider drags are applied and which overlay views are visible.
     */
    private GeofenceDrawMode m_geofenceDrawMode;

    @BindView(R.id.map_style_button)
    ImageButton m_mapStyleButton;
    /**
     * Tracks the current map type so that each button press flips between normal and satellite.
     */
    private boolean m_showingSatelliteView;

    @BindView(R.id.switch_complex_button)
    ImageButton m_switchComplexButton;

    private GoogleMap m_googleMap;
    /**
     * The last search result the user picked; it is only cleared when onCreate runs.
     */
    private LatLng m_lastSearchLocation;
    /**
     * Zoom used when animating to a location, and the reference for the zoom-change test in the
     * camera listener.
     */
    private float m_lastZoom;

    /**
     * While this is non-null, the camera-idle listener animates the camera back to it, so the map
     * stays pinned on the picked search result until the marker is removed.
     */
    private LatLng m_currentSearchLocation;
    Marker m_currentSearchMarker;
    private boolean m_justSetLocation;
    private GetReverseGeocodedLocationCallback m_getReverseGeocodedLocationCallback;

    /**
     * Center of the last location load; startLoadingLocations writes into it, so it must be
     * created before that method first runs.
     */
    private Location m_lastRequestLocation;

    /**
     * Builds the argument bundle that the injector later reads back; coordinates, radius and
     * radius percentage are stored only when both latitude and longitude are non-null, and radius
     * and radiusPercentage are unboxed at that point.
     */
    public static SelectLocationFragment newInstance(Double latitude, Double longitude, Double radius, Integer radiusPercentage, Constants.PrivacyType privacyType, boolean startInComplexMode, final List<Double> polygonCoords) {
        SelectLocationFragment selectLocationFragment = new SelectLocationFragment();
        Bundle arg = new Bundle();
        if (latitude != null && longitude != null) {
            arg.putDouble(ARG_LATITUDE, latitude);
            arg.putDouble(ARG_LONGITUDE, longitude);
            arg.putDouble(ARG_RADIUS, radius);
            arg.putInt(ARG_RADIUS_PERCENTAGE, radiusPercentage);
        }
        // Stored as an ordinal because the enum is not written to the bundle directly;
        // onViewCreated maps it back with values().
        if (privacyType != null) {
            arg.putInt(ARG_PRIVACY_TYPE, privacyType.ordinal());
        }
        // Flattens the Double list into a primitive array for the bundle; a null or empty list
        // leaves the key out, and the field then stays null.
        if (polygonCoords != null && polygonCoords.size() > 0) {
            double[] polyCoordsArr = new double[polygonCoords.size()];
            int index = 0;
            Iterator<Double> iter = polygonCoords.iterator();
            while(iter.hasNext()){
                polyCoordsArr[index] = iter.next();
                index++;
            }
            arg.putDoubleArray(ARG_COMPLEX_COORDS, polyCoordsArr);
        }
        // Always written, so the injector always finds this flag.
        arg.putBoolean(ARG_START_COMPLEX, startInComplexMode);

        selectLocationFragment.setArguments(arg);

        return selectLocationFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_location;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_lastSearchLocation = null;
        m_currentSearchLocation = null;
        // True in the arguments opens the polygon editor; false opens the circle.
        m_geofenceDrawMode = m_startInComplexMode ? GeofenceDrawMode.GeofenceDrawModePolygon : GeofenceDrawMode.GeofenceDrawModeCircle;
        // Needed so onCreateOptionsMenu runs and can set the title and show the Done button.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        PPActivity activity = (PPActivity) getActivity();
        if (activity != null) {
            activity.setActionBarTitle(getString(R.string.set_location_title));

            if (activity instanceof PPStylishTopBarActivity) {
                StylishTopBarBase stylishTopBase = ((PPStylishTopBarActivity) activity).getStylishTopBar();
                if (stylishTopBase != null) {
                    stylishTopBase.setDoneHidden(false);
                }
            }
        }
    }

    public void setListener(Listener listener)
    {
        m_listener = listener;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Pan mode keeps the map layout at full size while the keyboard for the search box is
        // open; onDetach restores resize mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // The listener is told about closing on every detach.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (m_listener != null) {
            m_listener.onClosedSelectingLocation();
        }
    }

    @OnFocusChange(R.id.map_box_search)
    public void onFocusChangeSelectLocationSearch(View view, boolean hasFocus)
    {
        // If focus is true, disable the search icon, and vice versa.
        m_searchIcon.setEnabled(!hasFocus);
    }

    /**
     * Measures from the center of the visible bounds to points at the center latitude and the
     * southwest longitude and returns the smaller distance in meters.
     */
    private float getMapRadius() {
        VisibleRegion visibleRegion = m_googleMap.getProjection().getVisibleRegion();

        Location middleLeft = new Location("left");
        middleLeft.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        middleLeft.setLongitude(visibleRegion.latLngBounds.southwest.longitude);

        Location middleTop = new Location("top");
        middleTop.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        middleTop.setLongitude(visibleRegion.latLngBounds.southwest.longitude);

        Location middle = new Location("center");
        middle.setLatitude(visibleRegion.latLngBounds.getCenter().latitude);
        middle.setLongitude(visibleRegion.latLngBounds.getCenter().longitude);

        return Math.min(middle.distanceTo(middleLeft), middle.distanceTo(middleTop));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id) {
            // Performs the same save flow as handleDonePressed.
            case R.id.save_location:
                if (m_listener != null && m_googleMap != null) {
                    if (m_mapSearchBox != null) {
                        m_mapSearchBox.hideKeyboard();
                    }

                    Responses.Location location = new Responses.Location();
                    LatLng latLng = m_googleMap.getCameraPosition().target;
                    location.latitude = latLng.latitude;
                    location.longitude = latLng.longitude;
                    // Slider progress is scaled the same way as when drawing the circle: progress
                    // 90 gives 81, so the radius is 91 percent of the map radius.
                    int progress = (int)(m_eventRadiusSeekBar.getProgress() * SEEK_BAR_ADJUSTMENT_FACTOR);
                    float radiusPercentage = (progress + 10.0f) / 100.0f;
                    // The map radius in meters is multiplied by the fraction and then by
                    // Constants.METERS_TO_MILES, so the listener receives converted units.
                    location.radius = (GoogleMapsUtil.getRadiusFromMap(m_googleMap) * radiusPercentage);
                    location.radius = location.radius * Constants.METERS_TO_MILES;

                    // Retrieve the location description for the given lat and long
                    m_getReverseGeocodedLocationCallback = registerRetrofitCallback(m_getReverseGeocodedLocationCallback,
                           new GetReverseGeocodedLocationCallback(getActivity(), location, progress));
                    RestAPI.getReverseGeocodedLocation(latLng.latitude, latLng.longitude, m_getReverseGeocodedLocationCallback);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Carries the location and the scaled slider value across the asynchronous reverse-geocode
     * request, so the values that reach the listener are those read when Done was pressed.
     */
    private class GetReverseGeocodedLocationCallback extends RetrofitCallback<GoogleMapsResponses.ReverseGeocodeResponse> {

        Responses.Location m_location;
        int m_radiusScreenPercentage;

        public GetReverseGeocodedLocationCallback(Context context, final Responses.Location location, int radiusScreenPercentage){
            super(context);
            m_location = location;
            m_radiusScreenPercentage = radiusScreenPercentage;
        }

        @Override
        public void success(GoogleMapsResponses.ReverseGeocodeResponse reverseGeocodeResponse) {

            // A missing status, a status other than "OK", or an empty result list is treated like
            // a failed request, so the listener is still called with the coordinate fallback.
            if (reverseGeocodeResponse.status == null || !reverseGeocodeResponse.status.equals("OK") || reverseGeocodeResponse.results == null || reverseGeocodeResponse.results.size() <= 0) {
                failure();
                return;
            }

            // Take only the first result
            GoogleMapsResponses.ReverseGeocodedLocation geocodedResult = reverseGeocodeResponse.results.get(0);

            if (m_listener != null) {
                // Polygon coordinates are sent whatever the draw mode is; showComplexMode tells
                // the receiver whether they are meant to be used.
                List<Double> polygonCoords = gpsCoordsFromComplexGeofence();

                // Freedraw counts as complex because a finished stroke is stored as a polygon in
                // the edit view.
                boolean showComplexMode = (m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModePolygon || m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModeFreedraw);
                m_listener.onDoneSelectingLocation(m_location, geocodedResult.formattedAddress, m_radiusScreenPercentage, showComplexMode, polygonCoords);
            }
        }

        @Override
        public void failure() {
            if (m_listener != null) {
                List<Double> polygonCoords = gpsCoordsFromComplexGeofence();
                boolean showComplexMode = (m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModePolygon || m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModeFreedraw);
                // When no address is available, the description becomes the raw coordinates, for
                // example "(37.5, -122.1)".
                m_listener.onDoneSelectingLocation(m_location, "(" + m_location.latitude + ", " + m_location.longitude + ")", m_radiusScreenPercentage, showComplexMode, polygonCoords);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Starts empty and is filled by no code in this class, so setSelection may only be called
        // with an index that exists.
        m_nearbyPlaces = new ArrayList<>();
        // Rebuilds the list form of the injected array, which the polygon projection methods and
        // getOriginalLocationBounds read.
        if (m_polyCoordsArr != null) {
            m_polygonCoords = new ArrayList<Double>();
            for (int i = 0; i < m_polyCoordsArr.length; i++) {
                m_polygonCoords.add(m_polyCoordsArr[i]);
            }
        }

        Bundle args = getArguments();
        if (args != null) {
            // A default of -1 marks a missing argument, and m_privacyType then stays null.
            int privacyTypeIdx = args.getInt(ARG_PRIVACY_TYPE, -1);
            if (privacyTypeIdx >= 0) {
                m_privacyType = Constants.PrivacyType.values()[privacyTypeIdx];
            }
        }

        // Must run after m_privacyType is set, because it chooses the circle image from it and
        // does nothing when it is null.
        updateGeofenceColor();

        // Default slider position; the circle is sized later in onLocationAndMapsReady.
        m_eventRadiusSeekBar.setProgress(90);
        m_eventRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled, so setProgress calls made by the sync methods do
                // not loop back into the geofence; freedraw ignores the slider.
                if (fromUser && m_geofenceDrawMode != GeofenceDrawMode.GeofenceDrawModeFreedraw) {
                    if (m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModePolygon) {
                        // In polygon mode the raw progress fraction is passed as the edge value,
                        // for example 60 becomes 0.6.
                        m_complexGeofenceEditView.updateCoordsWithEdgeValue((float)m_eventRadiusSeekBar.getProgress() / 100.0f);
                    } else if (m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModeCircle){
                        // In circle mode progress 50 gives (int)45.0 + 10 = 55 percent of the
                        // container width.
                        updateEventRadius((int)(progress * SEEK_BAR_ADJUSTMENT_FACTOR) + 10);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Left intentionally blank
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Left intentionally blank
            }
        });

        m_complexGeofenceEditView.setColorGeofence(m_privacyType);
        m_complexGeofenceEditView.setListener(this);

        m_complexFreedrawView.setColorGeofence(EventUtil.getStrokeColorForPrivacyType(getContext(), m_privacyType));
        m_complexFreedrawView.setListener(this);

        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        if (mapFragment != null)
        {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    m_googleMap = googleMap;
                    // Uses MIN_MAPS_ZOOM_VALUE so the user cannot zoom out past level 7.
                    m_googleMap.setMinZoomPreference(MIN_MAPS_ZOOM_VALUE);

                    View googleWaterMark = null;
                    if (mapFragment.getView() != null) {
                        googleWaterMark = mapFragment.getView().findViewWithTag("GoogleWatermark");
                    }

                    if (googleWaterMark != null) {
                        RelativeLayout.LayoutParams waterMark = (RelativeLayout.LayoutParams) googleWaterMark.getLayoutParams();
                        // Clears the bottom and left/start anchors with 0 before adding top and
                        // end, so the map logo moves to the top-end corner instead of keeping its
                        // conflicting rules.
                        waterMark.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        waterMark.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        waterMark.addRule(RelativeLayout.ALIGN_PARENT_START, 0);

                        waterMark.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        waterMark.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);

                        googleWaterMark.setPadding(0, getResources().getDimensionPixelSize(R.dimen.leaderboard_google_logo_top_padding), 0, 0);
                        googleWaterMark.setLayoutParams(waterMark);
                    }

                    // Completes one half of the handshake with onLocationClientConnected; setup
                    // runs only when the location client is already connected.
                    m_googleMapsInitialized = true;
                    if (m_locationClientConnected) {
                        onLocationAndMapsReady();
                    }
                }
            });
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (m_mapSearchBox != null) {
            m_mapSearchBox.onStop();
        }
    }

    public LatLng getLastSearchLocation()
    {
        return m_lastSearchLocation;
    }

    /**
     * Forwards search box events: centering and result picks animate the camera, and a picked
     * result also pins a marker that text edits remove.
     */
    private class MapSearchBoxListener implements MapSearchBox.MapListener
    {
        @Override
        public void onMapCentered(LatLng center)
        {
            startLoadingLocations(center.latitude, center.longitude, true);
            removeCurrentSearchLocationMarker();
        }

        @Override
        public void onClickMapSearchResult(LatLng selectedLocation)
        {
            startLoadingLocations(selectedLocation.latitude, selectedLocation.longitude, true);
            m_lastSearchLocation = selectedLocation;
            m_currentSearchLocation = selectedLocation;
            addCurrentSearchLocationMarker();
        }

        @Override
        public void onSearchTextUpdated()
        {
            removeCurrentSearchLocationMarker();
        }
    }

    /**
     * Projects each stored latitude, longitude pair to a screen point with the current map
     * projection and replaces the polygon shown in the edit view; the camera must be in its final
     * position first.
     */
    public void updateComplexGeofenceCoordsFromPolygonCoords() {

        ArrayList<ComplexGeofenceCoordinate> screenCoordinates = new ArrayList<>();

        // Stops before the last pair, which in lists built by gpsCoordsFromComplexGeofence repeats
        // the first point, so the closing vertex is not added twice.
        for (int i = 0; i < m_polygonCoords.size() - 2; i += 2) {
            double latitude = (double) m_polygonCoords.get(i);
            double longitude = (double) m_polygonCoords.get(i + 1);
            Point screenCoordinate = m_googleMap.getProjection().toScreenLocation(new LatLng(latitude, longitude));

            PointF newPoint = new PointF((float)screenCoordinate.x, (float)screenCoordinate.y);
            ComplexGeofenceCoordinate geofenceCoord = new ComplexGeofenceCoordinate(newPoint, ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal);
            screenCoordinates.add(geofenceCoord);
        }

        m_complexGeofenceEditView.setGeofenceWithCoordinates(screenCoordinates);
    }

    /**
     * Wraps freehand screen points as normal polygon vertices so that the edit view can take over
     * the shape.
     */
    private void updateComplexGeofenceCoordsFromScreenCoords(final List<PointF> screenCoords) {

        ArrayList<ComplexGeofenceCoordinate> screenCoordinates = new ArrayList<>();

        for (int i = 0; i < screenCoords.size(); i += 1) {
            PointF screenCoord = screenCoords.get(i);
            ComplexGeofenceCoordinate geofenceCoord = new ComplexGeofenceCoordinate(screenCoord, ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal);
            screenCoordinates.add(geofenceCoord);
        }

        m_complexGeofenceEditView.setGeofenceWithCoordinates(screenCoordinates);
    }

    /**
     * A closest-edge fraction of 0.6 sets the slider to 60, matching the scale that
     * onProgressChanged uses in polygon mode.
     */
    private void updateSliderPositionFromComplexCoords() {
        float percentage = m_complexGeofenceEditView.closestEdgeCoordinatePercentageFromCenter();
        m_eventRadiusSeekBar.setProgress((int)(percentage * 100.0f));
    }

    private void updateSliderPositionFromRoundGeofence() {
        // Undoes the save scaling: a stored 81 becomes 81 / 0.9 = 90; null or zero sets 100.
        m_eventRadiusSeekBar.setProgress((int)(m_radiusPercentage != null && m_radiusPercentage > 0 ? m_radiusPercentage / SEEK_BAR_ADJUSTMENT_FACTOR : 100.0f));
    }

    /**
     * Sets the button image and shows only the overlay for the new mode, with the circle and pin
     * only in circle mode, then moves the slider to match.
     */
    private void setGeofenceDrawMode(final GeofenceDrawMode drawMode) {
        // Update the geofence draw mode
        m_geofenceDrawMode = drawMode;
        if (drawMode == GeofenceDrawMode.GeofenceDrawModeFreedraw) {
            m_switchComplexButton.setImageResource(R.drawable.geofence_freedraw_button);
            m_eventRadius.setVisibility(View.INVISIBLE);
            m_zenneRixPinImage.setVisibility(View.INVISIBLE);
            m_complexGeofenceEditView.setVisibility(View.INVISIBLE);
            m_complexFreedrawView.setVisibility(View.VISIBLE);
        } else if (m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModePolygon) {
            m_switchComplexButton.setImageResource(R.drawable.complex_geofence_button);
            m_eventRadius.setVisibility(View.INVISIBLE);
            m_zenneRixPinImage.setVisibility(View.INVISIBLE);
            m_complexGeofenceEditView.setVisibility(View.VISIBLE);
            m_complexFreedrawView.setVisibility(View.INVISIBLE);
        } else {
            m_switchComplexButton.setImageResource(R.drawable.circular_geofence_button);
            m_eventRadius.setVisibility(View.VISIBLE);
            m_zenneRixPinImage.setVisibility(View.VISIBLE);
            m_complexGeofenceEditView.setVisibility(View.INVISIBLE);
            m_complexFreedrawView.setVisibility(View.INVISIBLE);
        }

        updateSliderWithCurrentRegion();
    }

    /**
     * Advances one step in the cycle; the default branch sends any other value back to circle.
     */
    private void toggleNextGeofenceDrawMode() {

        switch(m_geofenceDrawMode) {
            case GeofenceDrawModeCircle:
                setGeofenceDrawMode(GeofenceDrawMode.GeofenceDrawModePolygon);
                break;
            case GeofenceDrawModePolygon:
                setGeofenceDrawMode(GeofenceDrawMode.GeofenceDrawModeFreedraw);
                break;
            default:
            case GeofenceDrawModeFreedraw:
                setGeofenceDrawMode(GeofenceDrawMode.GeofenceDrawModeCircle);
                break;
        }
    }

    /**
     * Freedraw has no slider meaning, so the slider stays unchanged there.
     */
    private void updateSliderWithCurrentRegion() {
        if (m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModeFreedraw) {
            return;
        }

        if (m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModePolygon) {
            updateSliderPositionFromComplexCoords();
        } else if (m_geofenceDrawMode == GeofenceDrawMode.GeofenceDrawModeCircle) {
            updateSliderPositionFromRoundGeofence();
        }
    }

    /**
     * Converts the edit view's screen vertices to a flat latitude, longitude list using the
     * current projection, so the result depends on the camera at the time of the call and needs
     * m_googleMap to be set.
     */
    private List<Double> gpsCoordsFromComplexGeofence() {

        List<ComplexGeofenceCoordinate> coordinates = m_complexGeofenceEditView.getGeofenceScreenCoordinates();
        List<Double> polygonCoords = new ArrayList<Double>();

        if (coordinates == null || coordinates.size() == 0) {
            return polygonCoords;
        }

        for (ComplexGeofenceCoordinate cgc : coordinates) {
            // Only normal vertices are boundary points; every other type is skipped.
            if (cgc.type != ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal) {
                continue;
            }

            // Screen coordinates are rounded to whole pixels because Projection takes an integer
            // Point.
            LatLng latLng = m_googleMap.getProjection().fromScreenLocation(new Point(Math.round(cgc.point.x), Math.round(cgc.point.y)));
            polygonCoords.add(latLng.latitude);
            polygonCoords.add(latLng.longitude);
        }

        // Closing the ring adds the first pair again, so three vertices give eight values; an
        // empty result stays empty.
        if (polygonCoords.size() > 1) {
            // append first coord to last to close poly polygon
            polygonCoords.add(polygonCoords.get(0));
            polygonCoords.add(polygonCoords.get(1));
        }

        return polygonCoords;
    }

    /**
     * Chooses the circle image by privacy type; any other value or a null type leaves the current
     * image.
     */
    private void updateGeofenceColor() {
        if (m_privacyType == null) {
            return;
        }

        switch(m_privacyType) {
            case PUBLIC:
                m_eventRadius.setImageResource(R.drawable.select_location_range_public);
                break;
            case PRIVATE:
                m_eventRadius.setImageResource(R.drawable.select_location_range_private);
                break;
            case SECRET:
                m_eventRadius.setImageResource(R.drawable.select_location_range_secret);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the slider maximum at 100 unless the visible radius exceeds the cap.
     */
    void updateMaxMinBarValues(final float radius) {

        float maxValue = 100;
        if (radius > MAX_GEOLOCATION_RADIUS_METERS) {
            // For example, a 35404 m radius gives 17702 / 35404 × 100 = 50, so the slider can
            // reach only half the width.
            maxValue = MAX_GEOLOCATION_RADIUS_METERS / radius * 100;
            m_eventRadiusSeekBar.setMax((int)maxValue);
        } else {
            m_eventRadiusSeekBar.setMax((int)maxValue);
        }
    }

    /**
     * Takes a percentage of the parent's measured width, so the parent must be laid out; a 0 width
     * gives a zero-size circle.
     */
    void updateEventRadius(float percentageFromSliderOfScreen) {

        // The offset of 10 is removed and the result rounded, leaving the scaled slider value that
        // is later divided by 0.9 when the slider is restored.
        m_radiusPercentage = Math.round(percentageFromSliderOfScreen - 10);
        int containerWidth = ((View) m_eventRadius.getParent()).getMeasuredWidth();
        // With a 1000 px container and 91 percent, the circle becomes 910 px wide.
        int newWidth = (int) (containerWidth * percentageFromSliderOfScreen / 100);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_eventRadius.getLayoutParams();
        layoutParams.width = newWidth;
        m_eventRadius.setLayoutParams(layoutParams);
    }

    /**
     * Removes any existing marker first, so that at most one search marker is on the map.
     */
    private void addCurrentSearchLocationMarker()
    {
        if (m_currentSearchMarker != null) {
            removeCurrentSearchLocationMarker();
        }

        MarkerOptions options = new MarkerOptions();
        options.position(m_currentSearchLocation);
        m_currentSearchMarker = m_googleMap.addMarker(options);
    }

    /**
     * Clearing m_currentSearchLocation also stops the camera-idle listener from pulling the camera
     * back.
     */
    private void removeCurrentSearchLocationMarker()
    {
        m_currentSearchLocation = null;
        m_justSetLocation = false;

        if (m_currentSearchMarker != null) {
            m_currentSearchMarker.remove();
            m_currentSearchMarker = null;
        }
    }

    /**
     * Positions the camera, installs the camera and marker listeners, creates the search box and
     * sets the first geofence; nothing happens if getting the last location fails.
     */
    private void onLocationAndMapsReady() {
        getLastLocation(new GetLocationCallback() {
            @Override
            public void onLocationRetrieved(final Location lastLocation)
            {
                LatLng location = null;
                if (lastLocation != null) {
                    location = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }

                // Fixed fallback coordinates used when the device has no last location.
                if (location == null) {
                    location = new LatLng(37.75, -122.44);
                }

                // Injected coordinates take priority over both the device location and the
                // fallback.
                if (m_latitude != null && m_longitude != null) {
                    location = new LatLng(m_latitude, m_longitude);
                }

                // Calculate bounding box and move the camera to it
                LatLngBounds zoomBounds = getOriginalLocationBounds();
                if (zoomBounds != null) {
                    // A square the width of the window with no padding is used as the map size for
                    // fitting the bounds.
                    int width = getActivity().getWindow().getDecorView().getWidth();
                    m_googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(zoomBounds, width, width, 0));
                } else {
                    m_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
                }

                // Created before the first startLoadingLocations call, which writes into it and
                // would otherwise fail on null.
                m_lastRequestLocation = new Location("lastRequestLocation");
                m_lastZoom = m_googleMap.getCameraPosition().zoom;

                startLoadingLocations(location.latitude, location.longitude, true);

                if (m_googleMap == null) {
                    ToastUtil.show(getActivity(), "Google Maps not available");
                } else {
                    m_googleMap.getUiSettings().setZoomControlsEnabled(false);
                    m_googleMap.setMyLocationEnabled(true);

                    // Reloads when the zoom changes by more than 0.25 or the target moves more
                    // than half the visible radius from the last load, and always updates the
                    // slider maximum for the new radius.
                    m_googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            float radius = GoogleMapsUtil.getRadiusFromMap(m_googleMap);
                            Location newLocation = new Location("cameraTarget");
                            newLocation.setLatitude(cameraPosition.target.latitude);
                            newLocation.setLongitude(cameraPosition.target.longitude);

                            if (m_lastRequestLocation != null && Math.abs(cameraPosition.zoom - m_lastZoom) > 0.25f || newLocation.distanceTo(m_lastRequestLocation) > radius / 2) {
                                m_lastZoom = cameraPosition.zoom;
                                startLoadingLocations(newLocation.getLatitude(), newLocation.getLongitude(), false);
                            }

                            updateMaxMinBarValues(radius);
                        }
                    });

                    m_googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            // Do not allow the search location for the event to change.
                            if (m_currentSearchLocation != null &&
                                    (m_googleMap.getCameraPosition().target.latitude != m_currentSearchLocation.latitude ||
                                     m_googleMap.getCameraPosition().target.longitude != m_currentSearchLocation.longitude) ) {
                                // Any pan away from a picked search result is undone until the
                                // marker is removed.
                                m_googleMap.animateCamera(CameraUpdateFactory.newLatLng(m_currentSearchLocation));

                            }
                        }
                    });

                    m_googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            removeCurrentSearchLocationMarker();
                            // Returning true consumes the click so the map's default marker
                            // handling does not run; the click only removes the search marker.
                            return true;
                        }
                    });
                }

                // Created only now because it needs the ready map and calls startLoadingLocations,
                // which needs m_lastRequestLocation.
                m_mapSearchBox = new MapSearchBox(SelectLocationFragment.this, m_googleMap, new MapSearchBoxListener());

                // Set the initial event radius
                m_eventRadius.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the view queue so the polygon projection and the circle sizing
                        // run after the camera move and layout.
                        if (m_startInComplexMode) {
                            addInitialPolygonGeofenceToMap();
                            switchComplexMode(true);
                        } else {
                            // Undoes the save scaling for the slider, defaulting to 90, and sizes
                            // the circle the same way a drag to that position would.
                            int percentage = (m_radiusPercentage != null && m_radiusPercentage > 0 ? (int)(m_radiusPercentage / SEEK_BAR_ADJUSTMENT_FACTOR): 90);
                            // A stored 81 gives 90, and (int)(90 × 0.9) + 10 = 91 percent, the
                            // same as dragging the slider to 90.
                            updateEventRadius((int)(percentage * SEEK_BAR_ADJUSTMENT_FACTOR) + 10);
                            m_eventRadiusSeekBar.setProgress(percentage);
                        }
                    }
                });
            }

            @Override
            public void onLocationRetrieveFailed() {
                // Left intentionally blank
            }
        });
    }

    /**
     * Projects the injected polygon into the edit view the same way as
     * updateComplexGeofenceCoordsFromPolygonCoords, skipping the repeated closing pair.
     */
    private void addInitialPolygonGeofenceToMap() {

        ArrayList<ComplexGeofenceCoordinate> screenCoordinates = new ArrayList<>();

        for (int i = 0; i < m_polygonCoords.size() - 2; i += 2) {
            double latitude = (double) m_polygonCoords.get(i);
            double longitude = (double) m_polygonCoords.get(i + 1);
            Point screenCoordinate = m_googleMap.getProjection().toScreenLocation(new LatLng(latitude, longitude));

            PointF newPoint = new PointF((float)screenCoordinate.x, (float)screenCoordinate.y);
            ComplexGeofenceCoordinate geofenceCoord = new ComplexGeofenceCoordinate(newPoint, ComplexGeofenceCoordinate.ComplexGeofenceCoordinateType.ComplexGeofenceCoordinateTypeNormal);
            screenCoordinates.add(geofenceCoord);
        }

        m_complexGeofenceEditView.setGeofenceWithCoordinates(screenCoordinates);
    }

    @Override
    public void onLocationClientConnected(Bundle connectionHint, PPActivity ppActivity) {
        // Sets the flag only when the activity reports a connection; setup runs here only when the
        // map was ready first.
        if (getPPActivity().isLocationClientConnected()) {
            m_locationClientConnected = true;
            if (m_googleMapsInitialized) {
                onLocationAndMapsReady();
            }
        }
    }

    /**
     * The fraction of screen width left after the selection margin, for example 1 - 40 / 1080 ≈
     * 0.963.
     */
    private double radiusMarginAdjustmentValue() {

        return 1.0f - (float)getActivity().getResources().getDimensionPixelSize(R.dimen.selection_radius_margin) / ViewUtil.getScreenWidth(getActivity());
    }

    /**
     * Returns bounds to frame the saved geofence, or null when there is neither a polygon to start
     * with nor a radius.
     */
    private LatLngBounds getOriginalLocationBounds() {
        // If showing a complex geofence, return the bounds that contain it
        if (m_startInComplexMode && m_polygonCoords != null && m_polygonCoords.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Every pair, including the closing duplicate, is added; this needs an even list
            // length.
            for (int i = 0; i < m_polygonCoords.size(); i += 2) {
                builder.include(new LatLng((double)m_polygonCoords.get(i), (double)m_polygonCoords.get(i + 1)));
            }
            return builder.build();
        }

        // Otherwise, return the bounds that contain the circular geofence
        if (m_radius != null) {
            LatLng startPoint = new LatLng(m_latitude, m_longitude);

            double radiusPercentage = 1.0f;
            if (m_radiusPercentage != null && m_radiusPercentage > 0) {
                // A stored 81 gives (81 + 10) / 0.9 / 100 ≈ 1.011.
                radiusPercentage = ((double)(m_radiusPercentage) + 10) / SEEK_BAR_ADJUSTMENT_FACTOR / 100.0f;
            }
            // Reverses the save math: radius / METERS_TO_MILES gives map radius × 0.91, and
            // dividing by 0.9 × 1.011 = 0.91 gives back the map radius at save time; without a
            // percentage, the divisor is 0.9.
            double radiusMeters = m_radius / Constants.METERS_TO_MILES / SEEK_BAR_ADJUSTMENT_FACTOR / radiusPercentage;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // East and west offsets of that distance fix the bounds width, which newLatLngBounds
            // then fits to the window width.
            builder.include(SphericalUtil.computeOffset(startPoint, radiusMeters, 90));
            builder.include(SphericalUtil.computeOffset(startPoint, radiusMeters, 270));
            return builder.build();
        }

        return null;
    }

    /**
     * Puts the place name and vicinity into the search box and animates to the place at the last
     * zoom; position must be a valid index into m_nearbyPlaces.
     */
    private void setSelection(int position)
    {
        GoogleMapsResponses.NearbyPlace place = m_nearbyPlaces.get(position);
        String formattedAddress = place.name + ", " + place.vicinity;
        m_mapSearchBox.setText(formattedAddress);

        if (m_googleMap != null) {
            GoogleMapsResponses.Location placeLocation = place.geometry.location;
            LatLng latLng = new LatLng(placeLocation.latitude, placeLocation.longitude);
            m_googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, m_lastZoom));
        }
    }

    /**
     * Records the point as the last load center; only when zoomToLocation is true does it also
     * animate there at m_lastZoom.
     */
    private void startLoadingLocations(double latitude, double longitude, boolean zoomToLocation)
    {
        if (m_googleMap != null && zoomToLocation) {
            LatLng latLng = new LatLng(latitude, longitude);
            m_googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, m_lastZoom));
        }

        m_lastRequestLocation.setLatitude(latitude);
        m_lastRequestLocation.setLongitude(longitude);
    }

    /**
     * Posting delays the back press until the current callback has returned.
     */
    private void pressBack()
    {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                getActivity().onBackPressed();
            }
        });
    }

    private void switchComplexMode(final boolean showComplexMode)
    {
    }

    @OnClick(R.id.map_style_button)
    public void onClickMapStyleButton(final View view)
    {
        if (m_googleMap == null) {
            return;
        }
        // Flips between normal and satellite; pressing the button before the map is ready changes
        // nothing.
        if(m_showingSatelliteView) {
            m_googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            m_googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }

        m_showingSatelliteView = !m_showingSatelliteView;
    }

    @OnClick(R.id.switch_complex_button)
    public void onClickSwitchComplexButton(final View view) {
        toggleNextGeofenceDrawMode();
    }

    /**
     * Keeps the slider in step with the polygon after each edit; freedraw mode leaves it
     * unchanged.
     */
    @Override
    public void onGeofenceCoordinateUpdated() {
        updateSliderWithCurrentRegion();
    }

    /**
     * Uses the Done button instead of the menu item for the same save flow, and always reports the
     * press as handled, even when nothing is sent.
     */
    @Override
    public boolean handleDonePressed() {
        if (m_listener != null && m_googleMap != null) {
            if (m_mapSearchBox != null) {
                m_mapSearchBox.hideKeyboard();
            }

            Responses.Location location = new Responses.Location();
            LatLng latLng = m_googleMap.getCameraPosition().target;
            location.latitude = latLng.latitude;
            location.longitude = latLng.longitude;
            // For example, progress 100 gives 90, so the radius is the full map radius.
            int progress = (int)(m_eventRadiusSeekBar.getProgress() * SEEK_BAR_ADJUSTMENT_FACTOR);
            float radiusPercentage = (progress + 10.0f) / 100.0f;
            location.radius = (GoogleMapsUtil.getRadiusFromMap(m_googleMap) * radiusPercentage);
            location.radius = location.radius * Constants.METERS_TO_MILES;

            // Retrieve the location description for the given lat and long
            m_getReverseGeocodedLocationCallback = registerRetrofitCallback(m_getReverseGeocodedLocationCallback,
                    new GetReverseGeocodedLocationCallback(getActivity(), location, progress));
            RestAPI.getReverseGeocodedLocation(latLng.latitude, latLng.longitude, m_getReverseGeocodedLocationCallback);
        }
        return true;
    }

    /**
     * Turns the stroke into polygon vertices before switching modes, so the slider sync in
     * setGeofenceDrawMode reads the new shape.
     */
    @Override
    public void onComplexGeofenceFreedrawComplete(final List<PointF> screenCoords) {
        updateComplexGeofenceCoordsFromScreenCoords(screenCoords);
        setGeofenceDrawMode(GeofenceDrawMode.GeofenceDrawModePolygon);
        updateSliderWithCurrentRegion();
    }
}
