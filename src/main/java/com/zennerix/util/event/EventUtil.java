/*
 * A lazily created single instance opens the camera screen and, while registered on the Otto bus,
 * passes each saved photo or video to the upload manager, either into the user's story or into the
 * upload queue. Most members are static helpers that choose map colors, pins and check-in bar
 * state for an event. They decide from whether the user is checked in to it, its privacy type, the
 * auto check-in setting, its mute state, and whether the user's location lies inside its geofence
 * while the event is running. shouldEnableCheckIn feeds both the detail-map colors and
 * getCheckInBarStateForEvent, and the bar falls back to countdown or distance text from the
 * display-string helpers. retrieveApplicableEventState asks the server for events that apply at a
 * location, drops muted ones, and turns what remains into a label state passed to a callback.
 * launchZenneRixCamera registers on the bus and cleanUp must undo it.
 */
package com.zennerix.util.event;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.SphericalUtil;
import com.zennerix.Constants;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.camera.CameraActivity;
import com.zennerix.busevents.photo_events.ImageSavedEvent;
import com.zennerix.busevents.photo_events.VideoSavedEvent;
import com.zennerix.model.ApplicableEventState;
import com.zennerix.model.CheckInBarState;
import com.zennerix.model.TimelineContributor;
import com.zennerix.model.event.BaseEvent;
import com.zennerix.model.event.Event;
import com.zennerix.model.geofence.Geofence;
import com.zennerix.model.upload.UploadQueueItem;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.common.MathUtil;
import com.zennerix.util.upload.UploadManager;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.Callback;

/**
 * Both instance state and static helpers live here: only the bus handlers and the camera launch
 * need the shared instance, while every color, text and state helper is static.
 */
public class EventUtil {
    private static final String TAG = EventUtil.class.getSimpleName();

    /**
     * Stays null until the first sharedInstance call and holds the one instance from then on.
     */
    private static EventUtil s_eventUtil = null;

    /**
     * Builds the instance on first use and returns that same object afterwards, so every caller
     * shares one m_busRegistered flag and one bus subscription.
     */
    public static EventUtil sharedInstance( ) {
        if ( s_eventUtil == null ) {
            s_eventUtil = new EventUtil();
        }

        return s_eventUtil;
    }

    /**
     * Private, so sharedInstance is the only way to obtain an instance.
     */
    private EventUtil( ) {

    }

    /**
     * Set by launchZenneRixCamera and cleared by cleanUp, so repeated camera launches register
     * this object on the bus only once and cleanUp only unregisters what was registered.
     */
    private boolean m_busRegistered;

    /**
     * Unit sizes used to split a countdown: 60 seconds a minute, 3600 an hour, 86400 a day.
     */
    private static final long SECONDS_IN_A_MINUTE = 60;
    private static final long SECONDS_IN_AN_HOUR = SECONDS_IN_A_MINUTE * 60L;
    private static final long SECONDS_IN_A_DAY = SECONDS_IN_AN_HOUR * 24L;

    /**
     * Registration comes before the activity starts so that ImageSavedEvent and VideoSavedEvent
     * posted from the camera reach onImageSaved and onVideoSaved; the caller's story flag is
     * passed on as the "my_story_mode" extra.
     */
    public void launchZenneRixCamera( final Activity activity, final boolean myStoryMode ) {
        if ( !m_busRegistered ) {
            BusProvider.get().register( this );
            m_busRegistered = true;
        }

        // launch the camera activity
        try {
            Intent intent = new Intent( activity, CameraActivity.class );
            intent.putExtra( "my_story_mode", myStoryMode );
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing CameraActivity in the task be brought
            // forward, finishing activities above it, instead of a second copy being stacked.
            intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
            activity.startActivity( intent );
        }
        catch ( ActivityNotFoundException e ) {
            // A failed launch is only logged; the bus registration made above stays in place until
            // cleanUp.
            Log.e( TAG, "Exception starting activity: " + e.getLocalizedMessage() );
        }
    }

    /**
     * Calling this when not registered does nothing, so it can be called more than once.
     */
    public void cleanUp( ) {
        if ( m_busRegistered ) {
            BusProvider.get().unregister( this );
            m_busRegistered = false;
        }
    }

/////////////////////////////////////////////////////////////////////////////
// helper methods
/////////////////////////////////////////////////////////////////////////////

    public static int getEventFillColorResource( final Context context, final Event event ) {
        // Returns a color resource id, not a resolved color: the checked-in fill when the stored
        // check-in event has the same id, otherwise the fill for the event's privacy type.
        int colorResource = 0;
        Event our_checkin = UserData.getCheckinEvent();

        if ( our_checkin != null
                && our_checkin.id.equals( event.id ) ) {
            colorResource = R.color.HOME_MAP_GEOFENCE_CHECKED_IN_fill_color;
        }
        else {
            colorResource = getFillColorForPrivacyType( context, event.getPrivacyType() );
        }

        return colorResource;
    }

