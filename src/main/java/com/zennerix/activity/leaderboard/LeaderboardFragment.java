/*
 * Shows a map above a sliding results panel that lists popular photos, recent photos or popular
 * events for the area the map shows. Choosing a sort, tapping the set-area button or expanding the
 * panel snapshots the camera position and radius. refreshLeaderboard then starts REST requests,
 * and their callbacks fill m_events and m_photos, swap the grid's adapter and redraw map markers
 * for the visible grid items. Each marker's title holds its list index, so a marker tap can find
 * its item again. Photo and event taps reach the host Listener directly or through an
 * EventAccessHandler, which calls back onAccessEvent. Expanding and collapsing the panel animate
 * the camera, the radius overlay and the search box, and bus registration lasts from attach to
 * detach.
 */
package com.zennerix.activity.leaderboard;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.zennerix.Constants;
import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.activity.events.EventAccessHandler;
import com.zennerix.activity.photos.PhotoAdapter;
import com.zennerix.busevents.event_changes.EventDeletedEvent;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.GoogleMapsUtil;
import com.zennerix.util.HelpBalloonUtil;
import com.zennerix.util.MapSearchBox;
import com.zennerix.util.SessionVariables;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.UniqueList;
import com.zennerix.util.ViewUtil;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.PPSpinnerAdapter;
import com.zennerix.view.RecyclerViewHolder;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

/**
 * The fragment itself receives sort spinner selections, event access results, grid item clicks,
 * helper balloon dismissals and recycler scroll offsets.
 */
