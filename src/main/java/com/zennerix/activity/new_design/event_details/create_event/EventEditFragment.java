/*
 * Lets a user create a new event, or edit one passed in as JSON, and then saves or deletes it
 * through RestAPI. loadInitialData runs from onViewCreated and parses the arguments into an
 * EventDetails working copy. initialConfigureUIComponents runs from onResume, builds the widgets
 * once and reads that copy, so the copy must exist before the first resume. The date pickers,
 * privacy buttons, location picker fragment and hosting Listener all write into the copy, and the
 * original Event is kept unchanged as a baseline. saveEvent compares the copy with that baseline,
 * validates it and sends it. EventSavedCallback may then upload a new cover, after which it posts
 * a bus event and notifies the Listener.
 */
package com.zennerix.activity.new_design.event_details.create_event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.ortiz.touch.TouchImageView;
import com.zennerix.Constants;
import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.createevent.SelectLocationFragment;
import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.busevents.event_changes.EventCreatedEvent;
import com.zennerix.busevents.event_changes.EventDeletedEvent;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.ui.ButtonLayoutItem;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.DateAndTimeUtil;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.ViewUtil;
import com.zennerix.util.common.CommonUtil;
import com.zennerix.util.common.SimpleCallback;
import com.zennerix.util.common.W3WUtil;
import com.zennerix.util.event.StaticMapUtil;
import com.zennerix.util.location.LocationUtil;
import com.zennerix.view.common.FullscreenLoadingProgressView;
import com.zennerix.view.crop.PicassoCustomCropTransform;
import com.zennerix.view.new_design.common.ButtonsFlowLayout;
import com.zennerix.view.new_design.common.MapLoadingCoverView;
import com.zennerix.view.new_design.event.InviteeAvatarHorizontalListView;
import com.zennerix.view.new_design.top_bar.StylishTopBarBase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.what3words.javawrapper.response.ConvertTo3WA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is itself the listener for its privacy and comment button rows, the location
 * picker, the cover image's touch events and the scroll view, so all of those widgets call back
 * into this one instance and share its fields.
 */