    public static int getDrawerEventBackColorResource( final Event event ) {
        // PUBLIC and any other privacy value share the public drawer background.
        switch( event.getPrivacyType() ) {
            case PRIVATE:
                return R.drawable.drawer_event_private_background;
            case SECRET:
                return R.drawable.drawer_event_secret_background;
            case PUBLIC:
            default:
                return R.drawable.drawer_event_public_background;
        }
    }

    /**
     * The context parameter is not read; an unlisted privacy value falls through to the public
     * fill.
     */
    public static int getFillColorForPrivacyType( final Context context, final Constants.PrivacyType privacyType ) {
        int colorResource = 0;
        switch( privacyType ) {
            case PRIVATE:
                colorResource = R.color.HOME_MAP_GEOFENCE_PRIVATE_fill_color;
                break;
            case SECRET:
                colorResource = R.color.HOME_MAP_GEOFENCE_HIDDEN_fill_color;
                break;
            case PUBLIC:
            default:
                colorResource = R.color.HOME_MAP_GEOFENCE_PUBLIC_fill_color;
                break;
        }

        return colorResource;
    }

    public static int getEventFillColor( final Context context, final Event event ) {
        // Turns the resource id from getEventFillColorResource into an actual ARGB color.
        return context.getResources().getColor( getEventFillColorResource( context, event ) );
    }

    public static int getEventDetailsMapFillColor( final Context context, final Event event, final LatLng user_location ) {
        // Fill variant of getEventDetailMapColorResource, resolved to an ARGB color.
        return context.getResources().getColor( getEventDetailMapColorResource( context, event, user_location, false ) );
    }
    public static int getEventDetailsMapStrokeColor( final Context context, final Event event, final LatLng user_location ) {
        // Stroke variant of getEventDetailMapColorResource, resolved to an ARGB color.
        return context.getResources().getColor( getEventDetailMapColorResource( context, event, user_location, true ) );
    }

    /**
     * Chooses a geofence fill or stroke resource for the event details map. When the auto check-in
     * setting covers this event (All; MineAndFriends for a followed or own event; Mine for an own
     * event), the event is highlighted whenever shouldEnableCheckIn holds. Otherwise it is
     * highlighted only on a real check-in. A highlighted event uses the muted colors if the user
     * has muted it and the checked-in colors if not. Any other event gets its privacy stroke or
     * fill.
     */
    public static int getEventDetailMapColorResource( final Context context, final Event event, final LatLng user_location, final boolean is_stroke_color ) {
        int colorResource = 0;

        // The stored auto check-in value is a string and is converted to the enum before being
        // compared below.
        Constants.AutoCheckInSettingType autoCheckInSettingType = Constants.autoCheckInSettingTypeFromString( context, UserData.getAutoCheckInValue() );
        Event our_checkin = UserData.getCheckinEvent();

        // True when checked in already, or when the event is running and the user's location is
        // inside its geofence.
        boolean shouldEnableCheckInButton = EventUtil.shouldEnableCheckIn( event, our_checkin, user_location );
        boolean isCheckedIn = ( our_checkin != null && our_checkin.id.equals( event.id ) );
        // creator_id is dereferenced, so it must not be null here.
        boolean isMyEvent = ( event.creator_id.equals( UserData.getLocalUserId() ) );
        boolean isFollowedEvent = event.account_is_followed;
        boolean isMutedEvent = MutedEventsUtil.getSharedInstance( context ).isEventMuted( event.id );

        // Example: setting All, unmuted event that is running, with the user standing inside it
        // but never manually checked in, gives the checked-in colors.
        if ( autoCheckInSettingType == Constants.AutoCheckInSettingType.AutoCheckInSettingTypeAll ) {
            if ( shouldEnableCheckInButton ) {
                colorResource = isMutedEvent
                                ? ( ( is_stroke_color ) ? R.color.HOME_MAP_GEOFENCE_MUTED_stroke_color : R.color.HOME_MAP_GEOFENCE_MUTED_fill_color )
                                : ( is_stroke_color ) ? R.color.HOME_MAP_GEOFENCE_CHECKED_IN_stroke_color : R.color.HOME_MAP_GEOFENCE_CHECKED_IN_fill_color;
            }
            else {
                // shouldEnableCheckIn false implies not checked in, so getEventFillColorResource
                // yields the plain privacy fill here.
                colorResource = ( is_stroke_color ) ? getStrokeColorResourceForPrivacyType( event.getPrivacyType() ) : getEventFillColorResource( context, event );
            }
        }
        else if ( autoCheckInSettingType == Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMineAndFriends &&
                ( isFollowedEvent || isMyEvent ) ) {
            if ( shouldEnableCheckInButton ) {
                colorResource = isMutedEvent
                                ? ( ( is_stroke_color ) ? R.color.HOME_MAP_GEOFENCE_MUTED_stroke_color : R.color.HOME_MAP_GEOFENCE_MUTED_fill_color )
                                : ( is_stroke_color ) ? R.color.HOME_MAP_GEOFENCE_CHECKED_IN_stroke_color : R.color.HOME_MAP_GEOFENCE_CHECKED_IN_fill_color;
            }
            else {
                colorResource = ( is_stroke_color ) ? getStrokeColorResourceForPrivacyType( event.getPrivacyType() ) : getEventFillColorResource( context, event );
            }
        }
        else if ( autoCheckInSettingType == Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMine &&
                isMyEvent ) {
            if ( shouldEnableCheckInButton ) {
                colorResource = isMutedEvent
                                ? ( ( is_stroke_color ) ? R.color.HOME_MAP_GEOFENCE_MUTED_stroke_color : R.color.HOME_MAP_GEOFENCE_MUTED_fill_color )
                                : ( is_stroke_color ) ? R.color.HOME_MAP_GEOFENCE_CHECKED_IN_stroke_color : R.color.HOME_MAP_GEOFENCE_CHECKED_IN_fill_color;
            }
            else {
                colorResource = ( is_stroke_color ) ? getStrokeColorResourceForPrivacyType( event.getPrivacyType() ) : getEventFillColorResource( context, event );
            }
        }
        else {
            // Reached for unknown settings and for events the setting does not cover, e.g. setting
            // Mine on another creator's event; then only a real check-in highlights it.
            if ( isCheckedIn ) {
                colorResource = isMutedEvent
                                ? ( ( is_stroke_color ) ? R.color.HOME_MAP_GEOFENCE_MUTED_stroke_color : R.color.HOME_MAP_GEOFENCE_MUTED_fill_color )
                                : ( is_stroke_color ) ? R.color.HOME_MAP_GEOFENCE_CHECKED_IN_stroke_color : R.color.HOME_MAP_GEOFENCE_CHECKED_IN_fill_color;
            }
            else {
                colorResource = ( is_stroke_color ) ? getStrokeColorResourceForPrivacyType( event.getPrivacyType() ) : getEventFillColorResource( context, event );
            }
        }

        return colorResource;
    }