public class LeaderboardFragment extends PPFragment implements
        AdapterView.OnItemSelectedListener,
        EventAccessHandler.Listener,
        RecyclerViewHolder.ClickListener,
        HelperBalloonLayout.DismissListener,
        PPRecyclerView.OnOffsetChangedListener
{
    /**
     * A long-pressed photo's highlight marker stays on the map this long before the delayed
     * runnable removes it.
     */
    private static final int PHOTO_HIGHLIGHT_MARKER_SHOW_MILLIS = 2000;
    /**
     * Applies while the results panel is collapsed. onMapExpanded and onMapCollapsed lower it to 0
     * for their camera moves, and it is restored when the collapse animation finishes or is
     * cancelled.
     */
    private static final float MAP_MIN_ZOOM_PREFERENCE = 4f;
    /**
     * Multiplied by half the gap between the expanded panel height and the bottom bar, to get how
     * far the radius overlay slides up on expand and back on collapse.
     */
    private static final float MAP_TRANSLATE_FACTOR = 1.725f;  // smaller number means smaller translation
    /**
     * In onMapExpanded this sets the zoom pivot that many half-gaps above the camera target's
     * screen point. For example, a half-gap of 685 px puts the pivot 1644 px higher.
     */
    private static final float RADIUS_VIEW_TRANSLATE_FACTOR = 2.4f;  // smaller number means smaller translation
    private static final long RADIUS_TRANSLATE_ANIM_MILLIS = 1100;
    /**
     * On expand the camera zooms out by this many zoom levels around the raised pivot point.
     */
    private static final float MAP_ZOOM_FACTOR = 0.8f;
    private static final float SEEK_BAR_ADJUSTMENT_FACTOR = .9f;
    /**
     * Shrinks the map-derived radius to 95% before it is stored or used as the search radius.
     */
    private static final float SEARCH_AREA_RADIUS_ADJUSTMENT = .95f;
    private static final String TAG = "LeaderboardFragment";
    /**
     * A single shared instance, used to sort photos gathered from event responses newest first.
     */
    private static final LeaderboardFragment.PhotoDateComparator s_photoDateComparator = new LeaderboardFragment.PhotoDateComparator();

    /**
     * Implemented by the host activity and picked up in onAttach. If the host does not implement
     * it, the fragment has no listener.
     */
    public interface Listener
    {
        /**
         * Receives the current event and photo lists together with the tapped grid index. The
         * events list may be null when the events response carried none.
         */
        void onClickPhoto(List<Event> events, List<Responses.CommonPhoto> photos, int position);

        void onClickEvent(final Event event, final String photoId, final String sortOption);  // View the event selected, and scroll to photoId if we have one.

        void onMapBackAction();  // if you tap the back button from the sortable results panel
    }

    @BindView(R.id.results_panel) RelativeLayout m_resultsPanel;
    @BindView(R.id.results_panel_helper_balloon_container) HelperBalloonLayout m_resultsPanelHelperBalloonLayout;
    @BindView(R.id.event_radius) View m_eventRadius;
    @BindView(R.id.recyclerview) PPRecyclerView m_recyclerView;
    @BindView(R.id.map_panel) RelativeLayout m_mapPanel;
    @BindView(R.id.map_click_handler) View m_mapClickHandler;
    @BindView(R.id.map_panel_helper_balloon_container) HelperBalloonLayout m_mapPanelHelperBalloonLayout;
    @BindView(R.id.sort_layout) RelativeLayout m_sortLayout;
    @BindView(R.id.results_loading_spinner) ProgressBar m_resultsLoadingSpinner;
    @BindView(R.id.sort_spinner) Spinner m_sortSpinner;
    @BindView(R.id.search_box_layout) RelativeLayout m_mapSearchBoxLayout;
    @BindView(R.id.sliding_layout) SlidingUpPanelLayout m_slidingPanel;
    @BindView(R.id.set_area_button) View m_setAreaButton;
    @BindView(R.id.map_style_button) ImageButton m_mapStyleButton;

    /**
     * Holds a photo position tapped while the events request was still running, and -1 when
     * nothing is pending. It is reset on sort change, pause, resume and after each events
     * response.
     */
    private int m_openPhotoPositionOnEventsLoaded = -1;

    /**
     * The order must match the leaderboard_sort_options array, because onItemSelected picks
     * values()[position] from the spinner position.
     */
    private enum SortOption
    {
        MostPopularPhotos,
        MostPopularEvents,
        MostRecentPhotos,
    }

    private static class PhotoDateComparator implements Comparator<Responses.BasePhoto>
    {
        @Override
        public int compare(Responses.BasePhoto lhs, Responses.BasePhoto rhs)
        {
            // want the most recent date first, so reverse the standard date comparison call
            return (rhs.created.compareTo(lhs.created));
        }
    }

    // Alternate comparator to sort photos by popularity.
    private static class PhotoPopularityComparator implements Comparator<Responses.BasePhoto>
    {
        /**
         * Gives a negative result when lhs has fewer likes, so sorting with it puts the least
         * liked first. For example, 3 likes against 7 gives -4.
         */
        @Override
        public int compare(Responses.BasePhoto lhs, Responses.BasePhoto rhs)
        {
            return (lhs.like_aggr - rhs.like_aggr);
        }
    }


    /**
     * Holds one cover photo tile. ButterKnife fills m_photo through the generated ViewBinding
     * class.
     */
    static class EventCoverPhotoViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.photo) public ImageView m_photo;

        EventCoverPhotoViewHolder(View itemView)
        {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Shows each event's small cover image in the grid and reports taps to the click listener as
     * plain, not long, clicks.
     */
    private static class LeaderboardEventCoverPhotoAdapter extends RecyclerView.Adapter<EventCoverPhotoViewHolder>
    {
        private List<Event> m_events;
        private final Context m_context;
        private final LayoutInflater m_inflater;
        private RecyclerViewHolder.ClickListener m_clickListener;

        LeaderboardEventCoverPhotoAdapter(Context context, RecyclerViewHolder.ClickListener clickListener)
        {
            m_context = context;
            m_inflater = LayoutInflater.from(context);
            m_clickListener = clickListener;
        }

        /**
         * Stores the given list itself, so removals that onEventDeleted makes to m_events show up
         * after notifyDataSetChanged.
         */
        public void setEvents(List<Event> events)
        {
            m_events = events;
            notifyDataSetChanged();
        }

        @Override
        public EventCoverPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = m_inflater.inflate(R.layout.detail_photo_item, parent, false);

            return (new EventCoverPhotoViewHolder(view));
        }

        @Override
        public void onBindViewHolder(final EventCoverPhotoViewHolder holder, final int position)
        {
            // Expects every event to carry a cover. Picasso loads the small-size URL
            // asynchronously into the tile.
            String coverUrl = m_events.get(position).cover.getFullUrl(Responses.PhotoSize.Small);
            Picasso.with(m_context).load(coverUrl).into(holder.m_photo);

            holder.m_photo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (m_clickListener != null)
                    {
                        // Passes the position captured at bind time. Because longClick is false,
                        // the fragment's onClick opens the event instead of highlighting it.
                        m_clickListener.onClick(holder.m_photo, position, false);
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            // A null list, before any events response or after an events response with none, gives
            // an empty grid.
            return ((m_events != null) ? m_events.size() : 0);
        }
    }

    public static LeaderboardFragment newInstance()
    {
        LeaderboardFragment fragment = new LeaderboardFragment();

        return (fragment);
    }

    public LeaderboardFragment()
    {
        super();
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);

        // When the host does not implement Listener, m_listener stays null. Grid taps then do
        // nothing, and back press falls through unless the panel is expanded.
        if (activity instanceof Listener)
        {
            m_listener = (Listener) activity;
        }

        // Subscribes onEventDeleted to the bus. This is paired with the unregister in onDetach so
        // the fragment is not called after detaching.
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        m_listener = null;
        BusProvider.get().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        m_lastSearchLocation = null;
        m_currentSearchLocation = null;
        // Holds the markers currently drawn for result items, keyed by event id or photo id, with
        // a starting capacity of 8.
        m_markers = new SimpleArrayMap<>(8);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        m_recyclerView.setGridLayoutManager(1, R.layout.detail_photo_item, SPAN_COUNT);
        // Lets onYOffsetChanged redraw the markers when scrolling changes the first visible grid
        // item.
        m_recyclerView.setOnOffsetChangedListener(this);

        int photoItemHeight = Math.round(getResources().getDimension(R.dimen.EVENTDETAILS_height_to_photo));
        int screenHeight = ViewUtil.getScreenHeight(getActivity());
        int bottomBarHeight = Math.round(getResources().getDimension(R.dimen.leaderboard_bottom_bar_height));

        // For example, a 1920 px screen with a 150 px bottom bar and a 400 px photo item gives
        // 1770 for the map and 1520 for the panel. The panel height also drives the expand and
        // collapse animation offsets.
        m_mapExpandedHeight = screenHeight - bottomBarHeight;
        m_panelExpandedHeight = screenHeight - photoItemHeight;

        // Set max height for m_resultsPanel, to be same as what it will be when fully expanded
        ViewGroup.LayoutParams layoutParams = m_resultsPanel.getLayoutParams();
        if (layoutParams != null)
        {
            layoutParams.height = m_panelExpandedHeight;
            m_resultsPanel.setLayoutParams(layoutParams);
        }

        // When specifying a separate "drag view" here, it is only that drag view
        // which triggers a drag/expand/collapse, not the rest of the slide layout.
        m_slidingPanel.setDragView(m_sortLayout);
        // The slide listener moves the map style button with the panel and runs the expand and
        // collapse transitions.
        m_slidingPanel.addPanelSlideListener(new LeaderboardFragment.LeaderboardPanelSlideListener());

        PPSpinnerAdapter spinnerAdapter = new PPSpinnerAdapter(getActivity(), m_sortSpinner, R.layout.spinner_view,
                R.drawable.spinner_background, R.drawable.spinner_background_up, getResources().getStringArray(R.array.leaderboard_sort_options), false);
        m_sortSpinner.setAdapter(spinnerAdapter);
        m_sortSpinner.setOnItemSelectedListener(this);
        // Makes onItemSelected skip the refresh on its first call, the one a spinner reports for
        // its initial selection. Real user picks after that do refresh.
        m_eatSpinnerOnItemSelected = true;

        // Starts with no photos. The photos callbacks supply the list later.
        m_photoAdapter = new PhotoAdapter(getActivity(), null, this);
        m_eventAdapter = new LeaderboardEventCoverPhotoAdapter(getActivity(), this);

        final Fragment mapFragment = getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // Without a map fragment, no map callbacks, search box or balloon dismiss listeners get
        // set up.
        if (mapFragment != null)
        {
            ((SupportMapFragment) mapFragment).getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap)
                {
                    m_googleMap = googleMap;

                    // A null map only produces a toast. The search box below is still created and
                    // the balloon listeners are still set.
                    if (null == m_googleMap)
                    {
                        if (getActivity() != null)
                        {
                            ToastUtil.show(getActivity(), "Google Maps not available");
                        }
                    }
                    else
                    {
                        {
                            // Finds the map watermark by its view tag. If it is not found, the
                            // logo stays where the map put it.
                            m_googleLogoView = (mapFragment.getView() != null) ? mapFragment.getView().findViewWithTag("GoogleWatermark") : null;
                            if (m_googleLogoView != null)
                            {
                                // move the Google logo to the top end corner
                                RelativeLayout.LayoutParams layoutRulesParams = (RelativeLayout.LayoutParams) m_googleLogoView.getLayoutParams();
                                // Clearing the bottom, left and start rules and then setting top
                                // and end moves the logo to the top end corner. Padding keeps it
                                // below the top edge.
                                layoutRulesParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                                layoutRulesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                                layoutRulesParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                                layoutRulesParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                layoutRulesParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                                m_googleLogoView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.leaderboard_google_logo_top_padding), 0, 0);
                                m_googleLogoView.setLayoutParams(layoutRulesParams);
                            }
                        }

                        m_googleMap.getUiSettings().setZoomControlsEnabled(false);

                        m_googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener()
                        {
                            @Override
                            public boolean onMarkerClick(Marker marker)
                            {
                                // The search pin is added without a title, so tapping it removes
                                // the pin. Result markers carry their list index as their title.
                                String markerTitle = marker.getTitle();
                                if (markerTitle == null)
                                {
                                    removeCurrentSearchLocationMarker();
                                    return (true);
                                }

                                // In the photo sorts, a marker stands for a photo, so the photo's
                                // event is fetched before it can be opened.
                                if ((m_sortOption == LeaderboardFragment.SortOption.MostPopularPhotos) ||
                                    (m_sortOption == LeaderboardFragment.SortOption.MostRecentPhotos))
                                {
                                    if (m_photos != null)  // safety guard
                                    {
                                        // The title index is valid for m_photos because
                                        // displayShownEventAnnotations clears and redraws every
                                        // result marker from the current list.
                                        int idx = Integer.parseInt(markerTitle);
                                        Responses.BasePhoto photo = (Responses.BasePhoto) m_photos.get(idx);

                                        // Kept so onAccessEvent can pass it on and the host can
                                        // scroll the event to this photo.
                                        m_clickedPhotoId = photo.photo_id;

                                        final RetrofitCallback<Responses.GetSingleEvent> callback = new RetrofitCallback<Responses.GetSingleEvent>(getContext())
                                        {
                                            @Override
                                            protected void success(Responses.GetSingleEvent response)
                                            {
                                                final Event event = (response != null) ? response.event : null;
                                                if (event != null)
                                                {
                                                    // The fetched event goes to an EventAccessHandler
                                                    // with this fragment as its listener. Its
                                                    // onAccessEvent callback then forwards the event to
                                                    // the host.
                                                    m_eventAccessHandler = new EventAccessHandler(getActivity(), event, LeaderboardFragment.this);
                                                }
                                            }

                                            // Error status codes are swallowed here, so a failed
                                            // lookup simply opens nothing.
                                            @Override
                                            protected void handleErrorStatusCode(int code)
                                            {
                                            }
                                        };

                                        RestAPI.getPublicEvent(photo.event_id, null, null, registerRetrofitCallback(null, callback));
                                    }
                                }
                                else // LeaderboardFragment.SortOption.MostPopularEvents:
                                {
                                    // An empty photo id tells onClickEvent there is no photo to
                                    // scroll to when opening an event from its marker.
                                    m_clickedPhotoId = "";
                                    int idx = Integer.parseInt(markerTitle);
                                    final Event event = m_events.get(idx);

                                    // Stops the previous handler before replacing it, so only one
                                    // event access runs at a time.
                                    if (m_eventAccessHandler != null)
                                    {
                                        m_eventAccessHandler.onStop();
                                    }

                                    m_eventAccessHandler = new EventAccessHandler(getActivity(), event, LeaderboardFragment.this);
                                }

                                // Returning true consumes the tap, which stops the map's default
                                // marker behaviour of centering and showing an info window.
                                return (true);
                            }
                        });

                        m_googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
                        {
                            @Override
                            public void onCameraChange(CameraPosition cameraPosition)
                            {
                                // Every camera move saves the center and radius in the session, so
                                // onLocationClientConnected can restore this view later.
                                SessionVariables.sharedInstance().m_leaderboardLocation =
                                        new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                                SessionVariables.sharedInstance().m_leaderboardRadius = getRadiusFromSeekBar();
                            }
                        });

                        m_googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener()
                        {
                            @Override
                            public void onCameraIdle()
                            {
                                // keep the camera centered on the current search location
                                if ((m_currentSearchLocation != null) &&
                                    ((m_googleMap.getCameraPosition().target.latitude != m_currentSearchLocation.latitude) ||
                                    (m_googleMap.getCameraPosition().target.longitude != m_currentSearchLocation.longitude)))
                                {
                                    m_googleMap.animateCamera(CameraUpdateFactory.newLatLng(m_currentSearchLocation));
                                }
                            }
                        });


                        m_googleMap.setMinZoomPreference(MAP_MIN_ZOOM_PREFERENCE);

                        // If the location client connected before the map was ready, its callback
                        // returned early, so the positioning step runs here instead.
                        if (getPPActivity().isLocationClientConnected())
                        {
                            onLocationClientConnected(null, null);
                        }
                    }

                    // Picking a search result records the location and drops a pin. The other two
                    // callbacks do nothing.
                    m_mapSearchBox = new MapSearchBox(LeaderboardFragment.this, m_googleMap, new MapSearchBox.MapListener() {
                        @Override
                        public void onSearchTextUpdated()
                        {
                        }

                        @Override
                        public void onClickMapSearchResult(LatLng location)
                        {
                            // Drop the search pin once the user clicks on the result.

                            m_lastSearchLocation = location;
                            // m_lastSearchLocation survives pin removal for getLastSearchLocation,
                            // while m_currentSearchLocation is cleared when the pin goes.
                            m_currentSearchLocation = location;
                            addCurrentSearchLocationMarker();
                        }

                        @Override
                        public void onMapCentered(LatLng location)
                        {

                        }
                    });

                    // The balloon layouts report dismissals to onHelperDismissed, which shows the
                    // next balloon set.
                    m_mapPanelHelperBalloonLayout.setDismissListener(LeaderboardFragment.this);
                    m_resultsPanelHelperBalloonLayout.setDismissListener(LeaderboardFragment.this);
                }
            });
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Passes the stop on to the search box and to any running event access.
        if (m_mapSearchBox != null)
        {
            m_mapSearchBox.onStop();
        }

        if (m_eventAccessHandler != null)
        {
            m_eventAccessHandler.onStop();
        }
    }

    @Override
    public boolean handleBackPress()
    {
        // Returns true in both handled cases. It returns false only when the panel is not expanded
        // and there is no host listener.
        if (m_slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            m_slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            return (true);  // we are handling the back action
        }
        else if (m_listener != null)
        {
            m_listener.onMapBackAction();

            return (true);
        }

        return (false);
    }

    /**
     * Drops a pin at m_currentSearchLocation, replacing any pin already shown. It needs the map to
     * be ready.
     */
    private void addCurrentSearchLocationMarker()
    {
        if (m_currentSearchMarker != null)
        {
            removeCurrentSearchLocationMarker();
        }

        MarkerOptions markerOptions = new MarkerOptions().
                position(m_currentSearchLocation);
        m_currentSearchMarker = m_googleMap.addMarker(markerOptions);
    }

    private void removeCurrentSearchLocationMarker()
    {
        // Clearing the location also turns off the camera-idle recentering for the pin.
        m_currentSearchLocation = null;
        m_justSetLocation = false;
        if (m_currentSearchMarker != null)
        {
            m_currentSearchMarker.remove();
            m_currentSearchMarker = null;
        }
    }

    /**
     * Sets the overlay width to a percentage of its parent's measured width. For example, a 1080
     * px parent at 50 gives 540 px, and the height is left unchanged.
     */
    private void updateEventRadius(float percent)
    {
        View parentView = (View) m_eventRadius.getParent();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) m_eventRadius.getLayoutParams();

        int radius = (int) (parentView.getMeasuredWidth() * percent / 100);
        lp.width = radius;
        m_eventRadius.setLayoutParams(lp);
    }
    
    /**
     * Scales the radius GoogleMapsUtil reads from the visible map by Constants.METERS_TO_MILES and
     * then by 0.95. For example, r gives r × METERS_TO_MILES × 0.95.
     */
    private double getRadiusFromSeekBar()
    {
        return (GoogleMapsUtil.getRadiusFromMap(m_googleMap) * Constants.METERS_TO_MILES * SEARCH_AREA_RADIUS_ADJUSTMENT);
    }

    /**
     * Moves the camera without animation to fit the bounds in a square as wide as the screen, with
     * no padding. Nothing moves if the bounds are null or the width is 0.
     */
    private void setMapToLocation(final LatLng latLng, final double radius)
    {
        LatLngBounds bounds = getBoundsFromRadius(latLng, radius);

        if (bounds != null)
        {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int screenWidth = outMetrics.widthPixels;

            if (screenWidth > 0)
            {
                m_googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenWidth, 0));
            }
        }
    }

    private LatLngBounds getBoundsFromRadius(final LatLng latLng, final double radius)
    {
        LatLng southwest = new LatLng(latLng.latitude, latLng.longitude);
        // Dividing by METERS_TO_MILES reverses the scaling in getRadiusFromSeekBar before the
        // distance is passed to computeOffset.
        double radiusDivideFactor = radius / Constants.METERS_TO_MILES;
        final double DEGREE_RIGHT = 90.0;
        final double DEGREE_LEFT = 270.0;

        // Only the points due east (90°) and due west (270°) of the center are included. The
        // bounds therefore have no height, and the width alone sets the zoom when fitting.
        LatLngBounds bounds =  new LatLngBounds.Builder()
                .include(SphericalUtil.computeOffset(southwest, radiusDivideFactor, DEGREE_RIGHT))
                .include(SphericalUtil.computeOffset(southwest, radiusDivideFactor, DEGREE_LEFT))
                .build();

        return (bounds);
    }

    public LatLng getLastSearchLocation()
    {
        return (m_lastSearchLocation);
    }

    @Override
    public void onLocationClientConnected(Bundle bundle, PPActivity activity)
    {
        // Both the map and a connected location client are needed. Whichever becomes ready second
        // runs this positioning.
        if (null == m_googleMap || !getPPActivity().isLocationClientConnected())
        {
            return;
        }

        // A location saved in the session by the camera-change listener wins over the device's
        // last known location.
        if (SessionVariables.sharedInstance().m_leaderboardLocation != null)
        {
            setMapToLocation(SessionVariables.sharedInstance().m_leaderboardLocation, SessionVariables.sharedInstance().m_leaderboardRadius);
        }
        else
        {
            getLastLocation(new GetLocationCallback()
            {
                @Override
                public void onLocationRetrieveFailed()
                {
                }

                @Override
                public void onLocationRetrieved(Location location)
                {
                    LatLng latLng = (location != null) ? new LatLng(location.getLatitude(), location.getLongitude()) : null;

                    if (latLng != null)
                    {
                        // Falls back to zoom level 10 around the device location. Nothing moves if
                        // no location comes back.
                        final int zoom = 10;

                        m_googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh()
    {
        // The refresh runs even while paused. Only the helper balloons are skipped.
        refreshCurrentCameraPosition();

        refreshLeaderboard(m_currentCameraPosition.target);

        if (m_paused)
        {
            return;
        }

        HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(
                HelpBalloonUtil.HelperBalloonView.HelperBalloonViewExploreMapShown,
                (ViewGroup) getView(),
                m_mapPanelHelperBalloonLayout);
    }

    /**
     * Removes only the first event whose id matches. Because the adapter holds this same list,
     * notifyDataSetChanged is enough to update the grid.
     */
    @Subscribe
    public void onEventDeleted(EventDeletedEvent busEvent)
    {
        // Instead of fetching data again, let's just modify the list in place

        if (m_events != null)
        {
            for (int i = 0; i < m_events.size(); ++i)
            {
                Event event  = m_events.get(i);
                if (event.id.equals(busEvent.m_eventId))
                {
                    m_events.remove(i);
                    m_eventAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        // Markers are redrawn even when no event matched, so their index titles stay in line with
        // the list.
        displayShownEventAnnotations();
    }

    @Override
    public void onHelperDismissed()
    {
        if (m_paused)
        {
            // If we are paused, we don't progress the next dialog
            return;
        }

        // Picks the results balloons when the panel is open and the map balloons when it is not,
        // continuing the help sequence after each dismissal.
        if (m_slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(
                    HelpBalloonUtil.HelperBalloonView.HelperBalloonViewExploreResultsShown,
                    (ViewGroup) getView(),
                    m_resultsPanelHelperBalloonLayout);
        }
        else
        {
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(
                    HelpBalloonUtil.HelperBalloonView.HelperBalloonViewExploreMapShown,
                    (ViewGroup) getView(),
                    m_mapPanelHelperBalloonLayout);
        }
    }

    private class LeaderboardPanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener
    {
        @Override
        public void onPanelSlide(View panel, float slideOffset)
        {
            // The button's resting Y is read on the first slide. A value of 0 means not yet read,
            // so a button that really sits at Y 0 is re-read each time.
            if (m_mapStyleButtonInitialY == 0)
            {
                m_mapStyleButtonInitialY = m_mapStyleButton.getY();
            }
            float pivot = m_slidingPanel.getPivotY();
            float panelBottom = pivot + m_slidingPanel.getPanelHeight() + m_sortLayout.getHeight();
            // The shift grows with slideOffset. For example, a pivot of 0, a 200 px panel, a 100
            // px sort bar and an 80 px button give (300 − 20) × 0.5 = 140 px at half open.
            float verticalShift = (panelBottom - (m_mapStyleButton.getHeight() / 4.0f)) * slideOffset;
            m_mapStyleButton.setY(m_mapStyleButtonInitialY - verticalShift);
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
        {
            // The m_panelExpanded flag makes each transition run once. States in between, such as
            // dragging or anchored, change nothing here.
            if (m_panelExpanded && (newState == SlidingUpPanelLayout.PanelState.COLLAPSED))
            {
                m_panelExpanded = false;
                onMapCollapsed();
            }
            else if (!m_panelExpanded && (newState == SlidingUpPanelLayout.PanelState.EXPANDED))
            {
                m_panelExpanded = true;

                // Update the leaderboard with the new map view location and radius
                if (m_setAreaButton.isEnabled())
                {
                    refreshCurrentCameraPosition();
                    refreshLeaderboard(m_currentCameraPosition.target);
                }

                onMapExpanded();
            }
        }
    }

    /**
     * The search radius snapshot, taken together with m_currentCameraPosition and used for every
     * request.
     */
    private double m_currentRadius;

    /**
     * Uses the m_currentRadius snapshot rather than the live map. It shows the loading spinner,
     * which the callbacks hide.
     */
    private void refreshLeaderboard(final LatLng location)
    {
        double radius = m_currentRadius;
        m_resultsLoadingSpinner.setVisibility(View.VISIBLE);
        switch (m_sortOption)
        {
            case MostRecentPhotos:
            {
                // Each register call receives the previous callback of the same kind along with
                // the new one, and the returned callback becomes the field.
                m_getEventsCallback = registerRetrofitCallback(m_getEventsCallback,
                        new LeaderboardFragment.GetEventsCallback(getActivity()));
                m_getPhotosCallback = registerRetrofitCallback(m_getPhotosCallback,
                        new LeaderboardFragment.GetPhotosCallback(getActivity()));
                // In the photo sorts, the set-area button stays disabled only while the photos
                // request is active.
                m_getPhotosCallback.disableViewsWhileActive(true, m_setAreaButton);

                // Popular events are fetched in both photo sorts too, so a photo tap can hand the
                // host the events list.
                RestAPI.getLeaderboardEventsPopular(location.latitude, location.longitude, radius, m_getEventsCallback);
                RestAPI.getLeaderboardPhotosRecent(location.latitude, location.longitude, radius, m_getPhotosCallback);
                break;
            }

            case MostPopularPhotos:
            {
                m_getEventsCallback = registerRetrofitCallback(m_getEventsCallback, new LeaderboardFragment.GetEventsCallback(getActivity()));
                m_getPhotosCallback = registerRetrofitCallback(m_getPhotosCallback,
                        new LeaderboardFragment.GetPhotosCallback(getActivity()));

                m_getPhotosCallback.disableViewsWhileActive(true, m_setAreaButton);

                RestAPI.getLeaderboardEventsPopular(location.latitude, location.longitude, radius, m_getEventsCallback);
                RestAPI.getLeaderboardPhotosPopular(location.latitude, location.longitude, radius, m_getPhotosCallback);
                break;
            }

            case MostPopularEvents:
            {
                // Cancels any photos request so a late reply cannot replace the event grid. A null
                // m_getPhotosCallback also tells GetEventsCallback to hide the spinner itself.
                if (m_getPhotosCallback != null)
                {
                    m_getPhotosCallback.cancel();
                    unregisterRetrofitCallback(m_getPhotosCallback);
                    m_getPhotosCallback = null;
                }

                m_getEventsCallback = registerRetrofitCallback(m_getEventsCallback, new LeaderboardFragment.GetEventsCallback(getActivity()));
                m_getEventsCallback.disableViewsWhileActive(true, m_setAreaButton);
                RestAPI.getLeaderboardEventsPopular(location.latitude, location.longitude, radius, m_getEventsCallback);
                break;
            }
        }

        // Empties the photo grid straight away until the new results arrive.
        m_photoAdapter.setPhotos(null);
    }

    private void refreshCurrentCameraPosition()
    {
        // Update current camera position for Set Area button,
        // unless the map is expanded (the user might pan and zoom while viewing/readjusting the map location,
        // but we don't want to update the position used for refresh the leaderboard, until they tap the button.
        if ((m_currentCameraPosition == null) || !m_mapExpanded)
        {
            // Both snapshots are taken together so the camera target and the radius always
            // describe the same view.
            m_currentCameraPosition = m_googleMap.getCameraPosition();
            m_currentRadius = getRadiusFromSeekBar();
        }
    }

    private Rect getExpandedMapRectCenterArea()
    {
        // The top 30% of the expanded map height. For example, 1770 px gives a 531 px tall box the
        // full panel width across.
        float bottom = m_mapExpandedHeight * 0.3f;
        float right = m_mapPanel.getWidth();
        Rect centerBox = new Rect(0, 0, (int) right, (int) bottom);

        return (centerBox);
    }

    private Rect getCollapsedMapRect()
    {
        // The part of the map panel left above the expanded results panel. For example, a 1920 px
        // panel minus 1520 leaves 400 px.
        float bottom = m_mapPanel.getHeight() - m_panelExpandedHeight;
        float right = m_mapPanel.getWidth();
        Rect collapsedRect = new Rect(0, 0, (int) right, (int) bottom);

        return (collapsedRect);
    }

    private void onMapExpanded()
    {
        // Lowers the minimum zoom so the zoom-out below is not held at level 4.
        m_googleMap.setMinZoomPreference(0f);
        if (m_googleLogoView != null)
        {
            m_googleLogoView.setPadding(0, 0, 0, 0);
        }

        // Snapshots the camera and radius on expand, so collapsing returns here and refreshes
        // while expanded use this view.
        m_currentCameraPosition = m_googleMap.getCameraPosition();
        m_currentRadius = getRadiusFromSeekBar();

        m_mapExpanded = true;

        // The visible overlay catches taps on the uncovered map and collapses the panel instead of
        // letting the map respond.
        m_mapClickHandler.setVisibility(View.VISIBLE);
        m_mapClickHandler.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        m_mapClickHandler.setClickable(true);

        // slide search bar up with the drag view
        Animation slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_anim);
        m_mapSearchBoxLayout.startAnimation(slideUpAnim);

        int bottomBarHeight = Math.round(getResources().getDimensionPixelSize(R.dimen.leaderboard_bottom_bar_height));
        // Half the gap between the expanded panel and the bottom bar. For example, (1520 − 150) /
        // 2 = 685 px.
        int magicNumberFromGUISpec = (m_panelExpandedHeight - bottomBarHeight) / 2;

        CameraPosition position = m_googleMap.getCameraPosition();
        Projection projection = m_googleMap.getProjection();
        Point originalPoint = projection.toScreenLocation(position.target);
        Point centerPoint = projection.toScreenLocation(position.target);

        // The result is 0.8 × zoom − zoom = −0.2 × zoom. At zoom 10 that is −2, which squared
        // moves centerPoint up by 4 × 685 px.
        float zoom_adjust = MAP_ZOOM_FACTOR * m_googleMap.getCameraPosition().zoom;
        zoom_adjust = zoom_adjust - m_googleMap.getCameraPosition().zoom;
        centerPoint.y = (int) (originalPoint.y - (zoom_adjust * zoom_adjust *
                    magicNumberFromGUISpec));
        Point animatedPoint = new Point(originalPoint.x, originalPoint.y);
        animatedPoint.y = (int)(animatedPoint.y - (magicNumberFromGUISpec * RADIUS_VIEW_TRANSLATE_FACTOR));
        LatLng coveredTarget = projection.fromScreenLocation(centerPoint);

        // zoom out around a point above the center, so the map shifts up with the panel
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomBy(-MAP_ZOOM_FACTOR, animatedPoint);
        // The 1050 ms camera animation runs alongside the 1100 ms overlay animation.
        m_googleMap.animateCamera(cameraUpdate, 1050, null);

        AnimationSet animation = new AnimationSet(true);
        // Fill-after keeps the overlay moved and shrunk after the animation ends, until
        // onMapCollapsed plays the reverse.
        animation.setFillAfter(true);
        animation.setDuration(RADIUS_TRANSLATE_ANIM_MILLIS);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // For example, 685 × 1.725 ≈ 1182 px up, while the overlay shrinks to 57.6% about its own
        // center.
        animation.addAnimation(new TranslateAnimation(0, 0, 0, -magicNumberFromGUISpec * MAP_TRANSLATE_FACTOR));
        animation.addAnimation(new ScaleAnimation(1, .576f, 1, .576f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        m_eventRadius.startAnimation(animation);

        // The camera and overlay animations still run while paused. Only the help balloons are
        // skipped.
        if (m_paused)
        {
            // No balloons when we are paused
            return;
        }

        HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(
                HelpBalloonUtil.HelperBalloonView.HelperBalloonViewExploreResultsShown,
                (ViewGroup) getView(),
                m_resultsPanelHelperBalloonLayout);
    }

    private void onMapCollapsed()
    {
        // Keeps the minimum zoom low during the return animation, so the snapshot's zoom is
        // reached even if it is below 4.
        m_googleMap.setMinZoomPreference(0f);

        m_mapClickHandler.setVisibility(View.GONE);
        m_mapClickHandler.setOnClickListener(null);
        m_mapClickHandler.setClickable(false);

        m_mapExpanded = false;

        // slide search bar back with the drag view
        Animation slideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_back_from_up_anim);
        m_mapSearchBoxLayout.startAnimation(slideDownAnim);

        // Animates back to the snapshot taken on expand, undoing any pan or zoom the user made
        // while the map was small.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(m_currentCameraPosition);
        m_googleMap.animateCamera(cameraUpdate, new GoogleMap.CancelableCallback()
        {
            @Override
            public void onFinish()
            {
                m_googleMap.setMinZoomPreference(MAP_MIN_ZOOM_PREFERENCE);

                if (m_googleLogoView != null)
                {
                    // Only a finished animation restores the logo padding. A cancelled one only
                    // restores the minimum zoom.
                    m_googleLogoView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.leaderboard_google_logo_top_padding), 0, 0);
                }
            }

            @Override
            public void onCancel()
            {
                m_googleMap.setMinZoomPreference(MAP_MIN_ZOOM_PREFERENCE);
            }
        });

        int bottomBarHeight = Math.round(getResources().getDimensionPixelSize(R.dimen.leaderboard_bottom_bar_height));
        int magicNumberFromGUISpec = (m_panelExpandedHeight - bottomBarHeight) / 2;

        AnimationSet animation = new AnimationSet(true);
        animation.setFillAfter(true);
        animation.setDuration(RADIUS_TRANSLATE_ANIM_MILLIS);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Reverses the expand animation, starting from the moved and shrunk state and ending at
        // the overlay's resting place and size.
        animation.addAnimation(new TranslateAnimation(0, 0, -magicNumberFromGUISpec * MAP_TRANSLATE_FACTOR, 0));
        animation.addAnimation(new ScaleAnimation(.576f, 1, .576f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        m_eventRadius.startAnimation(animation);
    }
    
    @OnClick(R.id.map_panel)
    void onMapPanelClicked(View view)
    {
        Timber.i("map panel clicked");
    }

    @OnClick(R.id.set_area_button)
    void onSetAreaClicked(View view)
    {
        // Removing the pin stops the camera-idle recentering, so the chosen area is the one the
        // map shows now.
        removeCurrentSearchLocationMarker();

        // A fresh snapshot is taken only while the map is not in the expanded state or no snapshot
        // exists yet.
        refreshCurrentCameraPosition();

        refreshLeaderboard(m_currentCameraPosition.target);

        // Expanding fires onPanelStateChanged. Its refresh runs only if the set-area button is
        // enabled, and the request just started may have disabled it.
        m_slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private boolean m_viewingSatellite;

    @OnClick(R.id.map_style_button)
    void onSatelliteButtonClick(View view)
    {
        // The XOR assignment flips the flag, and the if then tests the new value.
        if (m_viewingSatellite ^= true)
        {
            m_googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
        else
        {
            m_googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // Redraws the markers so photo markers switch between the satellite and normal icons.
        if ((m_markers != null) && (m_markers.size() > 0))
        {
            displayShownEventAnnotations();
        }
    }

    private boolean m_eatSpinnerOnItemSelected;
    /**
     * MostPopularPhotos is spinner position 0, matching the initial selection whose refresh is
     * skipped.
     */
    private SortOption m_sortOption = SortOption.MostPopularPhotos;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Clears any deferred photo open, because its position belongs to the old sort's list.
        m_openPhotoPositionOnEventsLoaded = -1;
        m_sortOption = SortOption.values()[position];

        if (!m_eatSpinnerOnItemSelected)
        {
            refreshCurrentCameraPosition();

            refreshLeaderboard(m_currentCameraPosition.target);
        }

        m_eatSpinnerOnItemSelected = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The paused flag stops onHelperDismissed, onRefresh and onMapExpanded from showing
        // balloons.
        m_paused = true;

        m_openPhotoPositionOnEventsLoaded = -1;
        m_resultsPanelHelperBalloonLayout.dismiss();
        m_mapPanelHelperBalloonLayout.dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        m_paused = false;
        m_openPhotoPositionOnEventsLoaded = -1;
    }

    public void willDisplayLeaderboard()
    {
        // Unlike the other balloon paths, this one does not check m_paused.
        HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(
                HelpBalloonUtil.HelperBalloonView.HelperBalloonViewExploreMapShown,
                (ViewGroup) getView(),
                m_mapPanelHelperBalloonLayout);
    }

    // Implementations for RecyclerViewHolder.ClickListener
    @Override
    public void onClick(View view, int position, boolean longClick)
    {
        // A long press highlights the photo on the map. Any other press opens the photo or event.
        if (longClick)
        {
            // highlight photo location
            LeaderboardFragment.this.displayHighlightPhotoAnnotation(position);
        }
        else
        {
            // Open the selected photo or event.

            if (null == m_listener)
            {
                return;
            }

            switch (m_sortOption)
            {
                case MostRecentPhotos:
                case MostPopularPhotos:
                {
                    // While the events request is still running, the tap is saved.
                    // GetEventsCallback opens it once the events arrive, if the position still
                    // fits the photo list.
                    if ((m_getEventsCallback == null) || m_getEventsCallback.isComplete())
                    {
                        m_listener.onClickPhoto(m_events, m_photos, position);
                    }
                    else
                    {
                        // cache the click-to-open, for processing in the GetEventsCallback callback
                        m_openPhotoPositionOnEventsLoaded = position;
                    }
                    break;
                }

                case MostPopularEvents:
                {
                    // The grid position indexes m_events directly, because the event adapter shows
                    // exactly that list.
                    Event event = m_events.get(position);
                    if (m_eventAccessHandler != null)
                    {
                        m_eventAccessHandler.onStop();
                    }
                    m_eventAccessHandler = new EventAccessHandler(getActivity(), event, this);
                    break;
                }
            }
        }
    }

    // EventAccessHandler.Listener interface call
    @Override
    public void onAccessEvent(Event event)
    {
        if (null != m_listener)
        {
            // The sort name, for example "MostRecentPhotos", is passed only for photo sorts. Event
            // sorts pass null.
            String sortOption = ((m_sortOption == SortOption.MostRecentPhotos) ||
                                 (m_sortOption == SortOption.MostPopularPhotos)) ?  m_sortOption.toString() : null;
            m_listener.onClickEvent(event, m_clickedPhotoId, sortOption);
        }
    }

    @Override
    protected int getLayoutId()
    {
        return (R.layout.fragment_leaderboard);
    }

    /**
     * Passed to setGridLayoutManager in onViewCreated.
     */
    private static final int SPAN_COUNT = 3;
    private GetEventsCallback m_getEventsCallback;
    private GetPhotosCallback m_getPhotosCallback;
    private GetRecentPhotosCallback m_getRecentPhotosCallback;
    private Listener m_listener;
    private PhotoAdapter m_photoAdapter;
    private boolean m_paused;
    private LeaderboardEventCoverPhotoAdapter m_eventAdapter;
    /**
     * Holds CommonPhoto entries that the code reads as BasePhoto through casts.
     */
    private UniqueList<Responses.CommonPhoto> m_photos;
    private String m_clickedPhotoId;

    // UI state variables, used in transitions
    private int m_mapExpandedHeight;
    private int m_panelExpandedHeight;
    private boolean m_panelExpanded;
    private boolean m_mapExpanded;
    /**
     * The map style button's Y before any panel slide. Zero means it has not been read yet.
     */
    private float m_mapStyleButtonInitialY;

    // Variable used for map scroll/radius settings
    private CameraPosition m_currentCameraPosition;
    private LatLng m_lastSearchLocation;
    private MapSearchBox m_mapSearchBox;
    private LatLng m_currentSearchLocation;  // only valid when not null
    Marker m_currentSearchMarker;  // only valid when not null
    private boolean m_justSetLocation;
    private SimpleArrayMap<String, Marker> m_markers;  // only valid when not null
    private GoogleMap m_googleMap;
    private View m_googleLogoView;
    /**
     * The first visible grid item when the markers were last redrawn. It starts at 0.
     */
    private int m_lastAnnotationRefreshedFirstVisibleItem;
    private UniqueList<Event> m_events;
    private EventAccessHandler m_eventAccessHandler;

    /**
     * Stores the events response and, in the events sort, shows it in the grid. It also opens a
     * photo tap that was deferred while events loaded.
     */
    private class GetEventsCallback extends RetrofitCallback<Responses.GetEvents>
    {
        public GetEventsCallback(Context context)
        {
            super(context);
        }

        @Override
        protected void success(Responses.GetEvents response)
        {
            if (m_getPhotosCallback == null)  // otherwise the photos callback hides the spinner
            {
                m_resultsLoadingSpinner.setVisibility(View.GONE);
            }

            if (response.events != null)
            {
                // Copies the response into a new UniqueList sized to it, so the grid and the
                // markers read this copy.
                m_events = new UniqueList<>(response.events.size());
                m_events.addAll(response.events);
            }
            else
            {
                m_events = null;
            }

            // Only the events sort shows the events in the grid. The photo sorts keep the photo
            // adapter set by the photos callback.
            if (m_sortOption == SortOption.MostPopularEvents)
            {
                if (m_photos != null)
                {
                    m_photos.clear();
                }

                m_eventAdapter.setEvents(m_events);
                m_recyclerView.setAdapter(m_eventAdapter);
                m_recyclerView.resetScrollOffset();
            }

            // Our GetPhotos call completed before this one for events,
            // and a photo was clicked before we could get this callback.
            // So do open of that photo.
            if ((m_openPhotoPositionOnEventsLoaded >= 0) &&
                (m_photos != null) &&
                (m_openPhotoPositionOnEventsLoaded < m_photos.size()) &&
                (m_listener != null))
            {
                m_listener.onClickPhoto(m_events, m_photos, m_openPhotoPositionOnEventsLoaded);
            }

            // Clears the pending tap whether or not it was opened, so it cannot fire on a later
            // response.
            m_openPhotoPositionOnEventsLoaded = -1;

            // Redraws the markers, since the indexes in their titles may point to a different list
            // now.
            displayShownEventAnnotations();
        }

        @Override
        protected void failure()
        {
            // When a photos request runs alongside, the spinner is left for that request's
            // callback to hide.
            if (m_getPhotosCallback == null)  // hide spinner if we didn't do a sibling photo call
            {
                m_resultsLoadingSpinner.setVisibility(View.GONE);
            }

            Log.e(TAG, "GetEventsCallback failed");
        }
    }

    /**
     * Builds the photo grid from the photos inside each event of an events response, newest first.
     * It needs m_events to be non-null once super.success has run.
     */
    private class GetRecentPhotosCallback extends GetEventsCallback
    {
        public GetRecentPhotosCallback(Context context)
        {
            super(context);
        }

        @Override
        protected void success(Responses.GetEvents response)
        {
            super.success(response);

            // Starts a new list of capacity 64 rather than reusing the previous one.
            m_photos = new UniqueList<>(64);

            // extract photos from events response
            for (Event event : m_events)
            {
                m_photos.addAll(event.photos);
            }

            // sort the photos by date descending
            Collections.sort((List) m_photos, s_photoDateComparator);

            m_photoAdapter.setPhotos(m_photos);
            m_recyclerView.setAdapter(m_photoAdapter);
            m_recyclerView.resetScrollOffset();
        }

        @Override
        protected void failure()
        {
            Log.e(TAG, "GetRecentPhotosCallback failed");
        }
    }

    private class GetPhotosCallback extends RetrofitCallback<Responses.GetPhotos>
    {
        public GetPhotosCallback(Context context)
        {
            super(context);
        }

        @Override
        protected void success(Responses.GetPhotos response)
        {
            // Hides the spinner whatever state the sibling events request is in.
            m_resultsLoadingSpinner.setVisibility(View.GONE);

            m_photos = new UniqueList<>(64);
            // A null response leaves an empty list rather than null, so the grid shows nothing.
            if (response != null)
            {
                m_photos.addAll(response.photos);
            }
            m_photoAdapter.setPhotos(m_photos);
            m_recyclerView.setAdapter(m_photoAdapter);
            m_recyclerView.resetScrollOffset();
        }

        @Override
        protected void failure()
        {
            m_resultsLoadingSpinner.setVisibility(View.GONE);

            Log.e(TAG, "GetPhotosCallback failed");
        }
    }

    private void displayHighlightPhotoAnnotation(final int position)
    {
        // Positions past the end of the photo list, such as taps in the event grid, are ignored.
        if ((m_photos == null) || (position >= m_photos.size()))
        {
            return;
        }

        Log.i(TAG, "Leaderboard Photo Long Clicked, at Index: " + position + "   Photos Size: " + m_photos.size());
        Responses.BasePhoto photo = (Responses.BasePhoto) m_photos.get(position);
        Log.i(TAG, "Leaderboard Photo Long Clicked, Lat: " + photo.latitude + "   Long: " + photo.longitude);
        LatLng latLng = new LatLng(photo.latitude, photo.longitude);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.timeline_map_marker_yellow_black_border));
        // zIndex 1 draws the highlight above the result markers added without a zIndex.
        markerOptions.zIndex(1.0f);
        final Marker m = m_googleMap.addMarker(markerOptions);

        ThreadUtil.executeOnMainThreadDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Skips the removal once the fragment is detached. A redraw in
                // displayShownEventAnnotations clears the map and removes this marker earlier
                // anyway.
                if (!isDetached())
                {
                    m.remove();
                }
            }
        }, PHOTO_HIGHLIGHT_MARKER_SHOW_MILLIS);
    }

    private void displayShownEventAnnotations()
    {
        if (null == m_recyclerView)
        {
            return;
        }

        // Clearing the map removes every marker on it, including the search pin and any highlight,
        // before the result markers are redrawn.
        m_googleMap.clear();
        m_markers.clear();

        GridLayoutManager gridLayouManager = (GridLayoutManager)m_recyclerView.getLayoutManager();
        if (null == gridLayouManager)
        {
            Log.e(TAG, "ERROR: recyclerView has no layout manager");
            return;
        }

        int firstVisibleItem = gridLayouManager.findFirstVisibleItemPosition();
        int lastVisibleItem = gridLayouManager.findLastVisibleItemPosition();

        if (m_sortOption == SortOption.MostPopularEvents)
        {
            if ((m_events == null) || (m_events.size() == 0))
            {
                return;  // nothing to annotate
            }
            else if ((firstVisibleItem == -1) || (lastVisibleItem == -1))
            {
                firstVisibleItem = 0;
                // With nothing visible yet, it falls back to items 0 up to 11 exclusive. Stepping
                // by two gives at most indices 0, 2, 4, 6, 8 and 10.
                lastVisibleItem = Math.min(11, m_events.size());
            }

            // show annotations for every other shown event
            for (int eventIndex = firstVisibleItem; eventIndex < lastVisibleItem; eventIndex += 2)
            {
                // The last visible position is exclusive here. For example, first 3 and last 8
                // mark items 3, 5 and 7.
                Event event = m_events.get(eventIndex);
                LatLng latLng = new LatLng(event.latitude, event.longitude);
                MarkerOptions opts = new MarkerOptions().position(latLng);

                // An isPrivate value of exactly 1 picks the private pin. Any other value gets the
                // public pin.
                if (event.isPrivate == 1)
                {
                    opts.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_private_leaderboard));
                }
                else
                {
                    opts.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_public_leaderboard));
                }

                Marker marker = m_googleMap.addMarker(opts);
                // The index title is what the marker click listener parses to find this event in
                // m_events.
                marker.setTitle(String.valueOf(eventIndex));
                m_markers.put(event.id, marker);
            }
        }
        else if ((m_sortOption == SortOption.MostPopularPhotos) || (m_sortOption == SortOption.MostRecentPhotos))
        {
            if ((m_photos == null) || (m_photos.size() == 0))
            {
                return;  // nothing to annotate
            }
            else if ((firstVisibleItem == -1) || (lastVisibleItem == -1))
            {
                firstVisibleItem = 0;
                lastVisibleItem = Math.min(11, m_photos.size());
            }

            // show annotations for every other shown photo
            for (int photoIndex = firstVisibleItem; photoIndex < lastVisibleItem; photoIndex += 2)
            {
                Responses.BasePhoto photo = (Responses.BasePhoto) m_photos.get(photoIndex);
                LatLng latLng = new LatLng(photo.latitude, photo.longitude);
                MarkerOptions opts = new MarkerOptions().position(latLng);

                // The satellite icon is used only while m_viewingSatellite is set.
                int resourceId = m_viewingSatellite ? R.drawable.timeline_sat_marker_black : R.drawable.timeline_map_marker_black;
                opts.icon(BitmapDescriptorFactory.fromResource(resourceId));

                Marker marker = m_googleMap.addMarker(opts);
                // The title lets a marker tap find this photo in m_photos.
                marker.setTitle(String.valueOf(photoIndex));
                m_markers.put(photo.photo_id, marker);
            }
        }
        else
        {
            Log.e(TAG, "displayShownEventAnnotations: Unknown m_sortOption");
        }
    }

    // implement OnOffsetChangedListener

    @Override
    public void onYOffsetChanged(int y)
    {
        // Update annotations if the display has moved, e.g. if there is a new first visible item.
        GridLayoutManager gridLayouManager = (GridLayoutManager)m_recyclerView.getLayoutManager();
        // Scroll offsets come in often, so the markers are redrawn only when the first visible
        // item changes.
        if (null == gridLayouManager)
        {
            Log.e(TAG, "ERROR: recyclerView has no LayoutManager");
            return;
        }

        int firstVisibleItem = gridLayouManager.findFirstVisibleItemPosition();
        if (firstVisibleItem != m_lastAnnotationRefreshedFirstVisibleItem)
        {
            displayShownEventAnnotations();
            m_lastAnnotationRefreshedFirstVisibleItem = firstVisibleItem;
        }
    }

    /**
     * Horizontal offsets do not affect which items are visible, so they are ignored.
     */
    @Override
    public void onXOffsetChanged(int x)
    {
    }
}
