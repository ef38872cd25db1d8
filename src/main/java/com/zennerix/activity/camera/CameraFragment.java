/*
 * Runs the camera screen: CameraHelper opens the camera once the preview texture exists, and
 * capture results return through its session listener callbacks. Saved photos and videos are
 * posted to the bus as ImageSavedEvent or VideoSavedEvent with the last known location. This
 * happens at once, or after a preview fragment's keep action when UserData requires approval. A
 * photo's file arrives from two callbacks in either order, so pending fields hold the first side
 * until the other matches it. Outside my-story mode, a self-rescheduling location check fetches
 * the event state behind the event label, count and events dialog.
 */
package com.zennerix.activity.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.f2prateek.dart.InjectExtra;
import com.google.android.gms.maps.model.LatLng;
import com.zennerix.Constants;
import com.zennerix.PPFragment;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.busevents.event_changes.EventCheckInEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.busevents.photo_events.ImageSavedEvent;
import com.zennerix.busevents.photo_events.VideoSavedEvent;
import com.zennerix.model.ApplicableEventState;
import com.zennerix.model.event.Event;
import com.zennerix.model.geofilter.GeofilterApplyData;
import com.zennerix.restapi.EventFetcherSequential;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.VideoUtil;
import com.zennerix.util.ViewUtil;
import com.zennerix.util.camera.CameraCompassTouchListener;
import com.zennerix.util.camera.CameraHelper;
import com.zennerix.util.event.EventUtil;
import com.zennerix.util.event.MutedEventsUtil;
import com.zennerix.view.AutoFitTextureView;
import com.zennerix.view.camera.CameraButtonView;
import com.zennerix.view.camera.CameraEventsDialog;
import com.zennerix.view.camera.CompassView;
import com.zennerix.view.common.FullscreenLoadingProgressView;
import com.zennerix.view.geofilters.GeofilterOverlaySwipeView;
import com.zennerix.view.geofilters.GeofilterOverlaySwipeViewListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class CameraFragment extends PPFragment implements CameraHelper.CameraSessionListener, CameraButtonView.CameraButtonListener, CameraPhotoPreviewFragment.CameraPhotoPreviewFragmentListener, CameraVideoPreviewFragment.CameraVideoPreviewFragmentListener, CameraEventsDialog.CameraEventDialogListener, CompassView.CompassViewListener, GeofilterOverlaySwipeViewListener {

    /***
     * Access to other activities and other system wide resources
     */

    public interface Listener {
        /**
         * The host activity supplies this: onAttach keeps it only when the context implements it,
         * and every call site in this class checks it for null first.
         */
        void openEvent(final Event event);
        void openLastCheckedInEvent();
        void openMyGallery();
        /**
         * Called with true while a preview fragment or the video loading view is up, and with
         * false when they close again.
         */
        void updateShouldLockOrientation(final boolean shouldLock);
        /**
         * Called after a photo or video save event has been posted in my-story mode.
         */
        void onMyStoryMediaSaved();
    }

    /***
     * Private Constants
     */
    private static final String TAG = "CameraFragment";

    /**
     * Key written into the arguments by newInstance; it is also the key the extra injector
     * requires for m_myStoryMode.
     */
    private static final String ARG_MY_STORY_MODE = "my_story_mode";

    /**
     * Delay between geofence checks once a location was found. The shorter value below is used for
     * the first check after resume and for retries while the location is null.
     */
    private static final long CHECK_IF_IN_GEOFENCE_MILLIS = 5000;
    private static final long INITIAL_CHECK_IF_IN_GEOFENCE_MILLIS = 500;

    /**
     * In onVideoReadyForPreview, clips shorter than this, measured by the length the helper
     * reports, are dropped with a toast.
     */
    private static final long MINIMUM_VIDEO_LENGTH_MILLIS = 2 * 1000;

    /***
     * UI Variables
     */

    //// Views
    View m_baseView;

    @BindView(R.id.camera_texture_view)
    AutoFitTextureView m_cameraTextureView;

    @BindView(R.id.compass_container_layout)
    RelativeLayout m_compassContainerLayout;

    @BindView(R.id.compass_view)
    CompassView m_compassView;

    @BindView(R.id.compass_touch_capture_view)
    View m_compassTouchCaptureView;

    @BindView(R.id.compass_loading_view)
    FullscreenLoadingProgressView m_compassLoadingView;

    @BindView(R.id.top_bar)
    RelativeLayout m_topBarLayout;

    @BindView(R.id.camera_auto_upload_checkbox)
    CheckBox m_autoUploadCheckbox;

    @BindView(R.id.photo_preview_layout)
    FrameLayout m_photoPreviewLayout;

    @BindView(R.id.camera_flash_view)
    View m_cameraFlashView;

    @BindView(R.id.video_recording_time_text_view)
    TextView m_recordTimeTextView;

    @BindView(R.id.geofilter_overlay_swipe_view)
    GeofilterOverlaySwipeView m_geofilterSwipeView;
    @BindView(R.id.geofilter_back_button)
    ImageButton m_geofilterBackButton;

    @BindView(R.id.compass_button)
    ImageButton m_compassButton;
    @BindView(R.id.compass_button_layout)
    RelativeLayout m_compassButtonLayout;

    @BindView(R.id.camera_flash_button)
    ImageButton m_flashButton;

    @BindView(R.id.event_aic_count_layout)
    RelativeLayout m_eventCountLayout;

    @BindView(R.id.event_aic_count_text)
    TextView m_eventCountTextView;


    @BindView(R.id.events_button_layout)
    RelativeLayout m_zenneRixButtonLayout;

    @BindView(R.id.event_name_text_view)
    TextView m_eventNameTextView;

    @BindView(R.id.camera_button)
    CameraButtonView m_cameraButtonView;

    /**
     * Each capture shown for approval replaces the previous instance held in these fields.
     */
    private CameraPhotoPreviewFragment m_photoPreviewFragment;
    private CameraVideoPreviewFragment m_videoPreviewFragment;

    /**
     * Created in initializeCompass; updateCompassBoundsForOrientationSwitch writes its touch
     * bounds, so that method needs it to exist first.
     */
    CameraCompassTouchListener m_compassTouchListener;

    //// Variables
    private int m_surfaceTextureWidth;
    /**
     * Written only by m_surfaceTextureListener, so both stay zero when resumeCamera could open the
     * camera directly. In that case onCameraFlipButtonClicked returns before reopening.
     */
    private int m_surfaceTextureHeight;
    /**
     * Wall-clock millis at which recording actually began, or 0 when not recording;
     * getCurrentVideoRecordTime treats 0 as not recording.
     */
    private long m_recordStartedTime;
    /**
     * Set when the camera permission dialog is shown; from then on onResume no longer sets the
     * fullscreen flag.
     */
    private boolean m_showedPermissionDialog;
    /**
     * Preview/keep side of the photo handoff: a filename parked by onPhotoReadyForPreview or
     * onKeepPhotoClicked before the upload side reported a match. It is stored with its audio flag
     * and whether audio or a geofilter was added.
     */
    private String m_photoWaitingToUpload;
    private boolean m_photoWaitingIncludeAudio;
    private boolean m_photoWaitingModified;

    /**
     * Upload side of the photo handoff: filename and local saved id from onPhotoReadyForUpload,
     * held until a preview or keep callback posts them.
     */
    private String m_photoFilenameReadyForUpload;
    private String m_photoLocalSavedIdReadyForUpload;
    /**
     * Limits the missing-location alert to one per fragment instance; nothing in this class resets
     * it.
     */
    private boolean m_shownNoLocationMessage = false;

    /**
     * Ids from the last applicable event state. They are handed to CameraEventsDialog and copied
     * into the id list for the sequential fetcher.
     */
    private List<Responses.GetAutoCheckedInEventIds.AutoIdEvent> m_autoEventIds;
    /**
     * Created lazily by the first geofence check that returns auto event ids, and dropped in
     * onDetach. The events dialog and the open-event click need it.
     */
    EventFetcherSequential m_eventFetcherSequential;
    /**
     * Loaded from MutedEventsUtil in onViewCreated and replaced by onMutedEventsUpdated; it is
     * sent with every applicable event request.
     */
    private Set<String> m_mutedEvents;
    /**
     * Null until the first successful geofence check; onEventNameClicked ignores clicks until
     * then.
     */
    private ApplicableEventState m_applicableEventState;

    /**
     * Ends the geofence polling chain: the next scheduled run returns before scheduling another,
     * so onResume starts a fresh chain.
     */
    private boolean m_paused;

    /**
     * Non-null only while the events dialog is open; its dismiss listener sets it back to null.
     */
    private CameraEventsDialog m_cameraEventsDialog;

    /**
     * Installed by resumeCamera only when the texture is not yet available. It opens the camera
     * once the surface exists and keeps the preview transform in step with size changes.
     */
    private final TextureView.SurfaceTextureListener m_surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            m_surfaceTextureWidth = width;
            m_surfaceTextureHeight = height;

            Log.i(TAG, "(CAM_DEBUG) onSurfaceTextureAvailable, calling open camera");
            // The size reported here is also stored above, for reopening after a camera flip.
            m_cameraHelper.openCamera(width, height, getActivity(), m_cameraTextureView, false);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            m_surfaceTextureWidth = width;
            m_surfaceTextureHeight = height;

            // Only the preview transform is recomputed for the new size; the camera is not
            // reopened.
            m_cameraHelper.configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true tells TextureView to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {

        }
    };

    /***
     * My Story Variables
     */
    @InjectExtra(ARG_MY_STORY_MODE)
    boolean m_myStoryMode;

    /***
     * In depth objects
     */
    private Listener m_listener;
    private CameraHelper m_cameraHelper;

    /**
     * Puts the flag in the fragment arguments under ARG_MY_STORY_MODE, the key the extra injector
     * reads.
     */
    public static CameraFragment newInstance(final boolean myStory) {
        CameraFragment fragment = new CameraFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_MY_STORY_MODE, myStory);
        fragment.setArguments(args);

        return fragment;
    }

    /***
     * android life cycle
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onAttach, so m_cameraHelper normally exists here. The checkbox shows the
        // inverse of the approve-photos setting: checked means captures are posted without a
        // preview step.
        super.onViewCreated(view, savedInstanceState);

        m_baseView = view;

        m_cameraButtonView.setCameraButtonListener(this);
        m_autoUploadCheckbox.setChecked(!UserData.getApprovePhotos());

        m_mutedEvents = MutedEventsUtil.getSharedInstance(getContext()).getMutedEvents();

        // onAttach and onViewCreated both pass the base view to the helper, so it gets it
        // whichever of the two runs later.
        if ( null != m_cameraHelper ) m_cameraHelper.setCameraBaseView(m_baseView);

        updateFlashIcon();
        // initializeCompass calls into m_cameraHelper without a null check, so it relies on
        // onAttach having created the helper.
        initializeCompass();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A context that does not implement Listener leaves m_listener null.
        if ( context instanceof Listener ) m_listener = (Listener)context;
        // A dialog left from an earlier attachment is dismissed; its dismiss listener then clears
        // the field.
        if ( null != m_cameraEventsDialog ) m_cameraEventsDialog.dismiss();

        // The helper outlives detach and attach; only the session listener is rebound each time.
        if ( null == m_cameraHelper ) m_cameraHelper = new CameraHelper(getActivity());
        m_cameraHelper.setCameraSessionListener(this);

        if ( null != m_baseView ) m_cameraHelper.setCameraBaseView(m_baseView);

        // Registered here and unregistered in onDetach, so the @Subscribe handlers run only while
        // attached.
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach() {
        // Reverses onAttach: it unbinds the listener and session callbacks, leaves the bus, and
        // tears down the fetcher.
        super.onDetach();

        m_listener = null;

        m_cameraHelper.setCameraSessionListener(null);
        m_cameraHelper.onActivityFinished();

        BusProvider.get().unregister(this);

        // The fetcher stops bus listening and pending requests and is dropped, so the next
        // geofence success after reattaching creates a new one.
        if ( null != m_eventFetcherSequential ) {
            m_eventFetcherSequential.unregisterForBusNotifications();
            m_eventFetcherSequential.cancelEvents();
            m_eventFetcherSequential = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Compass tracking stops and the camera closes before m_paused is set; a pending geofence
        // check then sees the flag and ends the chain.
        m_compassView.stopTrackingDirection();

        pauseCamera();

        m_paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Cleared first so the delayed geofence check scheduled below is not skipped.
        m_paused = false;

        // Fullscreen is reapplied on each resume unless the permission dialog has been shown.
        if ( null != getView() && !m_showedPermissionDialog) {
            getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        resumeCamera();
        updateCheckedInEvent();

        // The first check runs 500 ms after resume; from then on checkIsInEventGeofence schedules
        // itself.
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                checkIsInEventGeofence();
            }
        }, INITIAL_CHECK_IF_IN_GEOFENCE_MILLIS);

        m_compassView.startTrackingDirection(getPPActivity());

        // Runs on every resume, so the geofilter set follows the latest location and the current
        // time.
        initializeGeofilterSwipeView();
    }

    /**
     * Does nothing while no helper exists; otherwise it closes the camera.
     */
    private void pauseCamera() {
        if ( null == m_cameraHelper ) return;

        m_cameraHelper.closeCamera();
    }

    /**
     * If the texture is ready, the camera opens now at the view's current size. Otherwise the
     * listener is installed and opens it in onSurfaceTextureAvailable.
     */
    private void resumeCamera() {
        Log.i(TAG, "(CAM_DEBUG) resumeCamera called");

        if ( m_cameraTextureView.isAvailable() ) {
            m_cameraHelper.openCamera(m_cameraTextureView.getWidth(), m_cameraTextureView.getHeight(), getActivity(), m_cameraTextureView, false);
        }
        else {
            m_cameraTextureView.setSurfaceTextureListener(m_surfaceTextureListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Moves the shutter button and recomputes the compass bounds and position for the new
        // orientation; this is not an initial layout.
        updateCameraButtonForOrientation(newConfig.orientation);
        updateCompassBoundsForOrientationSwitch(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE,false);
    }

    /**
     * Landscape pins the shutter to the vertical center of the end edge, and portrait centers it
     * horizontally above the event name. Each branch first removes the rules the other branch
     * added, since RelativeLayout keeps earlier rules. Other orientation values change nothing.
     */
    private void updateCameraButtonForOrientation(final int orientation) {
        if ( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_cameraButtonView.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            m_cameraButtonView.setLayoutParams(params);
        }
        else if ( orientation == Configuration.ORIENTATION_PORTRAIT ) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)m_cameraButtonView.getLayoutParams();
            params.removeRule(RelativeLayout.CENTER_VERTICAL);
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ABOVE,R.id.event_name_text_view);
            m_cameraButtonView.setLayoutParams(params);
        }
    }

    /***
     * UI Setup Helpers
     */
    private void initializeGeofilterSwipeView() {
        // Geofilters are set up only once a location arrives, for that point and the current time.
        // The fragment then listens for index changes and the helper gets the overlay view. A
        // failed lookup just logs.
        getLastLocation(new GetLocationCallback() {
            @Override
            public void onLocationRetrieved(Location location) {
                m_geofilterSwipeView.setup(new LatLng(location.getLatitude(),location.getLongitude()),new Date());
                m_geofilterSwipeView.setListedner(CameraFragment.this);
                m_cameraHelper.setGeofilterOverlayView(m_geofilterSwipeView);
            }

            @Override
            public void onLocationRetrieveFailed() {
                Log.e(TAG, "Failed to get user location");
            }
        });
    }

    /**
     * Rebuilds the compass UI from the compass view's current mode. When the mode is off, the
     * container is hidden, the top bar shown and the helper gets no compass view; any other mode
     * does the reverse. The touch listener is recreated here before bounds are applied.
     */
    private void initializeCompass() {

        final CompassView.CompassMode compassMode = m_compassView.getCompassMode();

        m_compassContainerLayout.setVisibility(compassMode == CompassView.CompassMode.CompassModeOff ? View.INVISIBLE : View.VISIBLE);

        m_compassTouchListener = new CameraCompassTouchListener(m_compassContainerLayout,m_compassTouchCaptureView);

        m_compassButton.setImageResource(compassMode == CompassView.CompassMode.CompassModeOff ? R.drawable.compass_button_icon : R.drawable.compass_button_active_icon);

        m_topBarLayout.setVisibility(compassMode == CompassView.CompassMode.CompassModeOff ? View.VISIBLE : View.INVISIBLE);

        m_cameraHelper.setCompassView(compassMode == CompassView.CompassMode.CompassModeOff ? null : m_compassView);

        updateCompassBoundsForOrientationSwitch(false,true);
    }

    /**
     * Limits compass dragging to the part of the screen covered by an assumed 19.5:9 preview and,
     * outside the initial call, moves the compass next to it. fInitial adjusts the layout margin;
     * later calls set absolute X/Y instead.
     */
    void updateCompassBoundsForOrientationSwitch(final boolean fLandscape, final boolean fInitial) {

        float compassMargin = getContext().getResources().getDimensionPixelSize(R.dimen.camera_compass_margins);

        if ( !fLandscape ) {

            final Size screenSize = new Size(ViewUtil.getScreenWidth(getActivity()), ViewUtil.getScreenHeight(getActivity()));

            // Camera preview is assumed to have a 19.5:9 aspect ratio
            Size cameraSize = new Size((int)(screenSize.getHeight() / 19.5 * 9.0), screenSize.getHeight());

            // Half the gap between screen width and preview width. For 1440x2560, the preview
            // width is (int)(2560/19.5*9) = 1181, giving (1440-1181)/2 = 129.5. For 1080x2400 it
            // is 1107, giving -13.5, which skips the block below.
            float topToLook = (screenSize.getWidth() - cameraSize.getWidth()) / 2.0f;

            if ( topToLook > 0.0f ) {

                // Only the first layout sets the right margin; later calls move the view by
                // absolute position instead.
                if ( fInitial ) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_compassContainerLayout.getLayoutParams();
                    params.rightMargin = (int) topToLook;
                    m_compassContainerLayout.setLayoutParams(params);
                }

                // With the 1440x2560 example this is RectF(129.5, 0, 1310.5, 2560), the horizontal
                // band the preview covers.
                m_compassTouchListener.setBounds(new RectF(topToLook,0, screenSize.getWidth() - topToLook, screenSize.getHeight()));
            }

            // Applied after 500 ms, reading the container's width at that time. A negative gap is
            // still used here, placing the compass that far past the right edge offset.
            if ( !fInitial ) {
                final float finalTopToLook = topToLook;
                m_compassContainerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set the new location
                        m_compassContainerLayout.setX(screenSize.getWidth() - (finalTopToLook + m_compassContainerLayout.getWidth()));
                        m_compassContainerLayout.setY(compassMargin);

                        // Set the new location
                        m_compassTouchCaptureView.setX(screenSize.getWidth() - (finalTopToLook + m_compassContainerLayout.getWidth()));
                        m_compassTouchCaptureView.setY(compassMargin);
                    }
                }, 500);
            }
        }
        else {
            final Size screenSize = new Size(ViewUtil.getScreenWidth(getActivity()), ViewUtil.getScreenHeight(getActivity()));

            // Same computation with the axes swapped: the preview height comes from the screen
            // width. A 2560x1440 reading gives 1181 and a gap of 129.5, so the touch bounds become
            // RectF(0, 129.5, 2560, 1310.5).
            Size cameraSize = new Size(screenSize.getWidth(), (int)(screenSize.getWidth() / 19.5 * 9.0));

            float topToLook = (screenSize.getHeight() - cameraSize.getHeight()) / 2.0f;

            if ( topToLook > 0.0f ) {
                m_compassTouchListener.setBounds(new RectF(0,topToLook, screenSize.getWidth(), screenSize.getHeight() - topToLook));
            }

            // In landscape the compass goes to the left margin, at the top of the preview band.
            if ( !fInitial ) {
                final float finalTopToLook = topToLook;
                m_compassContainerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Set the new location
                        m_compassContainerLayout.setX(compassMargin);
                        m_compassContainerLayout.setY(finalTopToLook);

                        // Set the new location
                        m_compassTouchCaptureView.setX(compassMargin);
                        m_compassTouchCaptureView.setY(finalTopToLook);
                    }
                }, 500);
            }
        }
    }

    /**
     * Closes the camera and locks orientation while the recorded video is processed.
     * hideCompassLoadingView reverses both. An id of 0 is passed when the loading view covers a
     * geofilter rather than the compass.
     */
    private void showVideoLoadingView(final int fCompassAnimationId) {

        pauseCamera();

        if ( null != m_listener ) m_listener.updateShouldLockOrientation(true);

        m_compassLoadingView.resetProgress();

        m_compassLoadingView.setVisibility(View.VISIBLE);
        m_compassLoadingView.setDisplayWithImageAnimation(fCompassAnimationId);
    }

    /**
     * onVideoReadyForPreview calls this for every finished video, whether or not the loading view
     * was shown, so the camera is reopened and orientation unlocked each time.
     */
    private void hideCompassLoadingView() {

        resumeCamera();

        if ( null != m_listener ) m_listener.updateShouldLockOrientation(false);

        m_compassLoadingView.stopLoadingAnimation();
        m_compassLoadingView.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.compass_button)
    public void onToggleCompassClicked() {

        // The new mode decides the target state. The container's current visibility stands for the
        // old state, because the mode has already advanced.
        m_compassView.nextCompassMode();

        boolean compassViewWasVisible = m_compassContainerLayout.getVisibility() == View.VISIBLE;
        boolean compassViewIsVisible = m_compassView.getCompassMode() != CompassView.CompassMode.CompassModeOff;

        // The top bar is cross-faded opposite to the compass only when the compass switches
        // between off and on. Moving between two on-modes leaves it alone.
        if (compassViewWasVisible != compassViewIsVisible) {

            m_topBarLayout.setAlpha(compassViewIsVisible ? 1.0f : 0.0f);
            m_topBarLayout.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(getContext(), compassViewIsVisible ? R.anim.fade_out_anim : R.anim.fade_in_anim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    m_topBarLayout.setAlpha(1.0f);
                    m_topBarLayout.setVisibility(compassViewIsVisible ? View.INVISIBLE : View.VISIBLE);
                }
            });
            m_topBarLayout.startAnimation(animation);
        }

        // The container is always made visible for the fade and gets its final visibility when the
        // animation ends. Only then is the helper given or denied the compass view, so a
        // fading-out compass stays attached until the fade finishes.
        Animation animation = AnimationUtils.loadAnimation(getContext(), compassViewIsVisible ? R.anim.fade_in_anim : R.anim.fade_out_anim);
        m_compassContainerLayout.setVisibility(View.VISIBLE);
        m_compassTouchCaptureView.setVisibility(m_compassContainerLayout.getVisibility());
        m_compassContainerLayout.setAlpha(compassViewIsVisible ? 0.0f : 1.0f);
        animation.setAnimationListener(new Animation.AnimationListener() {



            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                m_compassContainerLayout.setVisibility(compassViewIsVisible ? View.VISIBLE : View.INVISIBLE);
                m_compassTouchCaptureView.setVisibility(m_compassContainerLayout.getVisibility());
                m_compassContainerLayout.setAlpha(1.0f);
                m_cameraHelper.setCompassView(compassViewIsVisible ? m_compassView : null);
            }
        });
        m_compassContainerLayout.startAnimation(animation);

        m_compassButton.setImageResource(compassViewIsVisible ? R.drawable.compass_button_active_icon : R.drawable.compass_button_icon);
    }

    /**
     * Shows the UTF-8-decoded name of the event UserData reports as checked in. With no checked-in
     * event, or before the views are bound, the label keeps its current text.
     */
    private void updateCheckedInEvent() {

        if ( null == m_eventNameTextView ) return;

        Event event = UserData.getCheckinEvent();

        if ( null != event && null != m_eventNameTextView ) {
            if ( null != event ) m_eventNameTextView.setText(PPTextUtils.decodeUTF8EncodedString(event.name));
        }
    }

    /**
     * My-story mode uses the MyStory subclass. Either way the preview gets the bitmap, which is
     * not recycled on this path, plus the swipe view's geofilter fetcher and current index. The
     * fragment is added over the camera on the back stack, and orientation stays locked until
     * onCameraPhotoPreviewClosed.
     */
    private void showPhotoPreview(final String fImageFilename, final Bitmap fPreviewBitmap) {

        if ( m_myStoryMode ) {
            m_photoPreviewFragment = MyStoryCameraPhotoPreviewFragment.newInstance(fImageFilename);
        }
        else {
            m_photoPreviewFragment = CameraPhotoPreviewFragment.newInstance(fImageFilename);
        }
        m_photoPreviewFragment.setCameraPhotoPreviewListener(this);
        m_photoPreviewFragment.setPreviewBitmap(fPreviewBitmap);
        m_photoPreviewFragment.setGeofilterDataFetcher(m_geofilterSwipeView.getGeofiltersFetcher(),m_geofilterSwipeView.getCurrentGeofilterIndex());

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(m_photoPreviewLayout.getId(), m_photoPreviewFragment);
        fragmentTransaction.addToBackStack("root");
        fragmentTransaction.commit();

        m_photoPreviewLayout.setVisibility(View.VISIBLE);
        if ( null != m_listener ) m_listener.updateShouldLockOrientation(true);
    }

    private void showVideoPreview(final String fVideoFilename, final long fVideoLength) {

        // The length goes from milliseconds to float seconds, so 3500 ms becomes 3.5. There is no
        // my-story variant for video.
        m_videoPreviewFragment = CameraVideoPreviewFragment.newInstance(fVideoFilename, fVideoLength / 1000.0f);
        m_videoPreviewFragment.setCameraVideoPreviewListener(this);
        m_videoPreviewFragment.setGeofilterDataFetcher(m_geofilterSwipeView.getGeofiltersFetcher(),m_geofilterSwipeView.getCurrentGeofilterIndex());

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(m_photoPreviewLayout.getId(), m_videoPreviewFragment);
        fragmentTransaction.addToBackStack("root");
        fragmentTransaction.commit();

        m_photoPreviewLayout.setVisibility(View.VISIBLE);
        if ( null != m_listener ) m_listener.updateShouldLockOrientation(true);
    }

    private void updateVideoRecordTime(final long newValue) {

        // Shows whole seconds: integer division turns 4999 ms into 4.
        m_recordTimeTextView.setText(String.format(getString(R.string.camera_record_time), newValue / 1000));
    }

    /**
     * Shows the flash overlay, fades it out and sets it to GONE when the fade ends.
     */
    private void doCameraFlashAnimation() {
        m_cameraFlashView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                m_cameraFlashView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        m_cameraFlashView.startAnimation(animation);
    }

    /**
     * Maps the helper's flash mode to an icon. FlashModeSlashOff and any other mode (logged as
     * invalid) keep resourceId at 0 and so fall back to the off icon.
     */
    private void updateFlashIcon() {

        CameraHelper.FlashMode flashMode = m_cameraHelper.getFlashMode();
        int resourceId = 0;
        if (flashMode == CameraHelper.FlashMode.FlashModeFlashOn) {
            resourceId = R.drawable.icon_flash_on_new;
        }
        else if (flashMode == CameraHelper.FlashMode.FlashModeFlashAuto) {
            resourceId = R.drawable.icon_flash_auto_new;
        }
        else if (flashMode != CameraHelper.FlashMode.FlashModeSlashOff) {
            Log.e(TAG, "updateFlashIcon: Invalid flash mode");
        }
        m_flashButton.setImageResource((resourceId > 0) ? resourceId : R.drawable.icon_flash_off_new);
    }

    /**
     * The preview fragment fields are never cleared, so isAdded() decides whether a preview is
     * still showing.
     */
    public boolean isDisplayingPhotoOrVideoFragment() {

        return ((null != m_photoPreviewFragment) && (m_photoPreviewFragment.isAdded())) || ((null != m_videoPreviewFragment) && (m_videoPreviewFragment.isAdded()));
    }

    /***
     * Async Helper Functions
     */
    private void checkIsInEventGeofence() {

        // A paused fragment ends the polling chain here, because only a completed location lookup
        // below schedules the next run.
        if ( m_paused ) return;

        // My-story mode shows a fixed destination label and only feeds the location to the
        // compass. This branch never reschedules itself, so it runs once per resume or
        // muted-events update.
        if ( m_myStoryMode ) {
            Context context = getContext();
            if ( null != context ) m_eventNameTextView.setTextColor(ContextCompat.getColor(context, R.color.event_checked_in));
            m_eventNameTextView.setText(getString(R.string.camera_my_story_dest));

            getLastLocation(new GetLocationCallback() {
                @Override
                public void onLocationRetrieved(Location location) {

                    if ( null == getActivity() ) return;

                    if ( null != m_compassView ) m_compassView.updateLatitudeLongitude(location.getLatitude(),location.getLongitude());
                }

                @Override
                public void onLocationRetrieveFailed() {

                }
            });
        }
        else {
            UserData.getCheckinEvent();

            getLastLocation(new GetLocationCallback() {
                @Override
                public void onLocationRetrieved(Location location) {

                    if ( null == getActivity() ) return;

                    // A null location shows the alert once per fragment and still schedules a
                    // retry below after 500 ms.
                    if (location == null && !m_shownNoLocationMessage) {
                        m_shownNoLocationMessage = true;
                        new AlertDialog.Builder(getContext()).setMessage("Uh-Oh, we need your location to save your photos to an event.").show();
                    }

                    if ( null != m_compassView && null != location ) m_compassView.updateLatitudeLongitude(location.getLatitude(),location.getLongitude());

                    LatLng currentLatitudeLongitude = null;
                    if (location != null) {
                        currentLatitudeLongitude = new LatLng(location.getLatitude(), location.getLongitude());
                    }

                    if (currentLatitudeLongitude != null) {
                        Context context = getContext();

                        if (context == null) {
                            Log.e(TAG, "checkIsInEventGeofence: conetxt is null");
                            return;
                        }

                        // Requests the event state for this point, sending the auto check-in
                        // setting parsed from UserData and the muted event ids. On failure the
                        // label and count keep their previous values.
                        EventUtil.retrieveApplicableEventState(context, currentLatitudeLongitude, Constants.autoCheckInSettingTypeFromString(context, UserData.getAutoCheckInValue()), m_mutedEvents, new RetrofitCallback<ApplicableEventState>(ZenneRixApp.getAppContext()) {
                            @Override
                            public void success(ApplicableEventState data) {
                                m_applicableEventState = data;
                                m_autoEventIds = data.autoEventIds;

                                // Auto event ids go to the fetcher, which is created and
                                // bus-registered on first use, so the events dialog and the
                                // open-event click can read fetched events. An empty or null list
                                // leaves the fetcher untouched.
                                if ( null != m_autoEventIds && m_autoEventIds.size() > 0 ) {

                                    if ( null == m_eventFetcherSequential ) {
                                        m_eventFetcherSequential = new EventFetcherSequential();
                                        m_eventFetcherSequential.registerForBusNotifications();
                                    }

                                    List<String> idList = new ArrayList<>(m_autoEventIds.size());

                                    for ( Responses.GetAutoCheckedInEventIds.AutoIdEvent currentIdEvent : m_autoEventIds ) {
                                        idList.add(currentIdEvent.id);
                                    }

                                    m_eventFetcherSequential.updateEventIdsToFetchList(idList);
                                }

                                // Label text, color, count visibility and count come straight from
                                // the returned state, replacing anything check-in or check-out
                                // events wrote.
                                m_eventNameTextView.setTextColor(m_applicableEventState.textColor);
                                m_eventNameTextView.setText(m_applicableEventState.text);
                                m_eventCountLayout.setVisibility(m_applicableEventState.showEventCount ? View.VISIBLE : View.GONE);
                                String eventCountText = m_applicableEventState.eventCount + "";
                                m_eventCountTextView.setText(eventCountText);
                            }

                            @Override
                            public void failure() {
                            }
                        });
                    }

                    // Check again soon, sooner while no location is known
                    ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkIsInEventGeofence();
                        }
                    }, currentLatitudeLongitude == null ? INITIAL_CHECK_IF_IN_GEOFENCE_MILLIS : CHECK_IF_IN_GEOFENCE_MILLIS);
                }

                @Override
                public void onLocationRetrieveFailed() {
                    // A failed lookup shows the alert once but schedules no further check, so
                    // polling stops until the next onResume or muted-events update.
                    if (!m_shownNoLocationMessage) {
                        m_shownNoLocationMessage = true;
                        new AlertDialog.Builder(getContext()).setMessage("Uh-Oh, we need your location to save your photos to an event.").show();
                    }
                }
            });
        }
    }

    /**
     * Takes the creation time before the location lookup, then posts exactly one ImageSavedEvent
     * whether a location is found or not, with a null LatLng when not. In my-story mode the
     * listener is told afterwards.
     */
    private void postImageForUpload(final String fImageFilename, final String localPhotoId, final boolean fIncludeAudio) {
        Log.i(TAG, "(UPLOAD_DEBUG) Post Image For Upload Called");
        final Date fCreated = new Date();

        getLastLocation(new GetLocationCallback() {
            @Override
            public void onLocationRetrieved(Location location) {
                Log.i(TAG, "(UPLOAD_DEBUG) Posting new ImageSavedEvent");
                BusProvider.get().post(new ImageSavedEvent(fImageFilename,location != null ? new LatLng(location.getLatitude(),location.getLongitude()) : null,fCreated, localPhotoId, m_myStoryMode, fIncludeAudio));

                if ( m_myStoryMode && null != m_listener ) m_listener.onMyStoryMediaSaved();
            }

            @Override
            public void onLocationRetrieveFailed() {
                Log.i(TAG, "(UPLOAD_DEBUG) Posting new ImageSavedEvent");
                BusProvider.get().post(new ImageSavedEvent(fImageFilename,null,fCreated, localPhotoId, m_myStoryMode, fIncludeAudio));

                if ( m_myStoryMode && null != m_listener ) m_listener.onMyStoryMediaSaved();
            }
        });
    }

    /***
     * Camera Sound Functions
     */
    private void playCameraSound() {}
    private void playRecordStartSound() {}
    private void playRecordStopSound() {}

    /***
     * Bus Event Overrides
     */
    @Subscribe
    public void onEventCheckOut(final EventCheckOutEvent fEventCheckOutEvent) {

        // On check-out the label switches to a fixed string; the next successful geofence check
        // overwrites it.
        m_eventNameTextView.setText(getString(R.string.camera_event_secret));
    }

    @Subscribe
    public void onEventCheckIn(final EventCheckInEvent fEventCheckInEvent) {

        // Re-reads the checked-in event from UserData instead of using the event payload.
        updateCheckedInEvent();
    }

    /***
     * CameraButtonView Overrides
     */
    @Override
    public void onCameraButtonClicked() {

        // Without camera permission the shutter only asks for it. The flag set here stops onResume
        // from forcing fullscreen afterwards.
        if ( !getPPActivity().hasCameraPermissions() ) {

            m_showedPermissionDialog = true;
            getPPActivity().showNeedsCameraPermissionsDialog();
            return;
        }

        // The outcome returns through onSnapshotSucceeded or onSnapshotFailed and then the
        // photo-ready callbacks.
        m_cameraHelper.takeSnapshot();
    }

    @Override
    public void onCameraButtonUp() {

    }

    @Override
    public void onCameraButtonDown() {

    }

    /***
     * Button Handlers
     */
    @OnCheckedChanged(R.id.camera_auto_upload_checkbox)
    public void onCheckChanged() {

        // The stored approve-photos setting is the inverse of the checkbox.
        UserData.setApprovePhotos(!m_autoUploadCheckbox.isChecked());
    }

    @OnClick(R.id.camera_auto_upload_layout)
    public void onClickAutoUploadLayout() {

        // Flipping the checkbox triggers onCheckChanged, which stores the setting.
        m_autoUploadCheckbox.setChecked(!m_autoUploadCheckbox.isChecked());
    }

    @OnClick(R.id.events_button_layout)
    public void onEventItemClicked() {

        // A tap on the events button acts as Back for the host activity.
        getActivity().onBackPressed();
    }

    @OnLongClick(R.id.events_button_layout)
    public boolean onEventItemLongClicked() {

        // Returning true consumes the long press, so no click follows it.
        showCameraEventsDialog();
        return true;
    }

    @OnClick(R.id.camera_flash_button)
    public void onFlashButtonClicked() {

        // Cycles the helper's flash mode, then redraws the icon from the new mode.
        m_cameraHelper.nextFlashMode();
        updateFlashIcon();
    }

    @OnClick(R.id.camera_flip_button)
    public void onCameraFlipButtonClicked() {

        // The facing switches first. When no surface size was recorded, the early return leaves
        // the camera open without reopening it for the new facing.
        m_cameraHelper.nextCameraFacing();

        if ( m_surfaceTextureWidth == 0 || m_surfaceTextureHeight == 0 ) {
            Log.e(TAG, "Error reloading camera on flip, surfaceTexture width or height are 0");
            return;
        }

        // Closes and reopens at the stored surface size, so the new facing takes effect.
        m_cameraHelper.closeCamera();
        Log.i(TAG, "(CAM_DEBUG) onCameraFlipButtonClicked, call open camera");
        m_cameraHelper.openCamera(m_surfaceTextureWidth, m_surfaceTextureHeight, getActivity(), m_cameraTextureView, false);
    }

    @OnClick(R.id.geofilter_back_button)
    public void onGeofilterBackClicked() {
        // Returns the geofilter swipe view to its first page; onGeofilterIndexUpdated then
        // restores the buttons.
        m_geofilterSwipeView.gotoBeginning();
    }

    @Override
    public boolean handleBackPress() {

        if ( null != getView() ) getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        return false;
    }

    /**
     * Needs the fetcher, which exists only after a geofence check returned auto event ids. While
     * the dialog is open it is the fetcher's listener. On dismiss that listener is cleared, sensor
     * orientation is restored after the lock set by onEventNameClicked, and fullscreen is
     * re-applied.
     */
    private void showCameraEventsDialog() {

        if ( null == m_eventFetcherSequential ) return;

        // Show Events Dialog
        m_cameraEventsDialog = new CameraEventsDialog(getActivity(), m_autoEventIds, m_eventFetcherSequential, m_mutedEvents);
        m_cameraEventsDialog.setListener(this);

        m_eventFetcherSequential.setListener(m_cameraEventsDialog);
        m_cameraEventsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if ( null != getActivity() ) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }
                if ( null != getView() ) {
                    getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
                if ( null != m_eventFetcherSequential ) m_eventFetcherSequential.setListener(null);
                m_cameraEventsDialog = null;
            }
        });

        m_cameraEventsDialog.show();
    }

    @OnClick(R.id.event_name_text_view)
    public void onEventNameClicked() {

        // Clicks before the first successful geofence check do nothing.
        if ( null == m_applicableEventState ) return;

        // Orientation is locked before acting; in this class only the events dialog's dismiss
        // listener sets it back to sensor.
        if ( null != getActivity() ) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        if ( m_applicableEventState.eventNameClickAction == ApplicableEventState.EventNameClickAction.EventNameClickActionMutableEventsDialog ) {
            showCameraEventsDialog();
        }
        else if ( m_applicableEventState.eventNameClickAction == ApplicableEventState.EventNameClickAction.EventNameClickActionOpenEvent ) {

            // The displayed event must already have been fetched by the sequential fetcher;
            // otherwise the click opens nothing.
            Event event = null != m_eventFetcherSequential ? m_eventFetcherSequential.getEventForId(m_applicableEventState.displayedEventId) : null;

            if ( null != event && null != m_listener ) m_listener.openEvent(event);
        }
        else if ( m_applicableEventState.eventNameClickAction == ApplicableEventState.EventNameClickAction.EventNameClickActionOpenGallery ) {
            if ( null != m_listener ) m_listener.openMyGallery();
        }
    }

    @OnClick(R.id.event_aic_count_layout)
    public void onAICCountClicked() {

    }

    /***
     * CameraEventsDialogListener Overrides
     */
    @Override
    public void onMutedEventsUpdated(final Set<String> fMutedEvents) {

        // The new muted ids are saved through MutedEventsUtil, and a geofence check runs at once
        // so the label and count reflect them.
        m_mutedEvents = fMutedEvents;

        MutedEventsUtil.getSharedInstance(getContext()).updateMutedEvents(getContext(), m_mutedEvents);

        checkIsInEventGeofence();
    }

    @Override
    public void onEventClicked(final Event fEvent) {

        if ( null != m_listener ) m_listener.openEvent(fEvent);
    }

    /***
     * CompassViewListener Overrides
     */
    @Override
    public long getCurrentVideoRecordTime() {

        // Elapsed milliseconds since recording began: a start at 10,000 with the clock now at
        // 12,500 gives 2,500. Returns 0 when not recording.
        return m_recordStartedTime > 0 ? (new Date().getTime() - m_recordStartedTime) : 0;
    }

    /***
     * CameraHelper.CameraSessionListener Overrides
     */

    @Override
    public void onCameraError(int error) {
        // Ignored once detached; otherwise it shows a toast and finishes the host activity.
        if ( null == getActivity() ) return;

        Log.e(TAG, "(CAM_DEBUG) onCameraError called, calling open camera");
        ToastUtil.show(getActivity(),"An internal error occurred with the camera service");
        getActivity().finish();
    }

    @Override
    public void onCameraDisconnected() {
    }

    @Override
    public void onRecordStarted() {

        // The timer shows 0 before the helper starts recording; the start time itself is taken
        // later in cameraRecordVideoStarted.
        m_recordTimeTextView.setVisibility(View.VISIBLE);
        updateVideoRecordTime(0);

        m_cameraHelper.startRecordingVideo();

        playRecordStartSound();
    }

    @Override
    public void cameraRecordVideoStarted() {

        // The start time comes from this callback, not from onRecordStarted. The compass listens
        // for record time only when its container is visible.
        m_recordStartedTime = new Date().getTime();
        m_cameraButtonView.recordingStarted();

        if ( m_compassContainerLayout.getVisibility() == View.VISIBLE ) {

            m_compassView.setCompassListener(this);
            m_compassView.startRecordingCompassVideo();
        }
    }

    @Override
    public void onRecordFinished() {

        // Show loading view here
        m_compassView.stopRecordingCompassVideo();
        m_compassView.setCompassListener(null);
        // Reset to 0 so getCurrentVideoRecordTime reports 0 again.
        m_recordStartedTime = 0;

        m_recordTimeTextView.setVisibility(View.GONE);

        m_cameraHelper.stopRecordingVideo();

        playRecordStopSound();

        // The loading view with the compass animation covers a recording made with the compass
        // visible. One without animation (id 0) covers a recording with a geofilter applied.
        // Otherwise none is shown.
        if ( m_compassContainerLayout.getVisibility() == View.VISIBLE ) {
            showVideoLoadingView(R.drawable.compass_loading_animation);
        }
        else if ( null != m_geofilterSwipeView && null != m_geofilterSwipeView.getCurrentGeofilterApplicationData() ) {
            showVideoLoadingView(0);
        }
    }

    @Override
    public void onCameraRecordingTimeUpdated(final long newRecordingTime) {

        updateVideoRecordTime(newRecordingTime);
    }

    @Override
    public void onSnapshotFailed() {

        // Tells the shutter button the snap failed so it can reset.
        m_cameraButtonView.postCameraSnapFailed();
    }

    @Override
    public void onSnapshotSucceeded() {

        playCameraSound();

        doCameraFlashAnimation();

        // With approval off (checkbox checked) the snap is finished here, and
        // onPhotoReadyForPreview finishes it again later.
        m_cameraButtonView.postCameraSnapTaken();

        // If the user decided not to approve photos, when the photo save has finished then finish the camera snap
        if ( m_autoUploadCheckbox.isChecked() ) {

            m_cameraButtonView.cameraSnapFinished();
        }
    }

    @Override
    public void onVideoReadyForPreview(final String fVideoFilename, final long fVideoLength) {

        // Runs before the checks below, so every path, including a null or too-short video,
        // reopens the camera and unlocks orientation.
        hideCompassLoadingView();

        if ( null == fVideoFilename ) {
            Log.e(TAG, "onVideoReadyForPreview: videoFilename is null");
            return;
        }

        // With the 2 s minimum, a 1,999 ms clip shows the toast and is not saved, while a 2,000 ms
        // clip passes.
        if ( fVideoLength < MINIMUM_VIDEO_LENGTH_MILLIS ) {
            ToastUtil.show(getContext(), R.string.camera_video_too_short);
            return;
        }

        // Without approval the video is added to the content resolver and posted at once with the
        // geofilter currently selected, read before the location lookup. With approval it goes to
        // the preview, whose keep action leads to onVideoReadyForUpload.
        if ( !UserData.getApprovePhotos() ) {

            String localVideoId = VideoUtil.addVideoFileToContentResolver(fVideoFilename, fVideoLength);

            final Date fCreated = new Date();
            final GeofilterApplyData fGeofilterApplyData = m_geofilterSwipeView.getCurrentGeofilterApplicationData();
            getLastLocation(new GetLocationCallback() {
                @Override
                public void onLocationRetrieved(Location location) {

                    BusProvider.get().post(new VideoSavedEvent(fVideoFilename,location != null ? new LatLng(location.getLatitude(),location.getLongitude()) : null,fCreated, localVideoId, fGeofilterApplyData, m_myStoryMode));

                    if ( m_myStoryMode && null != m_listener ) m_listener.onMyStoryMediaSaved();
                }

                @Override
                public void onLocationRetrieveFailed() {

                    BusProvider.get().post(new VideoSavedEvent(fVideoFilename,null,fCreated, localVideoId, fGeofilterApplyData, m_myStoryMode));

                    if ( m_myStoryMode && null != m_listener ) m_listener.onMyStoryMediaSaved();
                }
            });
        }
        else showVideoPreview(fVideoFilename, fVideoLength);
    }

    @Override
    public void onVideoProcessingProgress(final float progress) {

        // Progress is forwarded only while the loading view is showing.
        if ( m_compassLoadingView.getVisibility() == View.VISIBLE ) m_compassLoadingView.updateProgress(progress);
    }

    @Override
    public void onVideoReadyForUpload(final String fVideoFilename, final long fVideoLength, final GeofilterApplyData fGeofilterApplyData) {

        if ( null == fVideoFilename ) {
            Log.e(TAG, "onVideoReadyForUpload: videoFilename is null");
            return;
        }

        // Unlike the direct path in onVideoReadyForPreview, the geofilter data posted comes from
        // the caller, not from the swipe view.
        String localVideoId = VideoUtil.addVideoFileToContentResolver(fVideoFilename, fVideoLength);

        final Date fCreated = new Date();
        getLastLocation(new GetLocationCallback() {
            @Override
            public void onLocationRetrieved(Location location) {

                BusProvider.get().post(new VideoSavedEvent(fVideoFilename,location != null ? new LatLng(location.getLatitude(),location.getLongitude()) : null,fCreated, localVideoId, fGeofilterApplyData, m_myStoryMode));

                if ( m_myStoryMode && null != m_listener ) m_listener.onMyStoryMediaSaved();
            }

            @Override
            public void onLocationRetrieveFailed() {

                BusProvider.get().post(new VideoSavedEvent(fVideoFilename,null,fCreated, localVideoId, fGeofilterApplyData, m_myStoryMode));

                if ( m_myStoryMode && null != m_listener ) m_listener.onMyStoryMediaSaved();
            }
        });
    }

    @Override
    public void onPhotoReadyForPreview(final String fImageFilename, final Bitmap fPreviewBitmap) {

        // The bitmap is recycled because nothing else receives it on this path.
        if ( null == fImageFilename ) {
            if ( null != fPreviewBitmap ) fPreviewBitmap.recycle();
            Log.e(TAG, "onPhotoReadyForPreview: imageFilename is null");
            return;
        }

        // If we aren't approving photos then there wouldn't be a preview fragment
        if ( !UserData.getApprovePhotos() ) {

            // The upload side arrived first with this exact name, so the photo is posted with the
            // stored id and no audio, and the handoff is cleared. Example: upload reported a.jpg
            // with id 7, then the preview reports a.jpg, so a.jpg is posted with id 7. Otherwise
            // the name is parked as unmodified.
            if ( fImageFilename.equals(m_photoFilenameReadyForUpload) ) {
                postImageForUpload(fImageFilename, m_photoLocalSavedIdReadyForUpload, false);
                m_photoFilenameReadyForUpload = null;
                m_photoLocalSavedIdReadyForUpload = "";
                m_photoWaitingToUpload = null;
            }
            else {
                m_photoWaitingToUpload = fImageFilename;
                m_photoWaitingIncludeAudio = false;
                m_photoWaitingModified = false;
            }

            // Without approval no preview takes the bitmap, so it is recycled here.
            if ( null != fPreviewBitmap ) fPreviewBitmap.recycle();
        }
        else {

            showPhotoPreview(fImageFilename, fPreviewBitmap);
        }

        // The shutter button is finished on both branches once a file exists.
        m_cameraButtonView.cameraSnapFinished();
    }

    @Override
    public void onPhotoReadyForUpload(final String fImageFilename, final String fLocalPhotoId) {

        if ( null == fImageFilename ) {
            Log.e(TAG, "onPhotoReadyForUpload: imageFilename is null");
            return;
        }

        // The preview side got here first and parked this filename, or a kept file with audio or a
        // geofilter, so the parked file is posted now and all three pending fields are cleared.
        // Otherwise the filename and local id are stored for the preview or keep callback to pick up.
        if ( fImageFilename.equals(m_photoWaitingToUpload) || (null != m_photoWaitingToUpload && m_photoWaitingModified) ) {
            // Example: keep parked a_audio.jpg as modified, then the upload side reports a.jpg
            // with id 9, so a_audio.jpg is posted with id 9 and the parked audio flag.
            postImageForUpload(m_photoWaitingToUpload, fLocalPhotoId, m_photoWaitingIncludeAudio);
            m_photoWaitingToUpload = null;
            m_photoFilenameReadyForUpload = null;
            m_photoLocalSavedIdReadyForUpload = "";
        }
        else {
            m_photoFilenameReadyForUpload = fImageFilename;
            m_photoLocalSavedIdReadyForUpload = fLocalPhotoId;
        }
    }

    @Override
    public void onGeofilterIndexUpdated(final int currentIndex) {

        // Above index 0 the compass and events buttons hide and the geofilter back button shows;
        // index 0 or below restores them.
        if ( currentIndex > 0 ) {
            m_compassButtonLayout.setVisibility(View.INVISIBLE);
            m_zenneRixButtonLayout.setVisibility(View.INVISIBLE);
            m_geofilterBackButton.setVisibility(View.VISIBLE);
        }
        else {
            m_compassButtonLayout.setVisibility(View.VISIBLE);
            m_zenneRixButtonLayout.setVisibility(View.VISIBLE);
            m_geofilterBackButton.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * CameraVideoPreviewFragment Overrides
     */

    @Override
    public void onKeepVideoClicked(final String fVideoFilename, final long fVideoLength, final GeofilterApplyData fGeofilterApplyData) {

        // Keeping a previewed video takes the same path as a direct upload, carrying the preview's
        // geofilter choice.
        onVideoReadyForUpload(fVideoFilename, fVideoLength, fGeofilterApplyData);
    }

    @Override
    public void onCameraVideoPreviewClosed() {

        // Hides the preview container and unlocks orientation, undoing showVideoPreview.
        m_photoPreviewLayout.setVisibility(View.GONE);
        if ( null != m_listener ) m_listener.updateShouldLockOrientation(false);
    }

    /***
     * CameraPhotoPreviewFragment Overrides
     */
    @Override
    public void onCameraPhotoPreviewClosed() {

        // Hides the preview container and unlocks orientation, undoing showPhotoPreview.
        m_photoPreviewLayout.setVisibility(View.GONE);
        if ( null != m_listener ) m_listener.updateShouldLockOrientation(false);
    }

    @Override
    public void onKeepPhotoClicked(final String fFilename, final boolean fIncludeAudio, final boolean fGeofilterAdded) {

        // Posts when the upload side has a file ready and either the name matches or audio or a
        // geofilter was added. In those two cases fFilename may differ from the stored name, yet
        // the stored local id is still used. Otherwise fFilename and the audio flag are parked for
        // onPhotoReadyForUpload to pick up.
        if ( null != m_photoFilenameReadyForUpload && (fFilename.equals(m_photoFilenameReadyForUpload) || fIncludeAudio || fGeofilterAdded) ) {
            // Example: the upload side stored b.jpg with id 12. A keep for b.jpg without audio
            // posts b.jpg/12, and a keep for c.jpg with audio posts c.jpg/12 with audio.
            postImageForUpload(fFilename, m_photoLocalSavedIdReadyForUpload, fIncludeAudio);
            m_photoWaitingToUpload = null;
            m_photoFilenameReadyForUpload = null;
            m_photoLocalSavedIdReadyForUpload = "";
        }
        else {
            // The parked entry counts as modified when audio or a geofilter was added, which lets
            // onPhotoReadyForUpload pair it with a differently named file.
            m_photoWaitingToUpload = fFilename;
            m_photoWaitingIncludeAudio = fIncludeAudio;
            m_photoWaitingModified = fIncludeAudio || fGeofilterAdded;
        }
    }

    /***
     * Other overrides
     */
    @Override
    public boolean addToBackstack() {

        return true;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_camera;
    }
}