    public static int getEventStrokeColor( final Context context, final Event event ) {
        // Unlike getEventFillColorResource, this returns a resolved color, not a resource id, for
        // both the checked-in and the privacy case.
        int colorResource = 0;
        Event our_checkin = UserData.getCheckinEvent();

        if ( our_checkin != null
                && our_checkin.id.equals( event.id ) ) {
            colorResource = context.getResources().getColor( R.color.HOME_MAP_GEOFENCE_CHECKED_IN_stroke_color );
        }
        else {
            colorResource = getStrokeColorForPrivacyType( context, event.getPrivacyType() );
        }

        return colorResource;
    }

    /**
     * Resolves the privacy stroke color through the context; unlisted values use the public
     * stroke.
     */
    public static int getStrokeColorForPrivacyType( final Context context, final Constants.PrivacyType privacyType ) {
        int colorResource = 0;
        switch( privacyType ) {
            case PRIVATE:
                colorResource = context.getResources().getColor( R.color.HOME_MAP_GEOFENCE_PRIVATE_stroke_color );
                break;
            case SECRET:
                colorResource = context.getResources().getColor( R.color.HOME_MAP_GEOFENCE_HIDDEN_stroke_color );
                break;
            case PUBLIC:
            default:
                colorResource = context.getResources().getColor( R.color.HOME_MAP_GEOFENCE_PUBLIC_stroke_color );
                break;
        }

        return colorResource;
    }

    /**
     * Resource-id counterpart of getStrokeColorForPrivacyType, used by
     * getEventDetailMapColorResource, which has no color resolution of its own.
     */
    public static int getStrokeColorResourceForPrivacyType( final Constants.PrivacyType privacyType ) {
        int colorResource = 0;
        switch( privacyType ) {
            case PRIVATE:
                colorResource = R.color.HOME_MAP_GEOFENCE_PRIVATE_stroke_color;
                break;
            case SECRET:
                colorResource = R.color.HOME_MAP_GEOFENCE_HIDDEN_stroke_color;
                break;
            case PUBLIC:
            default:
                colorResource = R.color.HOME_MAP_GEOFENCE_PUBLIC_stroke_color;
                break;
        }

        return colorResource;
    }

    /**
     * Despite the variable name, this returns a resolved color from ContextCompat.getColor, not a
     * resource id.
     */
    public static int getStrongColorResourceForPrivacyType( final Context context, final Constants.PrivacyType privacyType ) {
        int colorResource = 0;
        switch( privacyType ) {
            case PRIVATE:
                colorResource = ContextCompat.getColor( context, R.color.HOME_MAP_GEOFENCE_PRIVATE_strong_color );
                break;
            case SECRET:
                colorResource = ContextCompat.getColor( context, R.color.HOME_MAP_GEOFENCE_HIDDEN_strong_color );
                break;
            case PUBLIC:
            default:
                colorResource = ContextCompat.getColor( context, R.color.HOME_MAP_GEOFENCE_PUBLIC_strong_color );
                break;
        }

        return colorResource;
    }

    /**
     * Every path assigns pin_pp, whether or not the user is checked in and whatever the privacy
     * type, so the switch has no effect on the result.
     */
    public static int getEventMapPointerResource( final Event event ) {
        int resId = 0;
        Event our_checkin = UserData.getCheckinEvent();
        if ( our_checkin != null
                && our_checkin.id.equals( event.id ) ) {

            resId = R.drawable.pin_pp;
        } else {
            // every privacy type currently uses the same pin
            switch ( event.getPrivacyType() ) {
                default:
                case PUBLIC:
                    break;
                case PRIVATE:
                    break;
                case SECRET:
                    break;
            }

            resId = R.drawable.pin_pp;
        }

        return resId;
    }