public class EventEditFragment extends PPFragment implements ButtonsFlowLayout.Listener, SelectLocationFragment.Listener, TouchImageView.TouchImageViewTouchListener,
        View.OnScrollChangeListener {

    /**
     * These are the argument keys. The first four match the extra names that
     * EventEditFragment$$ExtraInjector reads into m_eventJson, m_inviteesJson, m_initialLatitude
     * and m_initialLongitude, so renaming one here without changing the other breaks argument
     * delivery.
     */
    public static final String ARG_EVENT_JSON = "EVENT_JSON";
    public static final String ARG_INVITEES_JSON = "INVITEES_LIST_JSON";
    public static final String ARG_INITIAL_LATITUDE = "INITIAL_LATITUDE";
    public static final String ARG_INITIAL_LONGITUDE = "INITIAL_LONGITUDE";
    public static final String ARG_INITIAL_RADIUS = "INITIAL_RADIUS";

    @SuppressWarnings("unused")
    private static final String TAG = "EventEditFragment";

    /**
     * This is the map radius for a new event created from initial coordinates, and for the
     * device-location fallback in updateMapForLocation.
     */
    private static final Double DEFAULT_MAP_DISPLAY_RADIUS_MILES = 0.2;//a 5th of a mile

    /**
     * These are the positions of the privacy buttons as initialConfigureUIComponents adds them.
     * onButtonSelected switches on them to map each button back to a PrivacyType and to an
     * isVisible/isPrivate pair.
     */
    static final int PRIVACY_BUTTON_SECRET_INDEX = 0;
    static final int PRIVACY_BUTTON_PRIVATE_INDEX = 1;
    static final int PRIVACY_BUTTON_PUBLIC_INDEX = 2;
    static final int PRIVACY_DEFAULT_VALUE = PRIVACY_BUTTON_PRIVATE_INDEX;

    /**
     * These are the positions of the comment buttons. Index 0, everyone, is enabled only while the
     * privacy setting is not SECRET, both when the row is built and in updatePrivacyUI.
     */
    static final int COMMENT_BUTTON_EVERYONE_INDEX = 0;
    static final int COMMENT_BUTTON_ATTENDEES_INDEX = 1;
    static final int COMMENT_BUTTON_NO_ONE_INDEX = 2;
    // Always init to this setting so can do non-default comment settings later
    static final Constants.CommentsAllowedType COMMENTS_ALLOWED_DEFAULT_VALUE = Constants.CommentsAllowedType.ALL;

    static final int VISIBLE_DEFAULT_VALUE = 0;// Not visible (aka secret)

    // Boolean to prevent multiple clicks from saving event multiple times
    private boolean m_creatingEvent;

    // "Saved" Event to pass in on creation
    String m_eventJson;

    // Event details for editing
    private EventDetails m_eventDetails;

    // Invitees if editing
    private Set<Person> m_invitees;

    //
    // Arg Fields
    //

    String m_inviteesJson;

    // Optionally specify initial location by passing in latitude/longitude
    Double m_initialLatitude;

    /**
     * A location is taken from these only when both coordinates are non-null. With one missing, a
     * new event starts without a location and the map falls back to the device's location.
     */
    Double m_initialLongitude;

    //
    // UI Components
    //

    @BindView(R.id.privacy_buttons_flow_layout_container)
    RelativeLayout m_privacyButtonsLayoutContainer;

    @BindView(R.id.title_edit_text)
    EditText m_eventNameEditText;

    // Invitees
    @BindView(R.id.invitees_list_container)
    RelativeLayout m_inviteesAvatarViewContainer;

    @BindView(R.id.invitees_horizonal_list_view)
    InviteeAvatarHorizontalListView m_inviteesHorizontalListView;

    @BindView(R.id.add_invitees_button)
    Button m_addInviteesButton;

    // Cover photo button
    @BindView(R.id.event_cover_cover_view)
    MapLoadingCoverView m_eventCoverCoverView;

    @BindView(R.id.event_cover_container_layout)
    RelativeLayout m_eventCoverContainerLayout;

    @BindView(R.id.event_cover_image_view)
    TouchImageView m_eventCoverImageView;

    @BindView(R.id.upload_cover_button)
    Button m_uploadCoverButton;

    @BindView(R.id.comments_buttons_flow_layout_container)
    RelativeLayout m_commentButtonsLayoutContainer;

    // Dates
    @BindView(R.id.start_date_button)
    Button m_startDateButton;

    @BindView(R.id.start_time_button)
    Button m_startTimeButton;

    @BindView(R.id.end_date_button)
    Button m_endDateButton;

    @BindView(R.id.end_time_button)
    Button m_endTimeButton;

    // Map stuff
    @BindView(R.id.map_cover_view)
    MapLoadingCoverView m_mapCoverView;

    @BindView(R.id.set_location_button)
    Button m_setLocationButton;

    @BindView(R.id.map_container_layout)
    RelativeLayout m_mapContainerLayout;

    @BindView(R.id.address_cover_view)
    View m_addressCoverView;

    @BindView(R.id.show_location_toggle)
    CheckBox m_showAddressSwitch;

    @BindView(R.id.show_location_on_off_text)
    TextView m_showAddressOnOffTextView;

    @BindView(R.id.address_line_one_text)
    TextView m_addressLineOne;

    @BindView(R.id.address_line_two_text)
    TextView m_addressLineTwo;

    @BindView(R.id.w3w_text)
    TextView m_w3wText;

    @BindView(R.id.event_edit_scroll_view)
    ScrollView m_scrollView;

    // Privacy Buttons
    private List<ButtonLayoutItem> m_privacyButtonItems;

    private ButtonsFlowLayout m_privacyButtonsFlowLayout;

    // Commments Button
    private List<ButtonLayoutItem> m_commentButtonItems;

    private ButtonsFlowLayout m_commentButtonsFlowLayout;

    // Delete Event
    @BindView(R.id.cover_photo_bottom_divider)
    View m_deleteButtonTopDivider;

    @BindView(R.id.delete_button)
    Button m_deleteButton;

    @BindView(R.id.delete_layout)
    RelativeLayout m_deleteLayout;

    //
    // NON-UI State Fields
    //

    // Event to use as "base" and edit portions within
    private Event m_event;

    // Fragment to set Location
    private SelectLocationFragment m_setLocationFragment;

    // New Event Image
    private LocalPhoto m_coverLocalPhoto;

    private boolean m_addressHidden;

    /**
     * Set on the first onResume so the button rows, map and cover are built once per fragment
     * instance. Without it, every resume would add another pair of flow layouts to the containers.
     */
    private boolean m_initialUIConfigured;

    // Non-null if the user has selected a new cover image
    private LocalPhoto m_newCoverPhoto;

    private boolean m_settingCoverImage;

    private boolean m_fragmentDismissed;

    private boolean m_inviteesChanged;

    // Current state of map
    private Responses.Location m_currentMapLocation;

    /**
     * Together with m_currentMapLocation, this records what the map last drew, so
     * updateMapForLocation can skip a redraw. loadInitialData sets it to UNKNOWN, so the first
     * draw always counts as a privacy change.
     */
    private Constants.PrivacyType m_currentMapPrivacy;

    // Loading overlay
    private FullscreenLoadingProgressView m_loadingView;

    // API Callbacks
    private EventSavedCallback m_eventSavedCallback;

    /**
     * Each delete replaces this through registerRetrofitCallback, in the same way saveEvent
     * replaces m_eventSavedCallback on each save.
     */
    private DeleteEventCallback m_deleteEventCallback;

    //
    // Editable Details
    //

    private Constants.PrivacyType m_privacySetting;

    private Constants.CommentsAllowedType m_commentsAllowedSetting;

    private Date m_startDate;

    private Date m_endDate;

    private String m_password;

    /**
     * Set in onAttach only when the host context implements Listener, and cleared in onDetach.
     * Every use checks it for null, so cover and invitee taps do nothing, and save and delete
     * results go unreported, when the host is not a Listener.
     */
    private EventEditFragment.Listener m_listener;

    public EventEditFragment() {
    }

    /**
     * Coordinates are stored only when non-null. An absent coordinate therefore leaves its extra
     * unset, and the injected field stays null instead of 0.0.
     */
    public static EventEditFragment newInstance(final String eventJson,
                                                final String inviteesJson,
                                                final Double initialLatitude,
                                                final Double initialLongitude) {
        final EventEditFragment eventEditFragment = new EventEditFragment();

        final Bundle args = new Bundle();
        args.putString(ARG_EVENT_JSON, eventJson);
        args.putString(ARG_INVITEES_JSON, inviteesJson);
        if (initialLatitude != null) {
            args.putDouble(ARG_INITIAL_LATITUDE, initialLatitude);
        }
        if (initialLongitude != null) {
            args.putDouble(ARG_INITIAL_LONGITUDE, initialLongitude);
        }

        eventEditFragment.setArguments(args);

        return eventEditFragment;
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before configureTopBar, which picks the edit or create title from the m_event
        // parsed here.
        loadInitialData();

        configureTopBar();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Listener)
            m_listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        m_listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads m_eventDetails and m_privacySetting, so loadInitialData must already have run.
        // Android calls onViewCreated before onResume, which gives that order.
        initialConfigureUIComponents();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    //
    // UI Configuration
    //

    private void configureTopBar() {
        // Titles the bar "edit" when an Event was passed in and "create" otherwise. On a stylish
        // top bar it also shows Done and hides the group button. It is called again after the
        // location picker finishes or closes, so the bar is set back for this screen.
        final PPActivity activity = getPPActivity();
        if (activity != null) {
            activity.setActionBarTitle(m_event != null ? getString(R.string.event_edit_edit_event_title)
                    : getString(R.string.event_edit_create_event_title));

            if (activity instanceof PPStylishTopBarActivity) {
                final StylishTopBarBase stylishTopBar = ((PPStylishTopBarActivity) activity).getStylishTopBar();
                stylishTopBar.setDoneHidden(false);
                stylishTopBar.setGroupButtonHidden(true);
            }
        }
    }

    private void initialConfigureUIComponents() {
        // The flag makes later resumes keep the existing rows instead of adding a second set to
        // each container.
        if (m_initialUIConfigured) return;

        m_initialUIConfigured = true;

        // Configure privacy buttons
        m_privacyButtonsFlowLayout = new ButtonsFlowLayout(getContext());
        m_privacyButtonsFlowLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        m_privacyButtonsLayoutContainer.addView(m_privacyButtonsFlowLayout);
        List<ButtonLayoutItem> privacyButtonItems = new ArrayList<>();
        ButtonLayoutItem privacySecret = new ButtonLayoutItem();
        // Titles come from CommonUtil.privacyLabelForSetting, the same function updatePrivacyUI
        // uses to find a button by its title. The button titles and that lookup must therefore
        // stay in step.
        privacySecret.buttonTitle = CommonUtil.privacyLabelForSetting(Constants.PrivacyType.SECRET);
        privacySecret.buttonIcon = R.drawable.thin_eye_invisible_black;
        privacySecret.buttonSelectedIcon = R.drawable.thin_eye_invisible_white;
        privacySecret.buttonDrawableResource = R.drawable.event_edit_secret_background;
        privacySecret.buttonSelectedDrawableResource = R.drawable.event_edit_secret_selected_background;
        privacySecret.buttonIndex = PRIVACY_BUTTON_SECRET_INDEX;
        privacySecret.buttonEnabled = true;
        ButtonLayoutItem privacyPrivate = new ButtonLayoutItem();
        privacyPrivate.buttonTitle = CommonUtil.privacyLabelForSetting(Constants.PrivacyType.PRIVATE);
        privacyPrivate.buttonIcon = R.drawable.thin_key_black;
        privacyPrivate.buttonSelectedIcon = R.drawable.thin_key_white;
        privacyPrivate.buttonDrawableResource = R.drawable.event_edit_private_background;
        privacyPrivate.buttonSelectedDrawableResource = R.drawable.event_edit_private_selected_background;
        privacyPrivate.buttonIndex = PRIVACY_BUTTON_PRIVATE_INDEX;
        privacyPrivate.buttonEnabled = true;
        ButtonLayoutItem privacyPublic = new ButtonLayoutItem();
        privacyPublic.buttonTitle = CommonUtil.privacyLabelForSetting(Constants.PrivacyType.PUBLIC);
        privacyPublic.buttonIcon = R.drawable.thin_eye_visible_black;
        privacyPublic.buttonSelectedIcon = R.drawable.thin_eye_visible_white;
        privacyPublic.buttonDrawableResource = R.drawable.event_edit_public_background;
        privacyPublic.buttonSelectedDrawableResource = R.drawable.event_edit_public_selected_background;
        privacyPublic.buttonIndex = PRIVACY_BUTTON_PUBLIC_INDEX;
        privacyPublic.buttonEnabled = true;
        privacyButtonItems.add(privacySecret);
        privacyButtonItems.add(privacyPrivate);
        privacyButtonItems.add(privacyPublic);
        m_privacyButtonsFlowLayout.init(getContext(), privacyButtonItems);
        m_privacyButtonsFlowLayout.setListener(this);

        // Configure comments buttons
        m_commentButtonsFlowLayout = new ButtonsFlowLayout(getContext());
        m_commentButtonsFlowLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        m_commentButtonsLayoutContainer.addView(m_commentButtonsFlowLayout);
        List<ButtonLayoutItem> commentButtonItems = new ArrayList<>();
        ButtonLayoutItem everyoneCommentButton = new ButtonLayoutItem();
        everyoneCommentButton.buttonTitle = "Everyone";
        everyoneCommentButton.buttonIcon = 0;
        everyoneCommentButton.buttonSelectedIcon = 0;
        everyoneCommentButton.buttonIndex = COMMENT_BUTTON_EVERYONE_INDEX;
        everyoneCommentButton.buttonEnabled = false;
        ButtonLayoutItem attendeesCommentButton = new ButtonLayoutItem();
        attendeesCommentButton.buttonTitle = "Attendees";
        attendeesCommentButton.buttonIcon = 0;
        attendeesCommentButton.buttonSelectedIcon = 0;
        attendeesCommentButton.buttonIndex = COMMENT_BUTTON_ATTENDEES_INDEX;
        attendeesCommentButton.buttonEnabled = true;
        ButtonLayoutItem noOneCommentButton = new ButtonLayoutItem();
        noOneCommentButton.buttonTitle = "No One";
        noOneCommentButton.buttonIcon = 0;
        noOneCommentButton.buttonSelectedIcon = 0;
        noOneCommentButton.buttonIndex = COMMENT_BUTTON_NO_ONE_INDEX;
        noOneCommentButton.buttonEnabled = true;
        commentButtonItems.add(everyoneCommentButton);
        commentButtonItems.add(attendeesCommentButton);
        commentButtonItems.add(noOneCommentButton);
        m_commentButtonsFlowLayout.init(getContext(), commentButtonItems);
        m_commentButtonsFlowLayout.setListener(this);
        // Select first by default -- everyone
        m_commentButtonsFlowLayout.selectButtonIndex(0);
        m_commentButtonsFlowLayout.setButtonIndexEnabled(0, m_privacySetting != Constants.PrivacyType.SECRET);

        // Update UI with details
        updateDataFields();

        // Have to wait til now to create event map
        updateMapForLocation();

        // Make sure image doesn't intercept scroll events
        m_eventCoverImageView.setEnabled(false);
        // The image stays disabled until onEventCoverPhotoSelected enables it. The touch listener
        // lets the scroll view stop intercepting while the image is being touched.
        TouchImageView touchImageView = m_eventCoverImageView;
        touchImageView.setTouchListener(this);

        // Configure scroll listeners
        m_scrollView.setOnScrollChangeListener(this);

        // Only a saved event has a remote cover to load. In create mode the privacy placeholder
        // stays until the user picks a photo.
        if (m_event != null) {
            String coverUrl = m_event.cover.getFullUrl(Responses.PhotoSize.Medium);
            // Crop values are percentages converted to fractions, and with no crop the whole image
            // is used. For example, x1 10, y1 20, x2 90 and y2 80 give left 0.1, top 0.2, width
            // 0.8 and height 0.6.
            float left = 0, top = 0, right = 1, bottom = 1;
            if (m_event.cover.crop != null) {
                left = (float) (m_event.cover.crop.x1 / 100.0f);
                top = (float) (m_event.cover.crop.y1 / 100.0f);
                right = (float) (m_event.cover.crop.x2 / 100.0f);
                bottom = (float) (m_event.cover.crop.y2 / 100.0f);
            }
            float width = right - left;
            float height = bottom - top;

            // The placeholder cover over the image animates away only after Picasso has loaded the
            // image. On error it stays in place.
            Picasso.with(getContext()).load(coverUrl)
                    .transform(new PicassoCustomCropTransform(left, top, width, height))
                    .into(m_eventCoverImageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            animateOutEventCoverCoverView();
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }

        // Chooses the privacy-specific placeholder image under the cover view.
        updateEventCoverForPrivacySetting();
    }

    private void hideKeyboard() {
        // Passes the name field to ViewUtil.hideKeypad. It is called before each picker, on
        // privacy taps and when the user scrolls.
        ViewUtil.hideKeypad(getActivity(), m_eventNameEditText);
    }

    private void updateEventCoverForPrivacySetting() {
        // UNKNOWN leaves whatever image the cover view already shows. Each other setting has its
        // own drawable.
        switch (m_privacySetting) {
            case UNKNOWN:
                break;
            case PUBLIC:
                m_eventCoverCoverView.setCoverImage(R.drawable.event_cover_public);
                break;
            case PRIVATE:
                m_eventCoverCoverView.setCoverImage(R.drawable.event_cover_private);
                break;
            case SECRET:
                m_eventCoverCoverView.setCoverImage(R.drawable.event_cover_hidden);
                break;
        }
    }

    // Called once the fragment's view has been created
    private void loadInitialData() {
        // Try to parse event from json if passed in
        if (!TextUtils.isEmpty(m_eventJson)) {
            // Event JSON is optional. Without it, m_event stays null and the fragment runs in
            // create mode for its whole life: create title, no delete row and no address from the
            // event.
            m_event = GsonUtil.fromJson(m_eventJson, Event.class);
        }

        // Parse invitees if editing
        if (!TextUtils.isEmpty(m_inviteesJson)) {
            // The anonymous TypeToken subclass keeps the generic Set<Person> type, so Gson builds
            // a set of Person objects.
            m_invitees = GsonUtil.fromJson(m_inviteesJson, new TypeToken<Set<Person>>() {
            }.getType());
        }

        // UNKNOWN differs from every real privacy value, so the first updateMapForLocation call
        // counts as a privacy change and draws.
        m_currentMapPrivacy = Constants.PrivacyType.UNKNOWN;

        // Create Editable EventDetails from passed in event/invitees if available
        createEventDetailsForEvent();

        // Runs after the details exist because it derives the privacy setting from
        // m_eventDetails.isVisible and isPrivate.
        setInitialValues();

        // Needs m_eventDetails.location, so it comes last.
        this.updateAddressText();
    }

    private void setInitialValues() {
        m_commentsAllowedSetting = COMMENTS_ALLOWED_DEFAULT_VALUE;

        m_inviteesChanged = false;

        // These fields are separate from m_eventDetails.startDate and endDate, which the buttons
        // and save use. In create mode the end is 4 × 60 × 60 × 1000 = 14,400,000 ms after the
        // start returned by CommonUtil.dateRoundedToLast5MinuteInterval.
        m_startDate = m_event != null ? m_event.date_start : CommonUtil.dateRoundedToLast5MinuteInterval(new Date());
        m_endDate = m_event != null ? m_event.date_end : new Date(m_startDate.getTime() + 4 * 60 * 60 * 1000); // 4 hours later

        // Flags are passed as 1/0 ints, visible first and private second, the same order
        // setLocationButtonTapped uses.
        m_privacySetting = Event.getPrivacyTypeFromVisibilityFlags(m_eventDetails.isVisible ? 1 : 0, m_eventDetails.isPrivate ? 1 : 0);
    }

    /**
     * Builds the working EventDetails, from the passed Event in edit mode or from defaults and
     * optional initial coordinates in create mode. Everything the UI edits and saveEvent sends
     * lives in this object. m_event is never edited and stays as the baseline for eventChanged.
     */
    private void createEventDetailsForEvent() {
        if (m_event != null) {
            // Make new details and populate with event data
            m_eventDetails = new EventDetails();
            // Status 0 marks a quick-start event (see isQuickStartEvent), so the title starts
            // empty instead of holding the decoded name.
            m_eventDetails.title = m_event.status == 0 ? "" : m_event.decodedName();
            m_eventDetails.savedId = m_event.id;
            m_eventDetails.startDate = m_event.date_start;
            m_eventDetails.endDate = m_event.date_end;
            // Equal start and end dates are read as no end date. The end buttons then show "--",
            // and eventChanged compares the missing end as the start, so an untouched event still
            // counts as unchanged.
            if (m_eventDetails.startDate.compareTo(m_eventDetails.endDate) == 0) {
                m_eventDetails.endDate = null;
            }
            // Create the location
            m_eventDetails.location = new Responses.Location();
            m_eventDetails.location.latitude = m_event.latitude;
            m_eventDetails.location.longitude = m_event.longitude;
            m_eventDetails.location.radius = m_event.gps_range;
            m_eventDetails.complexGeofence = m_event.geofence != null && m_event.geofence.isPolygonGeofence();
            m_eventDetails.polygonCoords = m_event.geofence != null ? m_event.geofence.getCoordsList() : null;
            if (m_event.address != null) {
                m_eventDetails.locationText = m_event.address.formatted_address;
            }
            if (m_eventDetails.locationText == null) {
                // Without a formatted address, the location text falls back to the raw
                // coordinates, for example "(40.0, -75.0)".
                m_eventDetails.locationText = "(" + m_event.latitude + ", " + m_event.longitude + ")";
            }
            // This is the same object as location, not a copy, until the location picker replaces
            // location.
            m_eventDetails.savedLocation = m_eventDetails.location;
            m_eventDetails.isPrivate = m_event.isPrivate == 1;
            m_eventDetails.isVisible = m_event.visible == 1;
            m_eventDetails.password = m_event.password;

            // Initialize invitees
            m_eventDetails.invitees = m_invitees != null ? new HashSet<>(m_invitees) : new HashSet<Person>();
        } else {
            m_eventDetails = new EventDetails();

            // A new event runs from now until TimeUnit.HOURS.toMillis(4) = 14,400,000 ms later,
            // and these are the dates the buttons show.
            m_eventDetails.startDate = new Date();
            m_eventDetails.endDate = new Date();
            m_eventDetails.endDate.setTime(m_eventDetails.endDate.getTime() + TimeUnit.HOURS.toMillis(4));
            m_eventDetails.selectedCategories = new HashSet<>();
            m_eventDetails.invitees = new HashSet<>();

            // Private by default
            m_eventDetails.isPrivate = true;
            m_eventDetails.isVisible = false;
            m_eventDetails.complexGeofence = false;

            // Both coordinates are needed. Otherwise location stays null and updateMapForLocation
            // uses the device's last known location instead.
            if (m_initialLatitude != null && m_initialLongitude != null) {
                m_eventDetails.location = new Responses.Location();
                m_eventDetails.location.latitude = m_initialLatitude;
                m_eventDetails.location.longitude = m_initialLongitude;
                m_eventDetails.location.radius = DEFAULT_MAP_DISPLAY_RADIUS_MILES;
            }
        }
    }

    // Updates visual representation of event details
    // Assumes m_eventDetails exists
    private void updateDataFields() {
        // For quick-start events the name field is not filled from the details, so it keeps its
        // layout content.
        if (!isQuickStartEvent()) {
            m_eventNameEditText.setText(m_eventDetails.title);
        }
        updateDateFields();
        updatePrivacyUI();

        // Fill out invitees
        updateInviteesField();

        // Only a saved event can be deleted, so create mode hides the delete row and its divider.
        if (m_event == null) {
            m_deleteLayout.setVisibility(View.GONE);
            m_deleteButtonTopDivider.setVisibility(View.GONE);
        }
    }

    private void updateDateFields() {
        // A null date shows "--" on both of its buttons. The matching time handler then opens the
        // date picker first.
        if (m_eventDetails.startDate != null) {
            m_startDateButton.setText(FormattingUtil.stringDisplayDateOnly(m_eventDetails.startDate));
            m_startTimeButton.setText(FormattingUtil.stringDisplayTimeOnly(m_eventDetails.startDate));
        } else {
            m_startDateButton.setText("--");
            m_startTimeButton.setText("--");
        }
        if (m_eventDetails.endDate != null) {
            m_endDateButton.setText(FormattingUtil.stringDisplayDateOnly(m_eventDetails.endDate));
            m_endTimeButton.setText(FormattingUtil.stringDisplayTimeOnly(m_eventDetails.endDate));
        } else {
            m_endDateButton.setText("--");
            m_endTimeButton.setText("--");
        }
    }

    private void updatePrivacyUI() {
        // Select privacy setting
        final String buttonTitle = CommonUtil.privacyLabelForSetting(m_privacySetting);
        final int privacyButtonIndex = m_privacyButtonsFlowLayout.buttonIndexForButtonTitle(buttonTitle);
        // A negative index means no button carries that title, and the current selection is kept.
        if (privacyButtonIndex >= 0) {
            m_privacyButtonsFlowLayout.selectButtonIndex(privacyButtonIndex);
        }

        // Update map cover & image
        if (m_mapCoverView != null) {
            // m_mapCoverView becomes null once the map-loaded animation removes it, so the overlay
            // is only recoloured while it still exists.
            m_mapCoverView.setOverlayColor(CommonUtil.mapCoverColorForPrivacySetting(getContext(), m_privacySetting));

            m_mapCoverView.setCoverImage(R.drawable.map_cover_image);
        }

        // Re-applied on every privacy change, so picking SECRET disables the everyone-comments
        // button and leaving SECRET enables it again.
        m_commentButtonsFlowLayout.setButtonIndexEnabled(0, m_privacySetting != Constants.PrivacyType.SECRET);
    }

    /**
     * Fills the two address lines from the saved event's address. It splits at the first comma
     * when formatted_address has one, and otherwise joins the separate parts. With no event or no
     * address, both lines are cleared.
     */
    private void updateAddressTextUsingEventText() {
        if (m_event == null
                || m_event.address == null) {
            // Bad
            m_addressLineOne.setText("");
            m_addressLineTwo.setText("");
            return;
        }

        // Try to split event text by first comma (for line one) and rest for second (can contain commas)
        int firstCommaIndex = !TextUtils.isEmpty(m_event.address.formatted_address) ? m_event.address.formatted_address.indexOf(',') : -1;
        // Everything before the first comma goes on line one and the rest, trimmed, on line two.
        // For example, "A, B, C" gives line one "A" and line two "B, C".
        if (firstCommaIndex >= 0) {
            m_addressLineOne.setText(m_event.address.formatted_address.substring(0, firstCommaIndex));
            String lineTwo = m_event.address.formatted_address.substring(firstCommaIndex + 1);
            if (!TextUtils.isEmpty(lineTwo)) {
                lineTwo = lineTwo.trim();
            }
            m_addressLineTwo.setText(lineTwo);
        } else {
            // Build out address from pieces
            m_addressLineOne.setText(String.format("%s%s",
                    !TextUtils.isEmpty(m_event.address.street_number) ? m_event.address.street_number : "",
                    !TextUtils.isEmpty(m_event.address.street_address) ? m_event.address.street_address : ""));
            // Empty parts become empty strings, so a missing piece leaves extra spaces between the
            // remaining ones.
            m_addressLineTwo.setText(String.format("%s %s %s %s",
                    !TextUtils.isEmpty(m_event.address.locality) ? m_event.address.locality : "",
                    !TextUtils.isEmpty(m_event.address.administrative_area_level_1) ? m_event.address.administrative_area_level_1 : "",
                    !TextUtils.isEmpty(m_event.address.postal_code) ? m_event.address.postal_code : "",
                    !TextUtils.isEmpty(m_event.address.country) ? m_event.address.country : ""));
        }
    }

    /**
     * Edit mode uses the saved event's address, even after a new location is picked. Create mode
     * reverse-geocodes m_eventDetails.location asynchronously. In both modes the W3W line is
     * refreshed from the details location whenever one exists.
     */
    private void updateAddressText() {
        if (m_event != null) {
            this.updateAddressTextUsingEventText();
        } else if (m_eventDetails.location != null) {
            LocationUtil.getAddressStringFromCoordinates(this.getContext(), m_eventDetails.location.latitude, m_eventDetails.location.longitude, new SimpleCallback() {
                @Override
                public void onComplete(boolean success, Object resultObject) {
                    // The view updates are skipped when isDetached() reports true. Any result that
                    // is not a String is treated as an empty address.
                    if (isDetached()) {
                        return;
                    }

                    String addressString = resultObject instanceof String ? (String) resultObject : "";

                    if (TextUtils.isEmpty(addressString)) {
                        // With no address, line one shows the coordinates to four decimals in US
                        // format, and line two is left unchanged. For example, 51.50735, -0.12776
                        // becomes "51.5074,-0.1278".
                        m_addressLineOne.setText(String.format(Locale.US, "%.4f,%.4f", m_eventDetails.location.latitude, m_eventDetails.location.longitude));
                        return;
                    }

                    int firstCommaIndex = addressString.indexOf(',');
                    if (firstCommaIndex >= 0) {
                        m_addressLineOne.setText(addressString.substring(0, firstCommaIndex));
                        // A trailing comma yields an empty line two instead of a substring call
                        // past the end.
                        String lineTwo = firstCommaIndex + 1 < addressString.length() ? addressString.substring(firstCommaIndex + 1) : "";
                        if (!TextUtils.isEmpty(lineTwo)) {
                            lineTwo = lineTwo.trim();
                        }
                        m_addressLineTwo.setText(lineTwo);
                    } else {
                        m_addressLineOne.setText(addressString);
                    }
                }
            });
        }

        if (m_eventDetails.location != null) {
            this.updateW3WAddress(m_eventDetails.location.latitude, m_eventDetails.location.longitude);
        }
    }

    /**
     * Asks W3WUtil for the words for these coordinates and shows them after "///". A failed lookup
     * hides the text but keeps its space, because it uses INVISIBLE rather than GONE.
     */
    private void updateW3WAddress(final double latitude,
                                  final double longitude) {
        W3WUtil.sharedInstance()
                .what3WordsForCoordinates(latitude, longitude, new W3WUtil.W3WResultCallback<ConvertTo3WA>() {
                    @Override
                    public void onComplete(final ConvertTo3WA result, final String error) {
                        if (isDetached()) {
                            return;
                        }

                        if (result.isSuccessful()) {
                            m_w3wText.setVisibility(View.VISIBLE);
                            m_w3wText.setText(String.format(Locale.US, "///%s", result.getWords()));
                        } else {
                            m_w3wText.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    /**
     * Sets the toggle label to on. Without animation the cover is hidden at once; with animation
     * only the fade-out animation is started on the cover.
     */
    private void showAddress(final boolean animated) {
        m_showAddressOnOffTextView.setText(getString(R.string.event_edit_on));
        if (!animated) {
            m_addressCoverView.setVisibility(View.INVISIBLE);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_anim);
            m_addressCoverView.startAnimation(animation);
        }
    }

    /**
     * The cover is made visible and fully opaque first, so the optional fade-in starts from a
     * shown view.
     */
    private void hideAddress(final boolean animated) {
        m_showAddressOnOffTextView.setText(getString(R.string.event_edit_off));
        m_addressCoverView.setVisibility(View.VISIBLE);
        m_addressCoverView.setAlpha(1);
        if (!animated) {
            m_addressCoverView.setAlpha(1);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_anim);
            m_addressCoverView.startAnimation(animation);
        }
    }

    private void updateInviteesField() {
        // Redraws the avatar row from the working set. It runs after the initial load and after
        // each onInviteesSelected.
        m_inviteesHorizontalListView.setInvitees(getContext(), m_eventDetails.invitees);
    }

    /**
     * True only for a passed-in event with status 0. Create mode is never quick-start.
     */
    private boolean isQuickStartEvent() {
        return m_event != null && m_event.status == 0;
    }

    /**
     * Stores the new privacy, clears m_password and refreshes the buttons, event cover and map.
     * The map redraws only when the new value differs from m_currentMapPrivacy.
     */
    private void updatePrivacySetting(Constants.PrivacyType privacySetting) {
        // Save off privacy setting & reset password
        m_privacySetting = privacySetting;
        m_password = null;

        // Update UI
        updatePrivacyUI();
        updateEventCoverForPrivacySetting();

        // Refresh map
        updateMapForLocation();
    }

    /**
     * Rejects a missing title or location with a toast, but fills in missing dates rather than
     * failing. Because it changes m_eventDetails, it has to run before the values are sent.
     */
    private boolean validateEvent() {
        if (m_eventDetails.title == null || m_eventDetails.title.length() == 0) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                ToastUtil.show(activity, R.string.event_edit_error_no_title);
            }
            return false;
        }

        if (m_eventDetails.startDate == null) {
            // With no start date, both start and end become today with hour, minute and
            // millisecond set to zero.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            m_eventDetails.startDate = cal.getTime();
            m_eventDetails.endDate = cal.getTime();
        }

        if (m_eventDetails.endDate == null) {
            // A cleared end date becomes a copy of the start. For example, a start of 18:00 with
            // no end is sent as 18:00 to 18:00.
            m_eventDetails.endDate = new Date(m_eventDetails.startDate.getTime());
        }

        if (m_eventDetails.location == null) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                ToastUtil.show(activity, R.string.event_edit_error_no_location);
            }
            return false;
        }

        return true;
    }

    /**
     * Returns true at the first difference between the working details and the original m_event.
     * Create mode always counts as changed.
     */
    private boolean eventChanged() {
        if (m_event == null) {
            return true;
        }

        // saveEvent has just copied the name field into title, so this compares what the user
        // typed with the decoded saved name.
        if (m_eventDetails.title == null
                || !m_eventDetails.title.equals(m_event.decodedName())) {
            return true;
        }

        // Switching between a polygon geofence and a radius geofence is a change on its own,
        // before any coordinates are compared.
        boolean eventChanged = m_eventDetails.complexGeofence != (m_event.geofence != null && m_event.geofence.isPolygonGeofence());
        if (eventChanged) return true;

        if (m_eventDetails.complexGeofence) {
            // Polygons are compared element by element with equals. A different count or any
            // differing value counts as a change.
            List<Double> coordsList = m_event.geofence.getCoordsList();
            List<Double> polygonCoords = m_eventDetails.polygonCoords;

            if (coordsList == null) return true;
            if (coordsList.size() != polygonCoords.size()) return true;
            for (int ii = 0 ; ii < coordsList.size(); ii++) {
                if (!coordsList.get(ii).equals(polygonCoords.get(ii))) {
                    return true;
                }
            }
        } else {
            // For a radius geofence, any change in latitude, longitude or radius counts as a
            // change.
            if (m_eventDetails.location.latitude != m_event.latitude ||
                    m_eventDetails.location.longitude != m_event.longitude ||
                    m_eventDetails.location.radius != m_event.gps_range) {
                // Location changed
                return true;
            }
        }

        // A cleared end date compares as the start date
        final Date endDate = m_eventDetails.endDate != null ? m_eventDetails.endDate : m_eventDetails.startDate;
        // The flag checks invert the saved 1/0 values. With isPrivate true and a saved isPrivate
        // of 1, the check is true == false, so no change; with a saved 0 it is true == true, a
        // change.
        if (m_eventDetails.startDate.getTime() != m_event.date_start.getTime() ||
                endDate.getTime() != m_event.date_end.getTime() ||
                m_eventDetails.isPrivate == (m_event.isPrivate == 0) ||
                m_eventDetails.isVisible == (m_event.visible == 0)) {
            return true;
        }

        if (m_newCoverPhoto != null) {
            // User changed cover photo
            return true;
        }

        // Set by onInviteesSelected even when the same people are chosen again.
        if (m_inviteesChanged) return true;

        return false;
    }

    /**
     * Sends the working details to RestAPI.saveEvent. m_creatingEvent blocks repeated Done taps;
     * it is cleared on each early return here, and otherwise later by EventSavedCallback's
     * completion or failure.
     */
    private void saveEvent() {
        if (m_creatingEvent) return;

        m_creatingEvent = true;

        // Sync UI changes to m_eventDetails
        m_eventDetails.title = m_eventNameEditText.getText().toString();

        // Leave if event hasn't changed
        if (!eventChanged()) {
            // With nothing changed, the screen is left as if Back were pressed, without validating
            // or calling the server.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }

            m_creatingEvent = false;
            return;
        }

        // Validation comes after the change check, so an unchanged event never shows a
        // missing-title or missing-location toast.
        if (!validateEvent()) {
            m_creatingEvent = false;
            return;
        }

        hideKeyboard();
        showFullscreenLoadingView();

        // Save the event
        m_eventSavedCallback = registerRetrofitCallback(m_eventSavedCallback, new EventSavedCallback(getActivity()));
        // An empty id creates a new event. Polygon geofences send the type "polygon" with their
        // coordinates, and radius geofences send an empty type. Invitees go through
        // getInviteesList.
        RestAPI.saveEvent(m_eventDetails.title, m_event != null ? m_event.id : "", m_eventDetails.location.latitude, m_eventDetails.location.longitude,
                m_eventDetails.location.radius, m_eventDetails.startDate, m_eventDetails.endDate, 5, m_eventDetails.password,
                m_eventDetails.isPrivate ? 1 : 0, m_eventDetails.isVisible ? 1 : 0, getInviteesList(), m_eventDetails.complexGeofence ? "polygon" : "", m_eventDetails.polygonCoords, m_eventSavedCallback);
    }

    private void showFullscreenLoadingView() {
        // Any existing overlay is removed first, so m_loadingView never loses track of one still
        // on screen.
        if (m_loadingView != null) {
            hideFullscreenLoadingView();
        }

        final PPStylishTopBarActivity topBarActivity = getStylishTopBarActivity();
        if (topBarActivity != null) {
            // No overlay is shown when the host is not a stylish top bar activity, and
            // hideFullscreenLoadingView then has nothing to remove.
            m_loadingView = FullscreenLoadingProgressView.showLoadingLayoutInLayout(topBarActivity, topBarActivity.getBaseView());
        }
    }

    private void hideFullscreenLoadingView() {
        if (m_loadingView != null) {
            // Detaches the overlay from its parent and forgets it. A second call does nothing
            // because m_loadingView is then null.
            final ViewParent parentView = m_loadingView.getParent();
            if (parentView instanceof ViewGroup)
                ((ViewGroup) parentView).removeView(m_loadingView);
            m_loadingView = null;
        }
    }

    //
    // Map Helpers
    //

    private void updateMapForLocation() {
        // Prefers the current location, then the saved one, else null. For example, a null current
        // location with a saved one shows the saved location; with both null, the device-location
        // path below runs.
        final Responses.Location location = m_eventDetails.location != null ? m_eventDetails.location : (m_eventDetails.savedLocation != null ? m_eventDetails.savedLocation : null);

        // When nothing has been drawn yet, this always counts as a change. A null location never
        // counts as a change by itself.
        final boolean changedLocation = m_currentMapLocation == null || (location != null && !location.equals(m_currentMapLocation));
        final boolean changedPrivacy = m_privacySetting != m_currentMapPrivacy;

        // These values are captured now because the posted runnables run later, after the fields
        // may have changed.
        final Constants.PrivacyType privacyType = m_privacySetting;
        final boolean polygonGeofence = m_eventDetails.complexGeofence;
        final List<Double> polygonCoords = m_eventDetails.polygonCoords;

        final SimpleCallback mapInitializedCallback = new SimpleCallback() {
            @Override
            public void onComplete(boolean success, Object resultObject) {
                // On success, waits 500 ms, then animates the map cover out and removes it from
                // the container. m_mapCoverView then becomes null, which updatePrivacyUI and this
                // callback both check.
                if (!success) {
                    return;
                }

                ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isDetached() && m_mapCoverView != null) {
                            m_mapCoverView.setCoverViewListener(new MapLoadingCoverView.CoverViewListener() {
                                @Override
                                public void onCoverAnimatedOut() {
                                    if (isDetached() ||
                                            m_mapCoverView == null) {
                                        return;
                                    }
                                    m_mapContainerLayout.removeView(m_mapCoverView);
                                    m_mapCoverView = null;
                                }
                            });
                            m_mapCoverView.performMapAnimation();
                        }
                    }
                }, 500);
            }
        };

        // Nothing changed: the map already shows this location and privacy
        if (location != null && !changedLocation && !changedPrivacy) {
            return;
        }

        // No location: fall back to the device's last known location
        if (location == null) {
            // Posted to the map container, so the lookup runs on a later main-thread pass rather
            // than inside the caller.
            m_mapContainerLayout.post(new Runnable() {
                @Override
                public void run() {
                    // If retrieval fails, nothing is drawn and the location stays null, so
                    // validateEvent will later refuse to save.
                    getLastLocation(new GetLocationCallback() {
                        @Override
                        public void onLocationRetrieved(final Location location) {
                            // The device location is drawn with the default 0.2-mile radius. It
                            // becomes the event's location only if the user has not chosen one in
                            // the meantime.
                            m_currentMapLocation = new Responses.Location();
                            m_currentMapLocation.latitude = location.getLatitude();
                            m_currentMapLocation.longitude = location.getLongitude();
                            m_currentMapLocation.radius = DEFAULT_MAP_DISPLAY_RADIUS_MILES;

                            if (m_eventDetails.location == null) {
                                m_eventDetails.location = m_currentMapLocation;
                            }

                            // Always update address text
                            updateAddressText();

                            // They have location, set map up on fragment
                            final SupportMapFragment mapFragment = (SupportMapFragment) EventEditFragment.this.getChildFragmentManager().findFragmentById(R.id.event_edit_map_fragment);
                            if (polygonGeofence) {
                                StaticMapUtil.setupMapWithPolygonCoords(EventEditFragment.this, mapFragment, polygonCoords, privacyType, mapInitializedCallback);
                            } else {
                                StaticMapUtil.setupMapWithLatLng(EventEditFragment.this, mapFragment, new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_MAP_DISPLAY_RADIUS_MILES, privacyType, R.drawable.edit_event_map_pin, mapInitializedCallback);
                            }
                        }

                        @Override
                        public void onLocationRetrieveFailed() {
                            // Silently fail
                        }
                    });
                }
            });
            return;
        }

        // The drawn state is recorded before drawing, so an identical repeat call returns early
        // above.
        m_currentMapLocation = location;
        m_currentMapPrivacy = privacyType;

        m_mapContainerLayout.post(new Runnable() {
            @Override
            public void run() {
                final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.event_edit_map_fragment);
                if (polygonGeofence) {
                    StaticMapUtil.setupMapWithPolygonCoords(EventEditFragment.this, mapFragment, polygonCoords, privacyType, mapInitializedCallback);
                } else {
                    // Radius geofences use the location's own radius, while polygons use only the
                    // coordinates list.
                    StaticMapUtil.setupMapWithLatLng(EventEditFragment.this, mapFragment, new LatLng(location.latitude, location.longitude), location.radius, privacyType, R.drawable.edit_event_map_pin, mapInitializedCallback);
                }
            }
        });
    }

    //
    // Listeners
    //

    @OnCheckedChanged(R.id.show_location_toggle)
    public void showLocationCheckChanged(final CheckBox sender) {
        // The toggle only shows or covers the address lines. Nothing about it is stored in
        // m_eventDetails or sent on save.
        if (sender.isChecked()) {
            // Showing location
            showAddress(true);
        } else {
            hideAddress(true);
        }
    }

    @OnClick(R.id.set_location_button)
    public void setLocationButtonTapped(final View sender) {
        // Taps are ignored while a picker is already open. onClosedSelectingLocation clears the
        // field so the next tap can open one.
        if (m_setLocationFragment != null) {
            return;
        }

        // Passes the current location, or nulls, along with the seek bar value, the privacy
        // derived from the flags and any polygon, so the picker opens with the current choice.
        m_setLocationFragment = SelectLocationFragment.newInstance(m_eventDetails.location != null ? m_eventDetails.location.latitude : null,
                m_eventDetails.location != null ? m_eventDetails.location.longitude : null,
                m_eventDetails.location != null ? m_eventDetails.location.radius : null,
                m_eventDetails.radiusSeekBarValue, Event.getPrivacyTypeFromVisibilityFlags(m_eventDetails.isVisible ? 1 : 0, m_eventDetails.isPrivate ? 1 : 0), m_eventDetails.complexGeofence, m_eventDetails.polygonCoords);
        m_setLocationFragment.setListener(EventEditFragment.this);

        getPPActivity().pushNewFragment(m_setLocationFragment);
    }

    @OnClick(R.id.map_cover_view)
    public void onMapClicked(final View sender) {
        // A tap on the map cover behaves exactly like the set-location button.
        setLocationButtonTapped(sender);
    }

    /**
     * Replaces the location and geofence in the working details and redraws the map and address.
     * It then pops the picker with Back and restores this screen's top bar.
     */
    @Override
    public void onDoneSelectingLocation(Responses.Location location, String locationText, int radiusSeekValue, boolean complexGeofence, List<Double> polygonCoords) {
        m_eventDetails.location = location;
        m_eventDetails.locationText = locationText;
        m_eventDetails.radiusSeekBarValue = radiusSeekValue;
        m_eventDetails.complexGeofence = complexGeofence;
        m_eventDetails.polygonCoords = polygonCoords;

        // Update the map
        updateMapForLocation();

        // Update address text
        updateAddressText();

        // Dismiss fragment/re-configure top bar
        getPPActivity().onBackPressed();
        configureTopBar();
    }

    @Override
    public void onClosedSelectingLocation() {
        configureTopBar();

        // Lets setLocationButtonTapped open a new picker.
        m_setLocationFragment = null;
    }

    @OnClick(R.id.start_time_button)
    public void startTimeButtonTapped(final View sender) {
        // Hide kepad if up
        hideKeyboard();

        // Pick a date first if none set
        if (m_eventDetails.startDate == null) {
            // With no start date, the date picker opens instead. Once it sets a date, the time can
            // be picked on the next tap.
            startDateButtonTapped(sender);
            return;
        }

        // Any non-empty button text, including the "--" placeholder, counts as an existing time
        // for the picker.
        boolean showingExistingTime = m_startTimeButton.getText() != null && !TextUtils.isEmpty(m_startTimeButton.getText().toString());
        DateAndTimeUtil.showTimePicker(getActivity(), m_eventDetails.startDate, showingExistingTime, new DateAndTimeUtil.OnTimePickedListener() {
            @Override
            public void onTimePicked(Date pickedTime) {
                if (pickedTime != null)
                    onNewDatePicked(pickedTime, m_startTimeButton);
            }
        });
    }

    /**
     * Starts from the current start date. A non-null pick goes through onNewDatePicked, which may
     * clear the end date.
     */
    @OnClick(R.id.start_date_button)
    public void startDateButtonTapped(final View sender) {
        // Hide kepad if up
        hideKeyboard();

        // Show DatePickerDialog
        DateAndTimeUtil.showDatePicker(getActivity(), m_eventDetails.startDate, null, null, true, new DateAndTimeUtil.OnDatePickedListener() {
            @Override
            public void onDatePicked(Date pickedDate) {
                if (pickedDate != null)
                    onNewDatePicked(pickedDate, m_startDateButton);
            }
        });
    }

    @OnClick(R.id.end_time_button)
    public void endTimeButtonTapped(final View sender) {
        // Hide kepad if up
        hideKeyboard();

        // Pick a date first if none set
        if (m_eventDetails.endDate == null) {
            endDateButtonTapped(sender);
            return;
        }

        boolean showingExistingTime = m_endTimeButton.getText() != null && !TextUtils.isEmpty(m_endTimeButton.getText().toString());
        DateAndTimeUtil.showTimePicker(getActivity(), m_eventDetails.endDate, showingExistingTime, new DateAndTimeUtil.OnTimePickedListener() {
            @Override
            public void onTimePicked(Date pickedTime) {
                if (pickedTime != null) {
                    onNewDatePicked(pickedTime, m_endTimeButton);
                }
            }
        });
    }

    @OnClick(R.id.end_date_button)
    public void endDateButtonTapped(final View sender) {
        // Hide kepad if up
        hideKeyboard();

        // Show DatePickerDialog
        DateAndTimeUtil.showDatePicker(getActivity(), m_eventDetails.endDate, null, null, false, new DateAndTimeUtil.OnDatePickedListener() {
            @Override
            public void onDatePicked(Date pickedDate) {
                // End dates at or before the start are refused with a toast. For example, a start
                // of 10:00 and a picked end of 10:00 gives compareTo 0 and is rejected.
                if (pickedDate != null && m_eventDetails.startDate != null && pickedDate.compareTo(m_eventDetails.startDate) <= 0) {
                    // Invalid end date, warn and return
                    ToastUtil.show(getActivity(), "Please select a date after Start Date");
                    return;
                }
                if (pickedDate != null)
                    onNewDatePicked(pickedDate, m_endDateButton);
            }
        });
    }

    /**
     * The sender decides which date is updated: the start buttons set startDate, and any other
     * sender sets endDate. For example, with an end of 15:00, a new start of 17:00 puts the end
     * before the start, so the end is cleared and shows "--".
     */
    private void onNewDatePicked(final Date newDate, final View sender) {
        // Update start/end dates if necessary based on sender
        if (sender == m_startDateButton || sender == m_startTimeButton) {
            if (newDate != null) {
                // Update start date
                m_eventDetails.startDate = newDate;

                // If end < start, clear end date
                if (m_eventDetails.endDate != null && m_eventDetails.endDate.compareTo(m_eventDetails.startDate) < 0) {
                    m_eventDetails.endDate = null;
                }
            }
        } else {
            if (newDate != null) {
                m_eventDetails.endDate = newDate;
            }
        }

        // Refreshes all four buttons, including an end date that was just cleared.
        updateDateFields();
    }

    @Override
    public void onButtonSelected(final ButtonsFlowLayout buttonsFlowLayout, final int selectedIndex, final ButtonLayoutItem buttonItem) {
        hideKeyboard();

        // Only the privacy row is handled. A selection in the comments row changes no state here.
        if (buttonsFlowLayout == m_privacyButtonsFlowLayout) {
            Constants.PrivacyType privacyType;
            switch(buttonItem.buttonIndex) {
                case PRIVACY_BUTTON_SECRET_INDEX:
                    privacyType = Constants.PrivacyType.SECRET;
                    // Each button sets both flags: secret is not visible and private, private is
                    // visible and private, and public is visible and not private.
                    m_eventDetails.isVisible = false;m_eventDetails.isPrivate = true;
                    break;
                case PRIVACY_BUTTON_PRIVATE_INDEX:
                    privacyType = Constants.PrivacyType.PRIVATE;
                    m_eventDetails.isVisible = true;m_eventDetails.isPrivate = true;
                    break;
                case PRIVACY_BUTTON_PUBLIC_INDEX:
                    privacyType = Constants.PrivacyType.PUBLIC;
                    m_eventDetails.isVisible = true;m_eventDetails.isPrivate = false;
                    break;
                default:
                    // An unknown index is logged and falls back to SECRET without changing the
                    // flags.
                    Log.e(TAG, "ERROR: Invalid privacy index selected: " + selectedIndex);
                    privacyType = Constants.PrivacyType.SECRET;
            }
            updatePrivacySetting(privacyType);
        }
    }

    @OnClick(R.id.delete_button)
    public void onDeleteEventClicked(final View view) {
        promptToDeleteEvent();
    }

    private void promptToDeleteEvent() {
        // Asks for confirmation first. Only the negative button deletes; the neutral one just
        // closes the dialog.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, "ERROR: PromptToDeleteEvent called but no parent activity");
            return;
        }

        AlertDialog.Builder confirmDeleteBuilder = new AlertDialog.Builder(activity);
        confirmDeleteBuilder.setMessage(R.string.event_edit_delete_title);
        confirmDeleteBuilder.setNegativeButton(R.string.event_edit_delete_delete_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteCurrentEvent();
            }
        });
        confirmDeleteBuilder.setNeutralButton(R.string.event_edit_delete_cancel_action, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Do nothing
            }
        });
        confirmDeleteBuilder.show();
    }

    private void deleteCurrentEvent() {
        // Delete current event (shouldn't be called if no current event)
        if (m_event == null ||
                TextUtils.isEmpty(m_event.id)) {
            Log.e(TAG, "ERROR: deleteCurrentEvent called but event null or invalid");
            return;
        }

        // Registers a fresh callback, passes the fragment's root view to it to be disabled while
        // the request runs, and shows the overlay. DeleteEventCallback restores the top bar and
        // removes the overlay.
        m_deleteEventCallback = registerRetrofitCallback(m_deleteEventCallback, new DeleteEventCallback(getActivity()));
        m_deleteEventCallback.recursiveDisableViewsWhileActive((ViewGroup) getView(), true);
        showFullscreenLoadingView();
        RestAPI.deleteEvent(m_event.id, m_deleteEventCallback);
    }

    @OnClick(R.id.add_invitees_button)
    public void addInviteesTapped(final View sender) {
        // The host picks invitees and reports back through onInviteesSelected. The event id is
        // empty in create mode.
        if (m_listener != null) {
            m_listener.onSelectInviteesTapped(m_eventDetails.invitees, m_event != null ? m_event.id : "");
        }
    }

    /**
     * Called by the host with the new list. Repeated people collapse in the HashSet, and
     * m_invitees now shares this same set. The change flag makes eventChanged report a change.
     */
    public void onInviteesSelected(final List<Person> invitees) {
        m_eventDetails.invitees = new HashSet<>(invitees);

        m_invitees = m_eventDetails.invitees;
        m_inviteesChanged = true;

        updateInviteesField();
    }

    private List<Responses.Person> getInviteesList() {
        List<Responses.Person> inviteesList = new ArrayList<>();

        // Each invitee is sent with its userId and the fixed values type 1 and permissions 3. The
        // order follows the set's iteration.
        for (Person person : m_eventDetails.invitees) {
            Responses.Person invitee = new Responses.Person();
            invitee.id = person.userId;
            invitee.type = 1;
            invitee.permissions = 3;
            inviteesList.add(invitee);
        }

        return inviteesList;
    }

    @OnClick(R.id.upload_cover_button)
    public void eventCoverButtonPressed(final View sender) {
        // Let the listener pick the cover photo
        if (m_listener != null) {
            // The host returns the chosen photo through onEventCoverPhotoSelected.
            m_listener.setEventCoverPhotoTapped();
        }
    }

    // Called by parent activity when a new event cover image is selected by the user
    public void onEventCoverPhotoSelected(final LocalPhoto localPhoto) {
        // Show our new selection immediately
        m_eventCoverImageView.setEnabled(true);
        // Enabling the image lets it receive touches. A non-null m_newCoverPhoto makes
        // eventChanged true and makes EventSavedCallback upload a cover.
        m_newCoverPhoto = localPhoto;

        // Decoded at the container's current size, so the container needs to have been laid out.
        Bitmap bitmap = ImageUtil.decodeScaledBitmap(localPhoto.photoUri, m_eventCoverContainerLayout.getWidth(), m_eventCoverContainerLayout.getHeight(), true);
        m_eventCoverImageView.setImageBitmap(bitmap);

        animateOutEventCoverCoverView();
    }

    private void animateOutEventCoverCoverView() {
        // Skipped when the cover is already hidden or is animating out, so Picasso's load and a
        // picked photo never start the animation twice.
        if (m_eventCoverCoverView.getVisibility() == View.VISIBLE && !m_eventCoverCoverView.isAnimatingOut()) {
            m_eventCoverCoverView.setCoverViewListener(new MapLoadingCoverView.CoverViewListener() {
                @Override
                public void onCoverAnimatedOut() {
                    m_eventCoverCoverView.setVisibility(View.GONE);
                }
            });
            m_eventCoverCoverView.performMapAnimation();
        }
    }

    @Override
    public void onTouchImageTouchesStarted() {
        // While the cover image is being touched, the scroll view stops intercepting, so pans and
        // zooms reach the image. Interception is allowed again when the touches stop.
        m_scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onTouchImageTouchesStopped() {
        m_scrollView.requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // If user scrolled, clear focus and hide keyboard
        if (m_eventNameEditText.isFocused()) {
            // Scrolling while the name field has focus hides the keyboard and drops focus, so this
            // runs once per focus.
            hideKeyboard();
            m_eventNameEditText.clearFocus();
        }
    }

    @Override
    public boolean handleDonePressed() {
        // While the location picker is open, Done goes to the picker instead of saving.
        if (m_setLocationFragment != null) {
            return m_setLocationFragment.handleDonePressed();
        }

        saveEvent();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_edit;
    }

    /**
     * Callbacks to the host for picking a cover, picking invitees, and the results of save and
     * delete. newEvent in onEventSaved is true in create mode.
     */
    public interface Listener {

        void setEventCoverPhotoTapped();

        void onEventSaved(final Event savedEvent,
                          final boolean newEvent);

        void onEventDeleted();

        void onSelectInviteesTapped(final Set<Person> existingInvitees,
                                    final String eventId);

    }

    /**
     * Mutable working copy of what the screen edits, written directly by this fragment. A null
     * endDate means there is no end date, and polygonCoords applies only when complexGeofence is
     * true.
     */
    public static class EventDetails {
        // If event being edited, id will be non null
        String savedId;

        String title;

        Date startDate;

        Date endDate;

        // Set if previously saved location (for comparison)
        Responses.Location savedLocation;

        // If being edited, this will usually be equal to savedLocation
        Responses.Location location;

        // If not enting lat/long and just name
        String locationText;

        // If using seek bar, need to save seekbar progress
        // so that the dialog retains the UI's progress
        int radiusSeekBarValue;

        boolean isPrivate;

        boolean isVisible;

        boolean complexGeofence;

        List<Double> polygonCoords;

        String password;

        Set<Integer> selectedCategories;

        Set<Person> invitees;
    }

    protected class EventSavedCallback extends RetrofitCallback<Responses.SaveEvent> {

        public EventSavedCallback(Context context) {
            super(context);
        }

        /**
         * Finishes at once unless a new cover needs uploading. Otherwise it uploads a bitmap of
         * the cover view and then re-fetches the event, so listeners get fresh data. A failure at
         * either step still finishes, using the event from the save response.
         */
        @Override
        protected void success(final Responses.SaveEvent saveEventResponse) {
            // Upload cover photo if necessary
            if (m_newCoverPhoto == null || (m_event == null && (saveEventResponse.event == null))) {
                eventSaveComplete(saveEventResponse.event);
                return;
            }

            // The uploaded image comes from ImageUtil.imageWithView on the cover view, not from
            // the picked file. A null or zero-sized bitmap skips the upload.
            final Bitmap bitmap = ImageUtil.imageWithView(m_eventCoverImageView);
            if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                Log.e(TAG, "ERROR: Failed to get upload bitmap for event cover image");
                eventSaveComplete(saveEventResponse.event);
                return;
            }

            RestAPI.uploadNewCoverPhotoForEvent(getContext(), saveEventResponse.event, bitmap, new retrofit.Callback<Responses.BaseResponse>() {
                @Override
                public void success(Responses.BaseResponse baseResponse, Response response) {
                    // Fetch event again to make sure we have correct data
                    RestAPI.getPublicEvent(saveEventResponse.event.id, null, null, new retrofit.Callback<Responses.GetSingleEvent>() {
                        @Override
                        public void success(Responses.GetSingleEvent getSingleEvent, Response response) {
                            eventSaveComplete(getSingleEvent.event);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            eventSaveComplete(saveEventResponse.event);
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(TAG, "ERROR: Failed to upload event cover photo");

                    eventSaveComplete(saveEventResponse.event);
                }
            });
        }

        /**
         * Clears m_creatingEvent, restores the top bar and removes the overlay. It then posts
         * EventCreatedEvent in create mode or EventChangedEvent in edit mode, and passes newEvent
         * = (m_event == null) to the Listener.
         */
        private void eventSaveComplete(final Event savedEvent) {
            m_creatingEvent = false;
            if (!isDetached()) {
                PPStylishTopBarActivity activity = getStylishTopBarActivity();
                if (activity != null) {
                    activity.enableTopBar();
                }
                hideFullscreenLoadingView();
            }

            if (m_event == null) {
                BusProvider.get().post(new EventCreatedEvent(savedEvent));
            } else {
                BusProvider.get().post(new EventChangedEvent(savedEvent));
            }

            if (m_listener != null) {
                m_listener.onEventSaved(savedEvent, m_event == null);
            }
        }

        /**
         * Clears m_creatingEvent so Done can retry. An HTTP 500 instead shows a toast and finishes
         * the host activity.
         */
        @Override
        protected void failure() {
            m_creatingEvent = false;

            if (isDetached()) return;

            hideFullscreenLoadingView();
            PPStylishTopBarActivity activity = getStylishTopBarActivity();
            if (activity != null) {
                activity.enableTopBar();
            }
            Log.e(TAG, "Fail response from create/update event callback");
            if (m_error != null &&
                    m_error.getResponse() != null &&
                    m_error.getResponse().getStatus() == 500) {
                ToastUtil.show(getActivity(), "There was a problem retrieving your updated event, find it in My Events on the Home Page");
                getActivity().finish();
            }
            // Otherwise just allow user to retry operation
        }
    }

    /**
     * Restores the top bar and removes the overlay. Then, when there is both a listener and an
     * event, it notifies the listener, checks out of the event if it is the current check-in, and
     * posts EventDeletedEvent with the id.
     */
    private class DeleteEventCallback extends RetrofitCallback<Responses.BaseResponse> {

        public DeleteEventCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.BaseResponse deleteEventResponse) {
            if (isDetached()) return;

            PPStylishTopBarActivity activity = getStylishTopBarActivity();
            if (activity != null) {
                activity.enableTopBar();
            }

            hideFullscreenLoadingView();

            if (m_listener != null && m_event != null) {
                // The id is read before the listener is called, so the check-out match and
                // EventDeletedEvent use it.
                final String eventId = m_event.id;
                m_listener.onEventDeleted();

                // If deleting our checked in event, check out blindly
                Event checkedInEvent = UserData.getCheckinEvent();
                if (checkedInEvent != null && checkedInEvent.id.equals(eventId)) {
                    BusProvider.get().post(new EventCheckOutEvent(checkedInEvent));
                }

                // Post deleted event
                BusProvider.get().post(new EventDeletedEvent(eventId));
            }
        }

        @Override
        protected void failure() {
            if (isDetached()) return;

            PPStylishTopBarActivity activity = getStylishTopBarActivity();
            if (activity != null) {
                activity.enableTopBar();
            }

            hideFullscreenLoadingView();
        }
    }
}