    /**
     * Takes an id and a privacy type rather than an Event, so callers can pick a marker without a
     * full event: green when that id is the stored check-in, else blue, orange or red by privacy.
     */
    public static int getEventPinResource( final String eventId, final Constants.PrivacyType privacyType ) {
        int colorResource = 0;
        Event our_checkin = UserData.getCheckinEvent();

        // A null eventId compares unequal, so it falls through to the privacy markers.
        if ( our_checkin != null
                && our_checkin.id.equals( eventId ) ) {

            colorResource = R.drawable.green_marker_pp;
        }
        else {
            switch ( privacyType ) {
                default:
                case PUBLIC:
                    colorResource = R.drawable.blue_marker_pp;
                    break;
                case PRIVATE:
                    colorResource = R.drawable.orange_marker_pp;
                    break;
                case SECRET:
                    colorResource = R.drawable.red_marker_pp;
                    break;
            }
        }

        return colorResource;
    }

    /**
     * Polygon geofences use a point-in-polygon test on their coordinate list. With no geofence or
     * a non-polygon one, the test is a circle around event.getLatLng(): gps_range is in miles and
     * is converted to meters before comparing. A point exactly on the circle counts as inside.
     */
    public static boolean isLocationInGeofence( final Event event, final LatLng location ) {
        boolean isInGeofence = false;

        Geofence geofence = event.geofence;
        if ( geofence != null && geofence.isPolygonGeofence() ) {
            isInGeofence = MathUtil.isPointInsidePolygon( geofence.getCoordsList(), location );
        } else {
            // distance in miles, need to convert it to meters
            isInGeofence = SphericalUtil.computeDistanceBetween( location, event.getLatLng() ) <= FormattingUtil.milesToMeters( event.gps_range );
        }

        return isInGeofence;
    }

    /**
     * A check-in on this event enables the button regardless of time or place. Otherwise the
     * current time must lie strictly between date_start and date_end and a non-null location must
     * be inside the geofence. Example: location null and not checked in returns false.
     */
    public static boolean shouldEnableCheckIn( final Event event, final Event our_checkin, final LatLng location ) {
        boolean isCheckedIn = ( our_checkin != null && our_checkin.id.equals( event.id ) );

        Date now = new Date();
        // Date.after and Date.before are strict, so the exact start or end instant does not count
        // as between.
        boolean isBetweenDates = now.after( event.date_start ) && now.before( event.date_end );

        boolean isInGeofence = false;
        if ( location != null ) {
            isInGeofence = isLocationInGeofence( event, location );
        }

        return ( isCheckedIn || ( isBetweenDates && isInGeofence ) );
    }

    public static int getColorForCheckInBarButton( final Context context, final Event event ) {
        // Resolves getColorResourceForCheckInBarButton's resource id to an ARGB color.
        return context.getResources().getColor( getColorResourceForCheckInBarButton( event ) );
    }

    /**
     * Accepts any BaseEvent, since only getPrivacyType is read; unlisted values use the public bar
     * color.
     */
    public static int getColorResourceForCheckInBarButton( final BaseEvent event ) {
        int colorResource = 0;
        switch( event.getPrivacyType() ) {
            case PRIVATE:
                colorResource = R.color.event_checkin_bar_private;
                break;
            case SECRET:
                colorResource = R.color.event_checkin_bar_secret;
                break;
            case PUBLIC:
            default:
                colorResource = R.color.event_checkin_bar_public;
                break;
        }

        return colorResource;
    }

    /**
     * Splits the seconds into days, hours and minutes, dropping any of those that are zero, and
     * always ends with a two-digit seconds part. Example: 90061 gives 1 day with 3661 left, then 1
     * hour with 61 left, then 1 minute with 1 left: "{ Event starts in 1d 1h 1m 01s }". Zero or
     * negative input yields "{ Event starts in 00s }".
     */
    public static String getDisplayStringForSecondsUntilEvent( final long secondsUntilEvent ) {
        String timeUntilString = "";
        long seconds_left = secondsUntilEvent;

        // subtract out days, and form string of days
        long seconds_in_days = seconds_left / SECONDS_IN_A_DAY;
        String days_string = "";
        if ( seconds_in_days > 0 ) {
            seconds_left -= ( SECONDS_IN_A_DAY * seconds_in_days );

            // this is the output for days
            days_string = " " + seconds_in_days + "d";
        }

        // subtract out hours, and form string of hours
        long seconds_in_hours = seconds_left / SECONDS_IN_AN_HOUR;
        String hours_string = "";
        if ( seconds_in_hours > 0 ) {
            seconds_left -= ( SECONDS_IN_AN_HOUR * seconds_in_hours );

            // this is the output for hours
            hours_string = " " + seconds_in_hours + "h";
        }

        // subtract out minutes, and form string of minutes
        long seconds_in_minutes = seconds_left / SECONDS_IN_A_MINUTE;
        String minutes_string = "";
        if ( seconds_in_minutes > 0 ) {
            seconds_left -= ( SECONDS_IN_A_MINUTE * seconds_in_minutes );

            // this is the output for minutes
            minutes_string = " " + seconds_in_minutes + "m";
        }

        // the remainder of seconds left is exactly how many seconds remain... form that string
        String seconds_string = "";
        // A zero or negative remainder is printed as "00s" rather than a signed value.
        if ( seconds_left > 0 ) {
            seconds_string = " " + String.format( Locale.US, "%02d", seconds_left ) + "s";
        }
        else {
            seconds_string = " " + String.format( Locale.US, "%02d", 0 ) + "s";
        }

        String components = days_string + hours_string + minutes_string;

        timeUntilString = "{ Event starts in" + components + seconds_string + " }";

        return timeUntilString;
    }

    /**
     * Returns an empty string for a null event. Distance is measured to the latitude/longitude
     * center and compared with the gps_range circle, even for polygon geofences. Beyond the
     * circle, up to one mile shows the map hint; farther distances are truncated to whole miles
     * and digit-grouped, e.g. 1234.7 miles gives "{ You are 1,234+ miles from the Event }" in a
     * locale that groups with commas.
     */
    public static String getDisplayStringForDistanceToEvent( final Event event, final LatLng locationCoords ) {
        String ret = "";

        if ( event == null ) {
            return ret;
        }

        double distanceToEvent = SphericalUtil.computeDistanceBetween( locationCoords, new LatLng( event.latitude, event.longitude ) );

        // Only a distance strictly less than the radius counts as inside; exactly on the edge
        // falls to the distance text.
        if ( distanceToEvent - FormattingUtil.milesToMeters( event.gps_range ) < 0.0f ) {
            ret = "{ You are inside of the Event area }";
        }
        else {
            double distanceMiles = distanceToEvent * Constants.METERS_TO_MILES;

            // within one mile, point the user to the map instead of a distance
            if ( distanceMiles <= 1.0 ) {
                ret = "{ Please view the map for directions }";
            }
            else {
                // The cast drops the fraction, which is why the text says "+ miles".
                long distanceMilesInt = (long) distanceMiles;
                DecimalFormat formatter = new DecimalFormat( "#,###,###" );
                String distanceMilesIntFormatted = formatter.format( distanceMilesInt );

                // otherwise user is outside geofence
                ret = "{ You are " + distanceMilesIntFormatted + "+ miles from the Event }";
            }
        }

        return ret;
    }

    /**
     * Finds the contributor by accountId in the selection array and returns the drawable for its
     * slot, one through six. Null slots are skipped. The result is 0 when the array is null, when
     * there is no match, or when the match sits at index 6 or later.
     */
    public static int getSelectionDrawableForEventContributor( final TimelineContributor contributor, final TimelineContributor[] selectedContributorsArray ) {
        int resource = 0;

        if ( selectedContributorsArray == null ) {
            return resource;
        }

        for ( int i=0; i<selectedContributorsArray.length; i++ ) {
            if ( selectedContributorsArray[i] == null ) {
                continue;
            }

            if ( selectedContributorsArray[i].accountId.equals(contributor.accountId ) ) {
                if ( i == 0 ) {
                    return R.drawable.timeline_contributor_selected_one;
                }
                else if ( i == 1 ) {
                    return R.drawable.timeline_contributor_selected_two;
                }
                else if ( i == 2 ) {
                    return R.drawable.timeline_contributor_selected_three;
                }
                else if ( i == 3 ) {
                    return R.drawable.timeline_contributor_selected_four;
                }
                else if ( i == 4 ) {
                    return R.drawable.timeline_contributor_selected_five;
                }
                else if ( i == 5 ) {
                    return R.drawable.timeline_contributor_selected_six;
                }
            }
        }

        return resource;
    }

    /**
     * Builds the check-in bar in a fixed order of cases. With no location the bar is disabled and
     * blank. When check-in is not possible, the bar is disabled and shows ended, countdown or
     * distance text. When the auto setting covers the event, the bar shows the auto or muted
     * state. Otherwise it is a manual check-in or check-out button.
     */
    public static CheckInBarState getCheckInBarStateForEvent( final Context context,
                                                        final Event event,
                                                        final Event our_checkin,
                                                        final Constants.AutoCheckInSettingType autoCheckInSettingType,
                                                        final LatLng user_location,
                                                        final boolean isFriendsEvent,
                                                        final boolean isMyEvent ) {
        CheckInBarState checkInBarAdapterData = new CheckInBarState();

        // Without a location nothing about eligibility can be decided, so this returns before
        // shouldEnableCheckIn is called.
        if ( user_location == null ) {
            // default states
            checkInBarAdapterData.barEnabled = false;
            checkInBarAdapterData.animateBar = false;
            checkInBarAdapterData.checkInBarUnderLayoutVisibility = View.GONE;
            checkInBarAdapterData.barColor = R.color.event_checkin_bar_disabled;
            checkInBarAdapterData.textColor = R.color.event_checkin_bar_text_color;
            checkInBarAdapterData.text = "";
            checkInBarAdapterData.eligibleButMuted = false;

            return checkInBarAdapterData;
        }

        boolean shouldEnableCheckInButton = EventUtil.shouldEnableCheckIn( event, our_checkin, user_location );
        boolean isCheckedIn = ( our_checkin != null && our_checkin.id.equals( event.id ) );

        boolean isMutedEvent = MutedEventsUtil.getSharedInstance( context ).isEventMuted( event.id );

        // if checkin is enabled
        checkInBarAdapterData.barEnabled = shouldEnableCheckInButton;
        if ( !shouldEnableCheckInButton ) {
            checkInBarAdapterData.animateBar = false;
            checkInBarAdapterData.checkInBarUnderLayoutVisibility = View.GONE;
            checkInBarAdapterData.barColor = R.color.event_checkin_bar_disabled;
            checkInBarAdapterData.textColor = R.color.event_checkin_bar_text_color;

            // When check-in is not possible the text is chosen in order: ended, not yet started
            // (countdown), or running but outside the area (distance).
            if ( event.isEnded() ) {
                checkInBarAdapterData.text = context.getString( R.string.event_text_ended );
            }
            else if ( !event.isStarted() ) {
                // Milliseconds until start divided by 1000, truncated toward zero, feed the
                // countdown formatter.
                long secondsUntilEvent = ( event.date_start.getTime() - ( new Date() ).getTime() ) / 1000;
                checkInBarAdapterData.text = EventUtil.getDisplayStringForSecondsUntilEvent( secondsUntilEvent );
            }
            else {
                checkInBarAdapterData.text = EventUtil.getDisplayStringForDistanceToEvent( event, user_location );
            }
        }
        else if ( autoCheckInSettingType == Constants.AutoCheckInSettingType.AutoCheckInSettingTypeAll ) {
            // Auto branch: a muted event gets the disabled color and muted text, an unmuted one
            // the checked-in look; the bar is clickable only in the muted case, via
            // eligibleButMuted.
            checkInBarAdapterData.barColor = ( !isMutedEvent ) ? R.color.event_checkin_bar_checked_in : R.color.event_checkin_bar_disabled;
            checkInBarAdapterData.animateBar = false;
            checkInBarAdapterData.checkInBarUnderLayoutVisibility = View.GONE;

            checkInBarAdapterData.textColor = ( !isMutedEvent ) ? R.color.dark_text : R.color.event_checkin_bar_text_color;

            // set text to "AutoCheckedIn" or "Muted"
            checkInBarAdapterData.text = ( isMutedEvent )
                    ? context.getString( R.string.event_check_in_text_auto_muted )
                    : context.getString( R.string.event_check_in_text_auto_checked_in );

            checkInBarAdapterData.eligibleButMuted = isMutedEvent;

            // we should only allow clicking if "eligible but muted"
            checkInBarAdapterData.barEnabled = checkInBarAdapterData.eligibleButMuted;
        }
        else if ( autoCheckInSettingType == Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMineAndFriends &&
                ( isFriendsEvent || isMyEvent ) ) {

            checkInBarAdapterData.barColor = ( !isMutedEvent ) ? R.color.event_checkin_bar_checked_in : R.color.event_checkin_bar_disabled;
            checkInBarAdapterData.animateBar = false;
            checkInBarAdapterData.checkInBarUnderLayoutVisibility = View.GONE;

            // if "muted", use text_color for the text
            checkInBarAdapterData.textColor = ( !isMutedEvent ) ? R.color.dark_text : R.color.event_checkin_bar_text_color;

            // set text to "AutoCheckedIn" or "Muted"
            checkInBarAdapterData.text = ( isMutedEvent )
                    ? context.getString( R.string.event_check_in_text_auto_muted )
                    : context.getString( R.string.event_check_in_text_auto_checked_in );

            checkInBarAdapterData.eligibleButMuted = isMutedEvent;

            // we should only allow clicking if "eligible but muted"
            checkInBarAdapterData.barEnabled = checkInBarAdapterData.eligibleButMuted;
        }
        else if ( autoCheckInSettingType == Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMine &&
                isMyEvent ) {
            checkInBarAdapterData.barColor = ( !isMutedEvent ) ? R.color.event_checkin_bar_checked_in : R.color.event_checkin_bar_disabled;
            checkInBarAdapterData.animateBar = false;
            checkInBarAdapterData.checkInBarUnderLayoutVisibility = View.GONE;

            checkInBarAdapterData.textColor = ( !isMutedEvent ) ? R.color.dark_text : R.color.event_checkin_bar_text_color;

            // set text to "AutoCheckedIn" or "Muted"
            checkInBarAdapterData.text = ( isMutedEvent )
                    ? context.getString( R.string.event_check_in_text_auto_muted )
                    : context.getString( R.string.event_check_in_text_auto_checked_in );

            checkInBarAdapterData.eligibleButMuted = isMutedEvent;

            // we should only allow clicking if "eligible but muted"
            checkInBarAdapterData.barEnabled = checkInBarAdapterData.eligibleButMuted;
        }
        else {
            // Manual branch: checked in shows a check-out button with the checked-in color. Not
            // checked in shows the privacy color, check-in text, the under-layout visible and the
            // animation on.
            checkInBarAdapterData.barColor = ( !isCheckedIn
                                                ? EventUtil.getColorResourceForCheckInBarButton( event )
                                                : R.color.event_checkin_bar_checked_in );

            if ( isCheckedIn ) {
                checkInBarAdapterData.textColor = R.color.dark_text;
                checkInBarAdapterData.text = context.getString( R.string.event_text_check_out );
                checkInBarAdapterData.checkInBarUnderLayoutVisibility = View.GONE;
                checkInBarAdapterData.animateBar = false;
            }
            else {
                checkInBarAdapterData.textColor = R.color.dark_text;
                checkInBarAdapterData.text = context.getString( R.string.event_text_check_in );
                checkInBarAdapterData.checkInBarUnderLayoutVisibility = View.VISIBLE;
                checkInBarAdapterData.animateBar = true;
            }
        }

        return checkInBarAdapterData;
    }

    /**
     * Parses a JSON array of strings with Gson; eventIdsStringFromList produces the matching JSON
     * text.
     */
    public static ArrayList< String > eventIdsFromString( final String eventIdsString ) {
        return (ArrayList< String >) GsonUtil.fromJson( eventIdsString, new TypeToken< ArrayList< String > >(){}.getType() );
    }

    public static String eventIdsStringFromList( final List< String > eventIdsList ) {
        // Serializes the list with Gson so eventIdsFromString can read it back.
        return GsonUtil.toJson( eventIdsList );
    }

    /**
     * Asynchronous: the server is asked for events that apply at this location at the current
     * time. The outcome reaches cb.success with a built ApplicableEventState and a null response,
     * or cb.failure with null.
     */
    public static void retrieveApplicableEventState( final Context context, final LatLng locationCoords, final Constants.AutoCheckInSettingType autoCheckInSettingType, final Set< String > mutedEventIds, final Callback< ApplicableEventState > cb ) {
        RestAPI.getEventIdsForApplicableEvents( locationCoords, new Date(), new RetrofitCallback< Responses.GetAutoCheckedInEventIds >( ZenneRixApp.getAppContext() ) {
            @Override
            public void success( Responses.GetAutoCheckedInEventIds eventIdsContainer ) {
                // tally how many events are *eligible*
                int count = 0;
                int mutedCount = 0;
                // A local reference to the stored check-in; setting it to null below affects only
                // this callback.
                Event our_checkin = UserData.getCheckinEvent();

                ArrayList< Responses.GetAutoCheckedInEventIds.AutoIdEvent > events = null;
                if ( eventIdsContainer != null && eventIdsContainer.events != null ) {
                    // The list is copied so that removing muted entries leaves
                    // eventIdsContainer.events untouched; that unfiltered list is what
                    // autoEventIds receives later.
                    events = new ArrayList<>( eventIdsContainer.events );
                }

                if ( events != null ) {
                    for ( int i=0; i<events.size(); i++ ) {
                        Responses.GetAutoCheckedInEventIds.AutoIdEvent event = events.get( i );

                        // if you have this event muted, remove it from the array of eventIds
                        if ( mutedEventIds != null && mutedEventIds.contains( event.id ) ) {
                            // a muted event doesn't count as "checked in"
                            if ( our_checkin != null && our_checkin.id.equals( event.id ) ) {
                                our_checkin = null;
                            }

                            // Removing at i shifts the next element into slot i, so i is stepped
                            // back to examine it on the following pass.
                            events.remove( i );
                            --i;
                            ++mutedCount;

                            continue;
                        }
                    }
                }

                // special handling for if "our_checkin" is muted, since we don't count muted events as being checked in to, but we
                // ... may have a manual event that we're officially checked into
                boolean our_checkin_is_muted = ( our_checkin != null && mutedEventIds != null && mutedEventIds.contains( our_checkin.id ) );

                if ( events != null ) {
                    count += events.size();
                }

                if ( our_checkin != null && !our_checkin_is_muted ) {
                    ++count;
                }

                ApplicableEventState applicableEventState = new ApplicableEventState();
                applicableEventState.autoEventIds = ( eventIdsContainer != null ) ? eventIdsContainer.events : null;

                // Example: two unmuted events and one muted give count 2 and eventCount 3; the
                // label is the setting's title and tapping opens the mutable-events dialog.
                if ( count >= 2 ) {
                    applicableEventState.showEventCount = true;
                    applicableEventState.eventCount = count + mutedCount;
                    applicableEventState.textColor = ContextCompat.getColor( context, R.color.event_checked_in );
                    applicableEventState.text = Constants.autoCheckInSettingTitleFromType( context, autoCheckInSettingType );
                    applicableEventState.eventNameClickAction = ApplicableEventState.EventNameClickAction.EventNameClickActionMutableEventsDialog;
                    applicableEventState.displayedEventId = "";
                }
                else if ( count == 1 ) {
                    // Example: one unmuted event and one muted event give eventCount 2, and the
                    // count is shown because a muted event exists.
                    applicableEventState.showEventCount = (mutedCount >= 1);
                    applicableEventState.eventCount = count + mutedCount;
                    applicableEventState.textColor = ContextCompat.getColor( context, R.color.event_checked_in );

                    // set to be either the one that we're manually checked into, or the only one that we're auto checked into
                    if ( our_checkin != null && !our_checkin_is_muted ) {
                        applicableEventState.text = our_checkin.decodedName();
                        applicableEventState.displayedEventId = our_checkin.id;
                    }
                    else {
                        Responses.GetAutoCheckedInEventIds.AutoIdEvent event = ( events != null && events.size() > 0 )
                                                                            ? events.get(0)
                                                                            : null;

                        applicableEventState.text = ( event != null ) ? event.decodedName() : "";
                        applicableEventState.displayedEventId = ( event != null ) ? event.id : "";
                    }

                    applicableEventState.eventNameClickAction = ApplicableEventState.EventNameClickAction.EventNameClickActionOpenEvent;
                }
                else {
                    // Nothing unmuted applies: eventCount is just the muted tally and is shown
                    // only from two upwards. The label follows the no-event upload setting,
                    // "secret" or anything else.
                    applicableEventState.showEventCount = (mutedCount >= 2);
                    applicableEventState.eventCount = mutedCount;
                    applicableEventState.displayedEventId = "";

                    if ( UserData.getNoEventUploadSetting().equals( "secret" ) ) {
                        // its a secret upload so show "secret"
                        applicableEventState.text = context.getString( R.string.camera_event_secret );
                        applicableEventState.eventNameClickAction = ApplicableEventState.EventNameClickAction.EventNameClickActionDoNothing;
                        applicableEventState.textColor = ContextCompat.getColor( context, R.color.white );
                    }
                    else {
                        // its a public upload so show "my gallery"
                        applicableEventState.text = context.getString( R.string.camera_event_my_gallery );
                        applicableEventState.eventNameClickAction = ApplicableEventState.EventNameClickAction.EventNameClickActionOpenGallery;
                        applicableEventState.textColor = ContextCompat.getColor( context, R.color.event_checked_in );
                    }
                }

                // The second argument of the retrofit Callback is the raw response, which is not
                // available here and is passed as null.
                cb.success( applicableEventState, null );
            }

            @Override
            public void failure( ) {
                // This failure override takes no error, so the caller also receives null.
                cb.failure( null );
            }
        });
    }

    /**
     * Runs only while this instance is registered on the bus. In story mode the audio flag decides
     * the path: an image with audio is added to the story as a video, with no geofilter data.
     * Outside story mode the image joins the upload queue with its location and creation time. The
     * queue listener's methods are empty, so success and failure are not acted on here.
     */
    @Subscribe
    public void onImageSaved( final ImageSavedEvent event ) {
        Log.i( TAG, "(UPLOAD_DEBUG) On Image Saved Called" );

        // The story flag comes from the saved event itself, not from the value passed to
        // launchZenneRixCamera.
        if ( event.isMyStoryMode() ) {
            // we need to see if there is audio to tell what type of story to save
            if ( event.hasMyStoryAudio() ) {
                UploadManager.sharedInstance(ZenneRixApp.getAppContext()).addTakenVideoToMyStory( event.getFilename(), event.getLocalSaveId(), null );
            }
            else {
                UploadManager.sharedInstance(ZenneRixApp.getAppContext()).addTakenImageToMyStory( event.getFilename(), event.getLocalSaveId() );
            }
        }
        else {
            UploadManager.sharedInstance(ZenneRixApp.getAppContext()).addImageUploadQueueItem( event.getFilename(),
                                                                                event.getLocation(),
                                                                                event.getCreated(),
                                                                                event.getLocalSaveId(),
                                                                                new UploadManager.UploadQueueItemInitializationListener() {
                @Override
                public void uploadQueueItemInitialized(UploadQueueItem queueItem) { }

                @Override
                public void uploadQueueItemInitializeFailed( UploadQueueItem queueItem, String message ) { }
            });
        }
    }

    /**
     * Story mode adds the video straight to the story; otherwise it joins the upload queue.
     * Geofilter embed data goes along on both paths, and the empty listener ignores the queue
     * outcome.
     */
    @Subscribe
    public void onVideoSaved( final VideoSavedEvent event ) {
        if ( event.isMyStoryMode() ) {
            UploadManager.sharedInstance(ZenneRixApp.getAppContext()).addTakenVideoToMyStory( event.getFilename(), event.getLocalSaveId(), event.getGeofilterEmbedData() );
        }
        else {
            UploadManager.sharedInstance(ZenneRixApp.getAppContext()).addVideoUploadQueueItem( event.getFilename(),
                                                                                event.getLocation(),
                                                                                event.getCreated(),
                                                                                event.getLocalSaveId(),
                                                                                event.getGeofilterEmbedData(),
                                                                                new UploadManager.UploadQueueItemInitializationListener() {
                @Override
                public void uploadQueueItemInitialized(UploadQueueItem queueItem) { }

                @Override
                public void uploadQueueItemInitializeFailed( UploadQueueItem queueItem, String message ) { }
            });
        }
    }
}
