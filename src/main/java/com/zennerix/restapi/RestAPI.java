/*
 * Turns app-level requests into calls on the REST service from NetworkManager, on a Google Maps
 * service, and on a separately built multipart upload service. Nearly every request carries the
 * same three header values: the cached User-Agent from getUserAgentString, the stored
 * authentication token from UserData, and the app token that appToken picks from the current
 * endpoint. Most methods fill a nested request body from ZenneRixService and pass the caller's
 * Retrofit 1 callback straight through, so results arrive asynchronously and nothing is returned.
 * The upload methods instead enqueue Retrofit 2 multipart calls through FileUploadService, read
 * the raw reply themselves and map every outcome back onto the Retrofit 1 callback.
 * uninviteFromEvent alone splits one call into many requests and joins them again with a shared
 * counter.
 */
package com.zennerix.restapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zennerix.NetworkManager;
import com.zennerix.ZenneRixApp;
import com.zennerix.UserData;
import com.zennerix.model.ChangePassword;
import com.zennerix.model.ForgotPassword;
import com.zennerix.model.common.Counter;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.model.event.invitees.InviteeGroup;
import com.zennerix.model.geofence.GeofenceSaveObject;
import com.zennerix.model.story.StoryMediaRecordSegment;
import com.zennerix.restapi.fileupload.ProgressRequestBody;
import com.zennerix.restapi.fileupload.ServiceGenerator;
import com.zennerix.util.FileUtil;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

/**
 * Helper class for calling REST methods
 */

public class RestAPI {

    /* Private Constants */
    private static final String TAG = "RestAPI";
    /**
     * Sent as the key argument of the nearby-places, autocomplete, place-details and
     * reverse-geocode requests below. The driving-directions request is not given it from this
     * class.
     */
    private static final String GOOGLE_MAPS_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    /* Private Variables */
    private static String s_userAgent;

    /**
     * Helper method to access the User-Agent String
     *
     * @return the cached User-Agent String
     */
    private static String getUserAgentString() {
        // Built lazily on the first request and then reused for the rest of the process. The
        // manufacturer, model and SDK level it is made from do not change while the app runs.
        if (s_userAgent == null) {
            // Format is an app name and version, then in parentheses the device manufacturer and
            // model separated by a space, a semicolon, and the SDK level after the AndroidOS
            // label.
            s_userAgent = "ZenneRix/1.71.7(" + Build.MANUFACTURER + " " + Build.MODEL + "; AndroidOS:" + Build.VERSION.SDK_INT + ")";
            Log.i(TAG, "User-Agent String initialized: " + s_userAgent);
        }

        return s_userAgent;
    }

    public static String serverAddress() {
        // Read from UserData on every call rather than cached here. A change of endpoint therefore
        // takes effect on the next request and also changes which token appToken returns.
        return UserData.getEndpoint();
    }

    public static String appToken() {
        String result = "YOUR_APP_TOKEN";
        // The default token is replaced only when the endpoint string contains the substring
        // claims anywhere, whether in the host or in the path. String.contains is case-sensitive,
        // so an endpoint spelling it Claims keeps the default token.
        result = serverAddress().contains("claims") ? "YOUR_CLAIMS_APP_TOKEN" : result;
        return result;
    }

    /**
     * login user with email and password
     */
    public static void login(String email, String password, Callback<Responses.Login> cb) {
        // Only the User-Agent and the app token go with the credentials. No stored authentication
        // token is sent, as with the other sign-in, registration and password-reset calls in this
        // class.
        NetworkManager.get().getZenneRixService().login(getUserAgentString(), appToken(), email, password, cb);
    }

    /** Delete account */
    public static void deleteAccount(Callback<Responses.BaseResponse> cb) {
        // The account to remove is identified only by the authentication token, read from UserData
        // at call time. The call therefore acts on whichever account is signed in when it runs.
        NetworkManager.get().getZenneRixService().deleteAccount(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    /**
     * Used to retrieve the account permissions from the DB for the given account type
     * @param accountType basic or pro
     * @param cb
     */
    public static void getAccountPermissions(String accountType, Callback<Responses.GetAccountPermissions> cb) {
        // TextUtils.isEmpty covers both null and an empty string, so either falls back to basic
        // and the server always receives a non-empty account type.
        if (TextUtils.isEmpty(accountType)) {
            accountType = "basic";
        }
        NetworkManager.get().getZenneRixService().getAccountPermissions(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), accountType, cb);
    }

    public static void logout(Callback<Responses.BaseResponse> cb) {
        // Sends only the current authentication token. Clearing any local session state is not
        // done here and is left to whatever the callback does.
        NetworkManager.get().getZenneRixService().logout(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    /**
     * Login a user using a Facebook ID, Email (on failure - pass no facebook ID)
     */
    public static void loginWithFacebook(String facebookId, String email, boolean forceLogin, Callback<Responses.Login> cb) {
        // forceLogin is sent as the literal string true or false rather than as a boolean value.
        // No authentication token is sent.
        NetworkManager.get().getZenneRixService().loginWithFacebook(getUserAgentString(), appToken(), facebookId, email, forceLogin ? "true" : "false", cb);
    }

    /**
     * Login a user using an Amazon ID, name, and email
     */
    public static void loginWithAmazon(String amazonId, String name, String email, Callback<Responses.Login> cb) {
        // Unlike register, the name and email are passed through without
        // PPTextUtils.encodeUTF8String.
        NetworkManager.get().getZenneRixService().loginWithAmazon(getUserAgentString(), appToken(), amazonId, name, email, cb);
    }

    /**
     * Request a password reset
     */
    public static void forgotPassword(ForgotPassword forgotPassword, Callback<Responses.BaseResponse> cb) {
        // The ForgotPassword model goes out whole as the request body, without an authentication
        // token.
        NetworkManager.get().getZenneRixService().forgotPassword(getUserAgentString(), appToken(), forgotPassword, cb);
    }

    /** Reset the password with a new one */
    public static void submitPassword(ChangePassword changePassword, Callback<Responses.BaseResponse> cb) {
        // Also sent without an authentication token. The ChangePassword model carries whatever
        // reset data the caller put on it.
        NetworkManager.get().getZenneRixService().submitPassword(getUserAgentString(), appToken(), changePassword, cb);
    }

    /**
     * Register a new user with email and password
     */
    public static void register(String email, String password, String username, String firstName, String lastName, String city, Callback<Responses.Register> cb) {
        // password is passed twice, filling both the password and its confirmation, so the two
        // always agree and any check that the user typed it the same way twice must happen before
        // this call. The four free-text fields go through PPTextUtils.encodeUTF8String, while
        // email and password are sent as given.
        NetworkManager.get().getZenneRixService().register(getUserAgentString(), appToken(), email, password, password, PPTextUtils.encodeUTF8String(username), PPTextUtils.encodeUTF8String(firstName), PPTextUtils.encodeUTF8String(lastName), PPTextUtils.encodeUTF8String(city), cb);
    }

    /**
     * register with first name, last name
     * auto-generate username with rule: _FirstNameLastNameInitial_
     * passwordConfirm should be the same
     */
    public static void registerWithFacebookId(String facebookId, String email, String firstName, String lastName, Callback<Responses.Register> cb) {
        // The account gets a random ten-character password from generateRandomPassword. It is not
        // returned to the caller, and both the password and confirmation fields receive it.
        String password = generateRandomPassword();
        StringBuilder sb = new StringBuilder();
        // Builds an underscore, the first name, the first character of the last name, and another
        // underscore. For firstName ab and lastName cd the result is _abc_. A null first name adds
        // nothing and a null or empty last name adds no initial, so with both null the username is
        // __.
        sb.append("_");
        sb.append(firstName != null ? firstName : "");
        // charAt(0) appends one char, so a last name starting with a character outside the basic
        // plane contributes only half of its surrogate pair.
        sb.append((lastName != null && lastName.length() > 0) ? lastName.charAt(0) : "");
        sb.append("_");
        String username = sb.toString();
        // The username is assembled from the raw names and only then encoded, alongside the
        // separately encoded first and last names. The email is sent unencoded.
        NetworkManager.get().getZenneRixService().registerWithFacebookId(getUserAgentString(), appToken(), facebookId, email, password, password, PPTextUtils.encodeUTF8String(username), PPTextUtils.encodeUTF8String(firstName), PPTextUtils.encodeUTF8String(lastName), cb);
    }

    /**
     * like registerWithFacebookId, but with Amazon details
     * register with first name, last name
     * auto-generate username with rule: _FirstNameLastNameInitial_
     * passwordConfirm should be the same
     */
    public static void registerWithAmazonId(String amazonId, String email, String firstName, String lastName, Callback<Responses.Register> cb) {
        // Same password and username rules as registerWithFacebookId; only the ID argument and the
        // service method differ. A change to the username rule in one of the two methods would
        // usually be wanted in the other.
        String password = generateRandomPassword();
        StringBuilder sb = new StringBuilder();
        sb.append("_");
        sb.append(firstName != null ? firstName : "");
        sb.append((lastName != null && lastName.length() > 0) ? lastName.charAt(0) : "");
        sb.append("_");
        String username = sb.toString();
        NetworkManager.get().getZenneRixService().registerWithAmazonId(getUserAgentString(), appToken(), amazonId, email, password, password, PPTextUtils.encodeUTF8String(username), PPTextUtils.encodeUTF8String(firstName), PPTextUtils.encodeUTF8String(lastName), cb);
    }

    public static void getAccount(Callback<Responses.GetAccount> cb) {
        // The account fetched is the one named by the authentication token header; no id is
        // passed.
        NetworkManager.get().getZenneRixService().getAccount(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    public static void getProfile(String accountId, Callback<Responses.GetProfile> cb) {
        // Unlike getAccount, the profile is chosen by accountId rather than by the token, which
        // here only authorizes the request.
        NetworkManager.get().getZenneRixService().getProfile(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), accountId, cb);
    }

    public static void getProfileEvents(String profileId, ProfileEventFilter filter, int hits, int offset, Callback<Responses.GetEvents> cb) {
        // filter must be non-null, since its enum name is sent directly, for example
        // contributed_to. hits and offset page the result, hits before offset in the argument
        // list.
        NetworkManager.get().getZenneRixService().getProfileEvents(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), profileId, filter.toString(), hits, offset, cb);
    }

    public static void updateAccount(String firstName, String lastName, String username, String homeCity, int privateAccount, Callback<Responses.BaseResponse> cb) {
        // The fields are wrapped in an Update object inside the body. All four text fields are
        // encoded, and privateAccount is sent as an int rather than as a boolean.
        ZenneRixService.UpdateAccountBody body = new ZenneRixService.UpdateAccountBody();
        body.Update = new ZenneRixService.UpdateAccountBody.Params();
        body.Update.first_name = PPTextUtils.encodeUTF8String(firstName);
        body.Update.last_name = PPTextUtils.encodeUTF8String(lastName);
        body.Update.username = PPTextUtils.encodeUTF8String(username);
        body.Update.city = PPTextUtils.encodeUTF8String(homeCity);
        body.Update.private_account = privateAccount;

        NetworkManager.get().getZenneRixService().updateAccount(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void updateAutoCheckInPreference(String autoCheckInValue, Callback<Responses.BaseResponse> cb) {
        // The preference is sent as a string inside a Prefs wrapper. Its allowed values are not
        // checked here, so any string the caller passes reaches the server.
        ZenneRixService.UpdateAutoCheckInBody body = new ZenneRixService.UpdateAutoCheckInBody();
        body.Prefs = new ZenneRixService.UpdateAutoCheckInBody.Params();
        body.Prefs.auto_check_in = autoCheckInValue;

        NetworkManager.get().getZenneRixService().updateAutoCheckInValue(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Change the password of the account
     */
    public static void changePassword(String oldPassword, String newPassword, Callback<Responses.BaseResponse> cb) {
        ZenneRixService.ChangePasswordBody body = new ZenneRixService.ChangePasswordBody();
        body.Data = new ZenneRixService.ChangePasswordBody.Params();
        body.Data.old_password = oldPassword;
        body.Data.new_password = newPassword;
        // The confirmation is filled from the same newPassword, so the two always match in the
        // request and any comparison with a separately typed confirmation has to be done by the
        // caller.
        body.Data.new_password_confirm = newPassword;
        NetworkManager.get().getZenneRixService().changePassword(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Change the account profile picture
     */
    public static void setAccountProfilePicture(String filePath, Callback<Responses.BaseResponse> cb) {
        if (filePath != null) {
            // The image is sent as image/jpg with the literal form value upload, through the older
            // TypedFile multipart type on the main service rather than through FileUploadService.
            // The MIME type is fixed regardless of the file's real format.
            NetworkManager.get().getZenneRixService().setProfilePic(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), "upload", new TypedFile("image/jpg", new File(filePath)), cb);
        }
    }

    /**
     * Get a list of events to assign to a photo
     */
    public static void getEventIdsForPhotoUpload(LatLng location, Date creationDate, int minEvents, Callback<Responses.GetAutoCheckedInEventIds> cb) {
        ZenneRixService.GetAutoCheckInEventIdsBody body = new ZenneRixService.GetAutoCheckInEventIdsBody();
        // location must be non-null. Its coordinates, the creation date in the shared time-zone
        // format, a fixed source value and minEvents make up the whole body.
        body.latitude = location.latitude;
        body.longitude = location.longitude;
        body.photo_created = FormattingUtil.formatDateWithTimezone(creationDate);
        // The same fixed source value is sent by getEventIdsForApplicableEvents and by the block
        // and unblock calls.
        body.source = "iphone_01";
        // minEvents passes through unchanged; getEventIdsForApplicableEvents sends the same
        // request with it fixed at 0.
        body.min_events = minEvents;
        NetworkManager.get().getZenneRixService().getAutoCheckInEventIds(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Get a list of events that are near the passed lat/long and date... these events may or may not be ones the user will have access to (private events)
     *
     * @param location
     * @param creationDate
     * @param cb
     */
    public static void getEventIdsForApplicableEvents(LatLng location, Date creationDate, Callback<Responses.GetAutoCheckedInEventIds> cb) {
        // Identical to getEventIdsForPhotoUpload with minEvents set to 0. It calls the same
        // service method and returns the same response type, so only the minimum differs.
        ZenneRixService.GetAutoCheckInEventIdsBody body = new ZenneRixService.GetAutoCheckInEventIdsBody();
        body.latitude = location.latitude;
        body.longitude = location.longitude;
        body.photo_created = FormattingUtil.formatDateWithTimezone(creationDate);
        body.source = "iphone_01";
        body.min_events = 0;
        NetworkManager.get().getZenneRixService().getAutoCheckInEventIds(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void getEvents(EventView view, EventSort eventSort, SortDir eventSortDir, int eventHits, int photoHits, int eventOffset, int photoOffset, PhotoSort photoSort, SortDir photoSortDir, Callback<Responses.GetEvents> cb) {
        // Each optional sort or direction enum becomes its constant name, or null when absent.
        // view is the only enum that must be set, since toString is called on it directly.
        String eventSortString = (eventSort != null) ? eventSort.toString() : null;
        String eventSortDirString = (eventSortDir != null) ? eventSortDir.toString() : null;
        String photoSortString = (photoSort != null) ? photoSort.toString() : null;
        String photoSortDirString = (photoSortDir != null) ? photoSortDir.toString() : null;
        // Argument order matters: event hits and photo hits come first, then event and photo
        // offsets, then the photo sort and direction. Swapping the two int pairs would still
        // compile.
        NetworkManager.get().getZenneRixService().getEvents(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), view.toString(), eventSortString, eventSortDirString, eventHits, photoHits, eventOffset, photoOffset, photoSortString, photoSortDirString, cb);
    }

    /* Get events around a location (nearest events) */
    public static void getEvents(RestAPI.EventView view, RestAPI.EventSort eventSort, RestAPI.SortDir eventSortDir, int eventHits, int photoHits, int eventOffset, int photoOffset, RestAPI.PhotoSort photoSort, RestAPI.SortDir photoSortDir, double latitude, double longitude, Double radius, String accountId, Callback<Responses.GetEvents> cb) {
        // Same enum-to-name mapping as the shorter overload. This one adds a location, a radius
        // boxed as Double so callers can pass null, and an account id.
        String eventSortString = (eventSort != null) ? eventSort.toString() : null;
        String eventSortDirString = (eventSortDir != null) ? eventSortDir.toString() : null;
        String photoSortString = (photoSort != null) ? photoSort.toString() : null;
        String photoSortDirString = (photoSortDir != null) ? photoSortDir.toString() : null;
        NetworkManager.get().getZenneRixService().getEvents(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), view.toString(), eventSortString, eventSortDirString, eventHits, photoHits, eventOffset, photoOffset, photoSortString, photoSortDirString, latitude, longitude, radius, accountId, cb);
    }

    public static void searchEvents(final String searchString, final int eventOffset, final int eventHits, final Callback<Responses.GetEvents> cb) {
        // The search is fixed to the name field, newest created first; only the text and the
        // paging vary. Here the offset comes before the hit count, the reverse of getEvents.
        String searchInField = "name";
        String sort = "created";
        String sortDir = "desc";
        NetworkManager.get().getZenneRixService().searchEvents(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), searchString, searchInField, sort, sortDir, eventOffset, eventHits, cb);
    }

    public static void getBlockedUsers(Callback<Responses.BlockedUsersResponse> cb) {
        NetworkManager.get().getZenneRixService().getBlockedUsers(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    public static void blockUser(final String userId, Callback<Responses.BaseResponse> cb) {
        // Blocking and unblocking share one endpoint and body and differ only in Block.value, the
        // string true here and false in unblockUser.
        ZenneRixService.BlockBody body = new ZenneRixService.BlockBody();
        body.source = "iphone_01";
        body.Block = new ZenneRixService.BlockBody.Params();
        body.Block.id = userId;
        body.Block.value = "true";
        NetworkManager.get().getZenneRixService().blockAccount(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void unblockUser(final String userId, Callback<Responses.BaseResponse> cb) {
        ZenneRixService.BlockBody body = new ZenneRixService.BlockBody();
        body.source = "iphone_01";
        body.Block = new ZenneRixService.BlockBody.Params();
        body.Block.id = userId;
        // Sends false on the same block endpoint to lift the block on userId.
        body.Block.value = "false";
        NetworkManager.get().getZenneRixService().blockAccount(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void getUsersWhoLikeEvent(String eventId, Callback<Responses.GetEventLikes> cb) {
        NetworkManager.get().getZenneRixService().getEventLikes(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), eventId, cb);
    }

    public static void getLeaderboardEventsPopular(double latitude, double longitude, Double radius, Callback<Responses.GetEvents> cb) {
        // The three leaderboard calls take the same location arguments. radius is boxed so it can
        // be passed as null, while latitude and longitude are plain doubles.
        NetworkManager.get().getZenneRixService().getLeaderboardEventsPopular(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), latitude, longitude, radius, cb);
    }

    public static void getLeaderboardPhotosPopular(double latitude, double longitude, Double radius, Callback<Responses.GetPhotos> cb) {
        NetworkManager.get().getZenneRixService().getLeaderboardPhotosPopular(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), latitude, longitude, radius, cb);
    }

    public static void getLeaderboardPhotosRecent(double latitude, double longitude, Double radius, Callback<Responses.GetPhotos> cb) {
        NetworkManager.get().getZenneRixService().getLeaderboardPhotosRecent(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), latitude, longitude, radius, cb);
    }

    /**
     * Retrieve a single public event
     */
    public static void getPublicEvent(String eventId, PhotoSort sort, SortDir sortDir, Callback<Responses.GetSingleEvent> cb) {
        // Sort and direction are optional and become null when absent, unlike getPhotos, where
        // both are dereferenced and so required.
        String sortString = null;
        if (sort != null) {
            sortString = sort.toString();
        }
        String sortDirString = null;
        if (sortDir != null) {
            sortDirString = sortDir.toString();
        }
        NetworkManager.get().getZenneRixService().getPublicEvent(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), eventId, sortString, sortDirString, cb);
    }

    public static void setUserToken(final String app, final String token, Callback<Responses.BaseResponse> cb) {
        // The authentication token is sent twice: in the usual header and again as key inside the
        // body, read from UserData both times.
        ZenneRixService.SetUserTokenBody body = new ZenneRixService.SetUserTokenBody();
        body.Token = new ZenneRixService.SetUserTokenBody.Params();
        body.Token.app = app;
        body.Token.token = token;
        body.key = UserData.getAuthenticationToken();

        NetworkManager.get().getZenneRixService().setUserToken(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void setDropboxToken(final String token, final Callback<Responses.BaseResponse> cb) {
        // secret is always the literal string undefined; only the token varies between calls.
        ZenneRixService.SetDropboxTokenBody body = new ZenneRixService.SetDropboxTokenBody();
        body.token = token;
        body.secret = "undefined";
        NetworkManager.get().getZenneRixService().setDropboxToken(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void getPrivateEvent(String eventId, String password, Callback<Responses.GetSingleEvent> cb) {

        // The event password travels inside the request body under Data, while the event id is
        // passed to the service method separately.
        ZenneRixService.GetSingleEventBody body = new ZenneRixService.GetSingleEventBody();
        body.Data = new ZenneRixService.GetSingleEventBody.Params();
        body.Data.password = password;
        NetworkManager.get().getZenneRixService().getPrivateEvent(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, eventId, cb);
    }

    public static void getEventInvitees(String eventId, Callback<Responses.GetEventInvitees> cb) {
        NetworkManager.get().getZenneRixService().getEventInvitees(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), eventId, cb);
    }

    public static void inviteToEvent(String eventId, List<Person> invitees, Callback<Responses.BaseResponse> cb) {
        // Every Person is reduced to its userId with fixed type 1 and permissions 3, so all
        // invitees in one call get the same values. One request carries the whole list.
        ZenneRixService.EventInviteBody body = new ZenneRixService.EventInviteBody();
        body.Invite = new ZenneRixService.EventInviteBody.Params();
        body.Invite.event_id = eventId;
        // An empty invitees list still sends a request, with an empty array, unlike
        // uninviteFromEvent, which returns early for an empty list.
        body.Invite.invitees = new ArrayList<Responses.Person>();
        for (Person person : invitees) {
            Responses.Person newEventInvitee = new Responses.Person();
            newEventInvitee.id = person.userId;
            newEventInvitee.type = 1;
            newEventInvitee.permissions = 3;
            body.Invite.invitees.add(newEventInvitee);
        }

        NetworkManager.get().getZenneRixService().inviteToEvent(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void uninviteFromEvent(final String eventId, final List<Person> uninvitePersonList, final Callback<Responses.BaseResponse> cb) {

        // Same mapping as inviteToEvent, with the same fixed type and permissions. Only the id of
        // each mapped entry is read again below.
        final List<Responses.Person> invitees = new ArrayList<>();
        for (Person person : uninvitePersonList) {
            Responses.Person uninviteEventInvitee = new Responses.Person();
            uninviteEventInvitee.id = person.userId;
            uninviteEventInvitee.type = 1;
            uninviteEventInvitee.permissions = 3;
            invitees.add(uninviteEventInvitee);
        }

        // Lock for the shared counter. The per-invitee callbacks may run on different threads and
        // each decrements the count.
        final Object uninviteSyncObject = new Object();

        // Determine how many invitees we're removing
        final Counter inviteesToRemove = new Counter();
        // Counter is a mutable holder so the anonymous callbacks, which can only capture final
        // locals, can still change one shared count.
        inviteesToRemove.count = invitees.size();

        // If there are no invitees to remove then do nothing and bail early
        if (inviteesToRemove.count == 0) {
            if (cb != null) {
                // Reported as success with neither a response object nor a raw Response, so cb has
                // to accept null arguments. This is the only place cb is checked for null.
                cb.success(null, null);
            }
            return;
        }

        // One request per invitee is sent without waiting for the previous one, so requests
        // overlap. With three invitees the count goes 3, 2, 1, 0 as responses arrive in any order,
        // and only the callback that brings it to 0 calls cb.
        for (int i = 0; i < invitees.size(); ++i) {
            final Responses.Person invitee = invitees.get(i);
            ZenneRixService.EventUnInviteBody body = new ZenneRixService.EventUnInviteBody();
            body.Uninvite = new ZenneRixService.EventUnInviteBody.Params();
            body.Uninvite.event_id = eventId;
            // Only the event id and the account id are sent; the type and permissions set on the
            // mapped entry are not part of this body.
            body.Uninvite.account_id = invitee.getId();
            NetworkManager.get().getZenneRixService().unInviteFromEvent(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
                @Override
                public void success(Responses.BaseResponse baseResponse) {
                    int inviteesToRemainingToRemove = 0;
                    // Decrementing and reading the count inside one lock ensures exactly one
                    // callback sees zero. Reading it outside the lock could let two callbacks both
                    // see zero, or none.
                    synchronized (uninviteSyncObject) {
                        --inviteesToRemove.count;
                        inviteesToRemainingToRemove = inviteesToRemove.count;
                    }

                    // If this was our last invitee of the loop, then call the callback
                    if (inviteesToRemainingToRemove == 0) {
                        final Responses.BaseResponse finalBaseResponse = baseResponse;
                        // cb receives the outcome of whichever request finished last, on the main
                        // thread. Earlier successes or failures only lower the count and are not
                        // reported.
                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.success(finalBaseResponse, null);
                            }
                        });
                    }
                }

                @Override
                public void failure() {
                    int inviteesToRemainingToRemove = 0;
                    synchronized (uninviteSyncObject) {
                        --inviteesToRemove.count;
                        inviteesToRemainingToRemove = inviteesToRemove.count;
                    }

                    // If this was our last invitee of the loop, then call the callback
                    if (inviteesToRemainingToRemove == 0) {
                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // failure is passed null, so cb gets no RetrofitError detail about
                                // which invitee failed.
                                cb.failure(null);
                            }
                        });
                    }
                }
            });
        }
    }

    public static void deleteEvent(String eventId, Callback<Responses.BaseResponse> cb) {
        NetworkManager.get().getZenneRixService().deleteEvent(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), eventId, cb);
    }

    /**
     * Change the event to a finalized event
     */
    public static void publishEvent(String eventId, Callback<Responses.BaseResponse> cb) {
        // Status 1 is set through the status endpoint; saveEvent also sends status 1 on every
        // save.
        NetworkManager.get().getZenneRixService().updateEventStatus(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), eventId, 1, cb);
    }

    /**
     * RestAPI code for: Download My Gallery Photos (ie, Downloaded Photos)
     */
    public static void downloadMyGalleryPhotos(final int photoOffset, final Callback<Responses.GetMyGalleryPhotos> cb) {
        // Pages by photoOffset alone; no page size is passed from here.
        NetworkManager.get().getZenneRixService().getMyGalleryPhotos(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), photoOffset, cb);
    }

    /**
     * Constant names are sent as the view value of getPhotos, so renaming a constant changes the
     * request. event and account_id need the matching id argument in getPhotos.
     */
    public enum GetPhotosView {
        keepers,
        orphans, // photos with No event assigned
        account_id, // photos from the corresponding account (could be myself)
        event  // photos for the event
    }

    /**
     * Sent by name as a photo sort. stories is rewritten by getPhotos before sending, but
     * getPublicEvent would send it as the literal name.
     */
    public enum PhotoSort {
        popularity,
        created,
        earliest,
        my_popular,
        my_recent,
        my_photos,
        following_popular,
        stories
    }

    /**
     * Sent by name as the event sort in getEvents.
     */
    public enum EventSort {
        date,
        created,
        popularity
    }

    /**
     * Lower-case names make toString yield asc and desc exactly as sent.
     */
    public enum SortDir {
        asc,
        desc
    }

    /**
     * Sent by name as the view in getEvents. The constant names are the values sent; the trailing
     * notes give screen labels, not other values the server accepts.
     */
    public enum EventView {
        nearest,
        stories,
        popular, // aka "featured"
        recent, // aka "my updates"
        most_comments, // aka "hotspots"
        most_photos,
        most_contributors, // aka "hotspots"
        account_id, // which account's events
        my_events,
        my_favorites,
        my_friends,
        recommended,
        followed_accounts,
        invited, // aka "my invites"
        featured, // used by main feed - different from the "popular" feed
        moneypot,
        category, // special option to sort by category
        my_gallery, // my downloaded photos
        search,
        following // My Followings option in main feed's Explore tab
    }

    /**
     * Sent by name as the filter string of getProfileEvents.
     */
    public enum ProfileEventFilter {
        created,
        contributed_to,
        liked,
        all
    }

    /**
     * Passing in an "event" value requires a corresponding event_id (specific event id)
     * Passing in an "account_id" value requires a corresponding account_id (specific user id)
     */
    public static void getPhotos(GetPhotosView view, PhotoSort sort, SortDir sortDir, String eventId, String accountId, int hits, int offset, Callback<Responses.GetEventPhotos> cb) {
        // stories is not sent as a sort: it becomes popularity plus an extra event-story argument,
        // while every other sort passes through with null for that argument. sortDir and view are
        // dereferenced on both branches, so they must be non-null.
        if (sort == PhotoSort.stories) {
            NetworkManager.get().getZenneRixService().getPhotos(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), view.toString(), PhotoSort.popularity.toString(), sortDir.toString(), eventId, accountId, hits, offset, "event-story", cb);
        } else {
            NetworkManager.get().getZenneRixService().getPhotos(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), view.toString(), sort.toString(), sortDir.toString(), eventId, accountId, hits, offset, null, cb);
        }
    }

    /**
     * Refresh the URL of the specified photo
     */
    public static void refreshPhotoWithIdentifier(final String photoId, Callback<Responses.RefreshPhoto> cb) {
        // The photo is identified only by photoId; the refreshed URL comes back in the
        // RefreshPhoto response.
        NetworkManager.get().getZenneRixService().refreshPhoto(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), photoId, cb);
    }

    /**
     * Delete the specified photo
     */
    public static void deletePhoto(String photoId, Callback<Responses.BaseResponse> cb) {
        // A single deletion wraps the id in a Data object; deleteMultiplePhotos uses a parallel
        // body whose id field holds a list.
        ZenneRixService.DeletePhotoBody body = new ZenneRixService.DeletePhotoBody();
        body.Data = new ZenneRixService.DeletePhotoBody.Params();
        body.Data.id = photoId;
        NetworkManager.get().getZenneRixService().deletePhoto(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Delete the specified photos
     */
    public static void deleteMultiplePhotos(final List<String> photoIds, final Callback<Responses.BaseResponse> cb) {
        ZenneRixService.DeleteMultiplePhotosBody body = new ZenneRixService.DeleteMultiplePhotosBody();
        body.Data = new ZenneRixService.DeleteMultiplePhotosBody.Params();

        // The caller's list goes into the body as given. An empty list still produces a request.
        body.Data.id = photoIds;
        NetworkManager.get().getZenneRixService().deleteMultiplePhotos(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void getCategories(Callback<Responses.GetCategories> cb) {
        NetworkManager.get().getZenneRixService().getCategories(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    /**
     * Create an Event - Defaulting the eventId parameter with "0".
     */
    public static void createEvent(String name, double latitude, double longitude, double range, Date dateStart, Date dateEnd, int category, String password, int isPrivate, int visible, List<Responses.Person> inviteesList, String geofenceType, List<Double> polygonCoords, Callback<Responses.SaveEvent> cb) {
        // Passing 0 as the id makes saveEvent treat this as a new event; every other argument
        // passes through unchanged.
        saveEvent(name, "0", latitude, longitude, range, dateStart, dateEnd, category, password, isPrivate, visible, inviteesList, geofenceType, polygonCoords, cb);
    }

    /**
     * Create the system Quickstart event
     */
    public static void createQuickstartEvent(double latitude, double longitude, Callback<Responses.SaveEvent> cb) {
        // Only the coordinates are sent, wrapped in a Quickstart object; everything else about the
        // event is left out of the request.
        ZenneRixService.CreateQuickstartEventBody body = new ZenneRixService.CreateQuickstartEventBody();
        body.Quickstart = new ZenneRixService.CreateQuickstartEventBody.Params();
        body.Quickstart.latitude = latitude;
        body.Quickstart.longitude = longitude;
        NetworkManager.get().getZenneRixService().createQuickstartEvent(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Save an event/edit event depending on event id ("0" for new event)
     */
    public static void saveEvent(String name, String eventId, double latitude, double longitude, double range, Date dateStart, Date dateEnd, int category, String password, int isPrivate, int visible, List<Responses.Person> inviteesList, String geofenceType, List<Double> polygonCoords, Callback<Responses.SaveEvent> cb) {
        GeofenceSaveObject geofence = null;
        // geofenceType is dereferenced here, so it must be non-null even for events that are not
        // polygons.
        Boolean isPolygon = geofenceType.equals("polygon");
        // A geofence is attached only for the polygon type with at least two numbers. For any
        // other type, or a null or shorter list, geofence stays null and the event goes out with
        // just its centre and gps_range.
        if (isPolygon && polygonCoords != null && polygonCoords.size() > 1) {
            // Add the geofence object (if this is a polygon event)
            geofence = new GeofenceSaveObject();
            geofence.type = geofenceType;

            StringBuilder sb = new StringBuilder();
            // Each pair becomes latitude, a space, longitude, then a comma unless it is the last
            // pair. %f gives six decimals and Locale.US keeps a dot as the decimal separator.
            final String FORMAT_LAT_LONG = "%f %f%s";
            // polygonCoords is read as alternating latitude and longitude, so it is expected to
            // hold an even count. For [1.0, 2.0, 3.0, 4.0] the loop runs at i = 0 and 2 and builds
            // 1.000000 2.000000,3.000000 4.000000; the comma is added only while i < size - 2,
            // here at i = 0.
            for (int i = 0; i < polygonCoords.size(); i += 2) {
                String coords;
                coords = String.format(Locale.US, FORMAT_LAT_LONG, polygonCoords.get(i), polygonCoords.get(i + 1), (i < (polygonCoords.size() - 2) ? "," : ""));
                sb.append(coords);
            }
            geofence.coords = sb.toString();
        }

        ZenneRixService.SaveEventRequest event = new ZenneRixService.SaveEventRequest();
        // Only the name is encoded. The password goes as given, with null turned into an empty
        // string below.
        event.name = PPTextUtils.encodeUTF8String(name);
        event.meta_lat = latitude;
        event.meta_long = longitude;
        event.gps_range = range;
        event.date_start = FormattingUtil.formatDateWithTimezone(dateStart);
        event.date_end = FormattingUtil.formatDateWithTimezone(dateEnd);
        // Status is always 1 on save, the same value publishEvent sets.
        event.status = 1;
        event.category = category;
        event.password = (password != null ? password : "");
        event.id = eventId;
        event.isPrivate = isPrivate;
        event.visible = visible;
        // The invitee list is passed through as given, so the caller's Responses.Person entries
        // decide their own type and permissions.
        event.invitees = inviteesList;
        event.geofence = geofence;
        NetworkManager.get().getZenneRixService().saveEvent(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), event, cb);
    }

    /**
     * Share all photos of the event to the given app
     */
    public static void shareEventToApp(final String eventId, final String app, Callback<Responses.BaseResponse> cb) {
        // The selection is fixed to all, so this call cannot share a subset of photos.
        String selectedPhotos = "all";
        NetworkManager.get().getZenneRixService().shareEventToApp(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), selectedPhotos, app, eventId, cb);
    }

    /**
     * Share all photos of the event to Dropbox
     */
    public static void shareEventToDropBox(final String eventId, Callback<Responses.BaseResponse> cb) {
        // Sends select all with an ids list set to an empty list rather than left null.
        ZenneRixService.ShareToDropboxBody body = new ZenneRixService.ShareToDropboxBody();
        body.event_id = eventId;
        body.select = "all";
        body.ids = new ArrayList<String>();
        NetworkManager.get().getZenneRixService().shareEventToDropbox(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Check in to the specified event
     */
    public static void checkInToEvent(String eventId, Callback<Responses.EventActivity> cb) {
        // Check-in and check-out share one activity endpoint and body; only the numeric type
        // changes, and both return EventActivity.
        ZenneRixService.EventActivityBody body = new ZenneRixService.EventActivityBody();
        body.Activity = new ZenneRixService.EventActivityBody.Params();
        body.Activity.event_id = eventId;
        body.Activity.type = 2; // 2 = check_in;
        NetworkManager.get().getZenneRixService().eventActivity(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Check out of the specified event
     */
    public static void checkOutOfEvent(String eventId, Callback<Responses.EventActivity> cb) {
        // Differs from checkInToEvent only in the activity type.
        ZenneRixService.EventActivityBody body = new ZenneRixService.EventActivityBody();
        body.Activity = new ZenneRixService.EventActivityBody.Params();
        body.Activity.event_id = eventId;
        body.Activity.type = 3; // 3 = check_out;
        NetworkManager.get().getZenneRixService().eventActivity(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Set the cover photo for the specified event
     */
    public static void setEventCoverPhoto(String eventId, String photoId, RectF cropRect, Callback<Responses.BaseResponse> cb) {
        // cropRect must be non-null. Its left, top, right and bottom map to x1, y1, x2, y2, so the
        // crop is sent as two opposite corners in whatever units the RectF uses.
        ZenneRixService.SetEventCoverPhotoBody body = new ZenneRixService.SetEventCoverPhotoBody();
        body.Cover = new ZenneRixService.SetEventCoverPhotoBody.Params();
        body.Cover.event_id = eventId;
        body.Cover.photo_id = photoId;
        body.Cover.crop = new ZenneRixService.SetEventCoverPhotoBody.CropDetails();
        body.Cover.crop.x1 = cropRect.left;
        body.Cover.crop.y1 = cropRect.top;
        body.Cover.crop.x2 = cropRect.right;
        body.Cover.crop.y2 = cropRect.bottom;
        NetworkManager.get().getZenneRixService().setEventCoverPhoto(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Upload the specified image and set it as the cover photo for the event. The bitmap is saved to the disk as part of this process.
     */
    public static void uploadNewCoverPhotoForEvent(final Context context, final Event event, final Bitmap bitmap, final Callback<Responses.BaseResponse> cb) {
        // Bad arguments fail on the calling thread before any disk or network work, so cb.failure
        // can run before this method returns. cb itself is used without a null check.
        if (event == null || bitmap == null) {
            Log.e(TAG, "ERROR: uploadNewCoverPhotoForEvent invalid arguments");
            cb.failure(null);
            return;
        }

        // Save the bitmap to the file system
        String imageUploadPath = ImageUtil.saveBitmapToFileSystem(bitmap);
        // A null or empty path means nothing usable was written, so nothing is uploaded and cb
        // fails.
        if (TextUtils.isEmpty(imageUploadPath)) {
            Log.e(TAG, "ERROR: failed to save and get image upload path");
            cb.failure(null);
            return;
        }

        // Create upload metadata
        Uri uri = Uri.fromFile(new File(imageUploadPath));
        final String metaDataKeyEventId = "event_id";
        final String metaDataKeyLatitude = "gps_lat";
        final String metaDataKeyLongitude = "gps_long";
        final String metaDataKeyCreationDate = "photo_created";
        Map<String, Object> metaDataMap = new HashMap<>();
        // Location and creation time come from the event, not from the bitmap, so the uploaded
        // photo carries the event's metadata.
        metaDataMap.put(metaDataKeyEventId, event.id);
        metaDataMap.put(metaDataKeyLatitude, event.latitude);
        metaDataMap.put(metaDataKeyLongitude, event.longitude);

        // event.created uses the same time-zone date format as the other dates sent by this class.
        String metaDataCreationString = FormattingUtil.formatDateWithTimezone(event.created);
        metaDataMap.put(metaDataKeyCreationDate, metaDataCreationString);

        // Serialized to a JSON object string that uploadMedia sends as the supplemental_data part.
        String metaDataString = GsonUtil.toJson(metaDataMap);

        // The saved path doubles as the upload identifier. The file name embeds the current epoch
        // milliseconds, so 1234 gives upload_image_1234.jpg and repeated uploads get distinct
        // names. No progress callback is passed, and the cover type makes uploadMedia choose the
        // cover-photo endpoint.
        uploadMedia(context, uri, imageUploadPath, String.format(Locale.US, "upload_image_%d.jpg", (new Date()).getTime()), FileUploadService.FileUploadType.FileUploadNewEventCover, metaDataString, null, new Callback<Responses.UploadResponse>() {
            @Override
            public void success(Responses.UploadResponse uploadResponse, Response response) {
                // Passing an UploadResponse to a BaseResponse callback compiles only because
                // UploadResponse is a subtype of it. cb gets the parsed upload result, or null
                // when the reply had no body.
                cb.success(uploadResponse, response);
            }

            @Override
            public void failure(RetrofitError error) {
                cb.failure(error);
            }
        });
    }

    /**
     * Get the driving directions
     */
    public static void getDrivingDirections(double originLatitude, double originLongitude, double destLatitude, double destLongitude, Callback<GoogleMapsResponses.GetDrivingDirections> cb) {
        // Coordinates are formatted with Locale.US and six decimals, for example
        // "12.500000,3.250000".
        String origin = String.format(Locale.US, "%f,%f", originLatitude, originLongitude);
        // Only the two coordinate strings are sent; unlike the other Google Maps calls, no key
        // argument is passed from here.
        String dest = String.format(Locale.US, "%f,%f", destLatitude, destLongitude);
        NetworkManager.get().getGoogleMapsService().getDrivingDirections(origin, dest, cb);
    }

    /**
     * Get the driving directions
     */
    public static void getDrivingDirections(LatLng origin, LatLng destination, Callback<GoogleMapsResponses.GetDrivingDirections> cb) {
        // Convenience overload that unpacks both LatLng points, which must be non-null.
        getDrivingDirections(origin.latitude, origin.longitude, destination.latitude, destination.longitude, cb);
    }

    /**
     * Get a list of nearby places
     */
    public static void getNearbyPlaces(double latitude, double longitude, Callback<GoogleMapsResponses.NearbyPlacesResponse> cb) {
        // The radius is held as a double but sent cast to int, which for 500 is exactly 500. The
        // third argument is passed as null.
        double meters = 500;
        String location = String.format(Locale.US, "%f,%f", latitude, longitude);
        String key = GOOGLE_MAPS_KEY;
        NetworkManager.get().getGoogleMapsService().getNearbyPlaces(location, (int) meters, null, key, cb);
    }

    /**
     * Auto-complete places based on the input
     */
    public static void getPlaceAutoComplete(String input, Callback<GoogleMapsResponses.AutoCompleteResponse> cb) {
        String key = GOOGLE_MAPS_KEY;
        // input is sent as given, with no trimming or minimum length.
        NetworkManager.get().getGoogleMapsService().getAutoComplete(key, input, cb);
    }

    /**
     * Get the details of a place for a specific place id
     */
    public static void getPlaceDetails(String placeId, Callback<GoogleMapsResponses.PlaceDetailsResponse> cb) {
        String key = GOOGLE_MAPS_KEY;
        // Only the key and placeId are sent; the details come back in the PlaceDetailsResponse.
        NetworkManager.get().getGoogleMapsService().getPlaceDetails(key, placeId, cb);
    }

    /**
     * Reverse geocode a latitude/longitude to a named location
     */
    public static void getReverseGeocodedLocation(double latitude, double longitude, Callback<GoogleMapsResponses.ReverseGeocodeResponse> cb) {
        String key = GOOGLE_MAPS_KEY;
        // Coordinates use the same Locale.US %f,%f form as the other Google Maps calls: latitude
        // 1.5 and longitude -2 give 1.500000,-2.000000.
        String latlng = String.format(Locale.US, "%f,%f", latitude, longitude);
        NetworkManager.get().getGoogleMapsService().getReverseGeocodedLocation(key, latlng, cb);
    }

    /**
     * Get a List of Invitee Groups
     */
    public static void getInviteeGroups(Callback<Responses.GetInviteeGroupsResponse> cb) {
        NetworkManager.get().getZenneRixService().getInviteeGroups(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    /**
     * Save an Invitee Group
     */
    public static void saveInviteeGroup(final InviteeGroup inviteeGroup, final Callback<Responses.BaseResponse> cb) {
        // Works on a copy so the group's own inviteeIds keeps the owner. remove(Object) drops only
        // the first match, so an owner id listed twice would still be sent once.
        ArrayList<String> inviteesWithoutOwner = new ArrayList<String>(inviteeGroup.inviteeIds);
        String ownerId = UserData.getLocalUserId();
        inviteesWithoutOwner.remove(ownerId);
        // Every saved group is sent with the type account.
        final String TYPE = "account";

        ZenneRixService.SaveInviteeGroupBody body = new ZenneRixService.SaveInviteeGroupBody();
        body.type = TYPE;
        body.name = inviteeGroup.name;
        body.account_id = inviteesWithoutOwner;

        NetworkManager.get().getZenneRixService().saveInviteeGroup(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Delete an Invitee Group
     */
    public static void deleteInviteeGroup(final InviteeGroup inviteeGroup, final Callback<Responses.BaseResponse> cb) {
        // Only the group's id is used; its name and members are not sent.
        NetworkManager.get().getZenneRixService().deleteInviteeGroup(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), inviteeGroup.id, cb);
    }

    /**
     * Retrieve Firebase authentication token
     */
    public static void retrieveFirebaseAuthToken(Callback<Responses.RetrieveFirebaseAuthTokenResponse> cb) {
        // Needs only the standard headers; the Firebase token comes back in the response.
        NetworkManager.get().getZenneRixService().retrieveFirebaseAuthToken(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    /**
     * Register the Firebase push token for the specified device id.
     */
    public static void registerFirebasePushToken(final String pushToken, final String deviceUUID, Callback<Responses.BaseResponse> cb) {
        // Both the push token and the device id go in the body, under device_token and device_id.
        ZenneRixService.RegisterFirebaseTokenBody body = new ZenneRixService.RegisterFirebaseTokenBody();
        body.device_token = pushToken;
        body.device_id = deviceUUID;
        NetworkManager.get().getZenneRixService().registerFirebasePushToken(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);

    }

    /**
     * Delete the Firebase push token for the specified device id.
     */
    public static void deleteFirebasePushToken(final String userAuthToken, final String pushToken, final String deviceUUID, Callback<Responses.BaseResponse> cb) {
        // Unlike registerFirebasePushToken, the authentication token comes from the argument
        // instead of UserData, so the caller decides which account's token authorizes the removal.
        ZenneRixService.DeleteFirebaseTokenBody body = new ZenneRixService.DeleteFirebaseTokenBody();
        body.device_token = pushToken;
        body.device_id = deviceUUID;
        NetworkManager.get().getZenneRixService().deleteFirebasePushToken(getUserAgentString(), userAuthToken, appToken(), body, cb);
    }

    public static void verifyPhotoUploaded(String filename, Callback<Responses.BaseResponse> cb) {
        // Checks by filename only; verifyVideoUploaded is the same request on the video endpoint.
        NetworkManager.get().getZenneRixService().getVerifyPhotoUploaded(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), filename, cb);
    }

    public static void verifyVideoUploaded(String filename, Callback<Responses.BaseResponse> cb) {
        NetworkManager.get().getZenneRixService().getVerifyVideoUploaded(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), filename, cb);
    }

    public static void getMyStoryForAccount(String accountId, Callback<Responses.MyStoryResponse> cb) {
        // accountId selects whose story is fetched; the caller's token only authorizes it.
        NetworkManager.get().getZenneRixService().getMyStory(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), accountId, cb);
    }

    public static void getFriendsStories(Callback<Responses.GetFriendsStoriesResponse> cb) {
        NetworkManager.get().getZenneRixService().getFriendsStories(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    public static void getEventStories(Callback<Responses.GetEventStoriesResponse> cb) {
        NetworkManager.get().getZenneRixService().getEventStories(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    public static void getCollaborationStories(final String accountId, Callback<Responses.GetContributionStoriesResponse> cb) {
        // accountId picks the account whose collaboration stories are returned.
        NetworkManager.get().getZenneRixService().getCollaborationStories(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), accountId, cb);
    }

    public static void generateNewStory(String eventId, Callback<Responses.StoryResponse> cb) {
        // Only the event id is sent; the new story comes back in the StoryResponse.
        ZenneRixService.EventStoryBody body = new ZenneRixService.EventStoryBody();
        body.event_id = eventId;
        NetworkManager.get().getZenneRixService().createNewEventStory(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void assignCollaboratorToEventStory(final String storyId, final String collaboratorId, final String message, final String type, Callback<Responses.BaseResponse> cb) {
        // role is always creator. The caller's type goes into commentary, and message is sent
        // alongside the two ids.
        ZenneRixService.AddStoryContributorBody body = new ZenneRixService.AddStoryContributorBody();
        body.eventstory_id = storyId;
        body.contributor_account_id = collaboratorId;
        body.message = message;

        body.permissions = new ZenneRixService.AddStoryContributorBody.Permissions();
        body.permissions.role = "creator";
        body.permissions.commentary = type;
        NetworkManager.get().getZenneRixService().addStoryContributor(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void publishEventStory(String storyId, Callback<Responses.PublishStoryResponse> cb) {
        ZenneRixService.PublishEventStoryBody body = new ZenneRixService.PublishEventStoryBody();
        // Only the story id is sent; the result arrives as a PublishStoryResponse.
        body.id = storyId;
        NetworkManager.get().getZenneRixService().publishEventStory(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void uploadMyStoryMedia(final Context context, final String filename, final String uploadFilename, final String uploadIdentifier, final boolean isVideo, final boolean addToMyGallery, final boolean sendNotification, final ProgressRequestBody.UploadProgressCallback uploadProgressCallback, final Callback<Responses.UploadMyStoryItemResponse> cb) {

        // Requested from ServiceGenerator on every call with the current upload endpoint from
        // UserData, separate from the NetworkManager services used elsewhere.
        FileUploadService service = ServiceGenerator.createService(UserData.getUploadEndpoint(), FileUploadService.class);

        // filename is a plain file path here, not a Uri as in the other uploads. A missing file is
        // recorded with Crashlytics and reported to cb without any request.
        File f = new File(filename);
        if (f.exists()) {
            Log.i(TAG, "File Exists!");

            // The MIME type comes from the extension alone, lower-cased before lookup: for
            // clip.MP4 the extension MP4 becomes mp4 before the platform map is asked. An unknown
            // or missing extension gives null and takes the else branch.
            final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filename.toString());
            String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            if (fileType != null) {
                // create RequestBody instance from file
                ProgressRequestBody requestFile = new ProgressRequestBody(fileType, f, uploadIdentifier, uploadProgressCallback);

                // MultipartBody.Part is used to send also the actual file name
                MultipartBody.Part body = MultipartBody.Part.createFormData("userfile", uploadFilename, requestFile);

                // The authentication token is also wrapped as a form part and sent below as key,
                // on top of the header.
                RequestBody token = RequestBody.create(MultipartBody.FORM, UserData.getAuthenticationToken());

                // Chooses the path segment: video takes precedence, then addToMyGallery gives
                // photo-camera, otherwise photo-cameraroll. With isVideo false and addToMyGallery
                // true the request path ends in mystory/photo-camera.
                String mediaType = "photo-cameraroll";
                if (isVideo) {
                    mediaType = "video";
                } else if (addToMyGallery) {
                    mediaType = "photo-camera";
                }

                // Unlike the other uploads this request has no supplemental_data part; the media
                // type travels in the URL path.
                Call<ResponseBody> call = service.uploadMyStoryMediaItem(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), mediaType, token, body);

                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, final retrofit2.Response<ResponseBody> response) {
                        // Logged as success for every response, including error statuses, before
                        // the branches below tell them apart.
                        Log.v("Upload", "success");
                        Responses.UploadMyStoryItemResponse responseObj = null;
                        // Retrofit leaves body() null for non-2xx statuses. Those responses go to
                        // onFailure; a null body on a successful status is success(null, null).
                        if (response != null && response.body() != null) {
                            try {
                                // string() reads and consumes the body, so it can be read only
                                // once. It may throw IOException, which is handled below.
                                String bodyString = response.body().string();

                                // A body containing the text PHP Error anywhere counts as a failed
                                // upload even when the HTTP status was successful.
                                if (bodyString != null && !bodyString.contains("PHP Error")) {
                                    responseObj = GsonUtil.fromJson(bodyString, Responses.UploadMyStoryItemResponse.class);
                                    Log.i(TAG, "My Story Item Upload Success, calling callback success");

                                    if (cb != null) {
                                        cb.success(responseObj, null);
                                    }

                                } else {
                                    Log.e("Upload error:", "BodyString invalid: " + (bodyString != null ? bodyString : "null"));
                                    // Failure paths call this callback's own onFailure with a
                                    // Throwable that has no message, so they log NULL and end in
                                    // cb.failure(null) just like a transport error.
                                    this.onFailure(call, new Throwable());
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "IOException on uploadFile result: " + e.getLocalizedMessage());
                                this.onFailure(call, new Throwable());
                            }
                        } else if (response != null && response.isSuccessful()) {
                            cb.success(null, null);
                        } else {
                            this.onFailure(call, new Throwable());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("Upload error:", t.getMessage() != null ? t.getMessage() : "NULL");
                        // Every failure reaches cb as null, so callers cannot tell a network error
                        // from a rejected body.
                        cb.failure(null);
                    }
                });
            } else {
                // An unrecognized extension is recorded as a non-fatal exception naming the file,
                // logged, and reported as failure without sending anything.
                Exception e = new Exception("No filetype when uploading file, Filename=" + (filename != null ? filename : "NULL"));
                FirebaseCrashlytics mCrashLytics = FirebaseCrashlytics.getInstance();
                mCrashLytics.recordException(e);
                Log.e("Upload error:", "No filetype when uploading file, Filename=" + (filename != null ? filename : "NULL"));
                cb.failure(null);
            }

        } else {
            // The message omits the path, unlike the file-type case above.
            Exception e = new Exception("File does not exist on upload");
            FirebaseCrashlytics mCrashLytics = FirebaseCrashlytics.getInstance();
            mCrashLytics.recordException(e);
            cb.failure(null);
        }

    }


    public static void uploadStoryDictationMedia(final Context context, final Uri fileUri, final String storyId, final Date recordedDate, final String type, final ArrayList<StoryMediaRecordSegment> syncSegments, final ProgressRequestBody.UploadProgressCallback uploadProgressCallback, final Callback<Responses.BaseResponse> cb) {

        // A missing story id or recording date fails at once. cb.failure is handed to
        // ThreadUtil.executeOnMainThread rather than called inline.
        if (TextUtils.isEmpty(storyId) || recordedDate == null) {
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cb.failure(null);
                }
            });
            return;
        }

        // The Uri is resolved to a file path through FileUtil.getPath, and only a resolvable path
        // goes on to the upload.
        String mediaPath = FileUtil.getPath(context, fileUri);
        if (mediaPath != null) {
            FileUploadService service = ServiceGenerator.createService(UserData.getUploadEndpoint(), FileUploadService.class);

            File f = new File(mediaPath);
            if (f.exists()) {
                Log.i(TAG, "File Exists!");

                Uri filePathUri = Uri.parse(mediaPath);
                // The path is parsed back into a Uri and turned into a string before the extension
                // is taken; the MIME lookup then matches the other uploads.
                final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePathUri.toString());
                String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                if (fileType != null) {
                    // create RequestBody instance from file
                    String noUploadIdentifier = "0";
                    ProgressRequestBody requestFile = new ProgressRequestBody(fileType, f, noUploadIdentifier, uploadProgressCallback);

                    // MultipartBody.Part is used to send also the actual file name
                    MultipartBody.Part body = MultipartBody.Part.createFormData("userfile", f.getName(), requestFile);

                    // The authentication token is sent again as the key form part.
                    RequestBody token = RequestBody.create(MultipartBody.FORM, UserData.getAuthenticationToken());

                    // Raw list of maps, one per segment, which Gson serializes as a JSON array of
                    // objects.
                    ArrayList datamap = new ArrayList();
                    // A null segment list leaves the array empty, so sync_segments is still sent
                    // as an empty array rather than left out.
                    if (syncSegments != null) {
                        Iterator<StoryMediaRecordSegment> syncItr = syncSegments.iterator();
                        while (syncItr.hasNext()) {
                            StoryMediaRecordSegment currentSegement = syncItr.next();
                            Map<String, Double> datamapEntry = new HashMap<String, Double>();

                            // Millisecond fields are divided by 1000.0 to send seconds as doubles:
                            // a segment from 1500 to 4250 ms becomes 1.5 and 4.25.
                            datamapEntry.put("story_start_point", currentSegement.storyStartMillis / 1000.0);
                            datamapEntry.put("story_end_point", currentSegement.storyStopMillis / 1000.0);
                            datamapEntry.put("sync_start_point", currentSegement.mediaStartMillis / 1000.0);
                            datamapEntry.put("sync_end_point", currentSegement.mediaStopMillis / 1000.0);

                            datamap.add(datamapEntry);
                        }
                    }

                    Map<String, Object> metaDataMap = new HashMap<String, Object>();
                    metaDataMap.put("eventstory_id", storyId);
                    // recorded uses the shared time-zone date format.
                    metaDataMap.put("recorded", FormattingUtil.formatDateWithTimezone(recordedDate));
                    
                    String suffix = "-commentary";
                    // The caller's type gets -commentary appended, so abc becomes abc-commentary,
                    // while sub_type is always commentary.
                    metaDataMap.put("type", type + suffix);
                    metaDataMap.put("sub_type", "commentary");

                    metaDataMap.put("sync_segments", datamap);

                    String metaDataString = GsonUtil.toJson(metaDataMap);

                    // add another part within the multi-part request
                    RequestBody supplementalData = RequestBody.create(MultipartBody.FORM, metaDataString);

                    // Uses the same eventstorymedia path as uploadEventStory, through a separately
                    // declared service method.
                    Call<ResponseBody> call = service.uploadEventStoryMedia(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), token, supplementalData, body);

                    call.enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, final retrofit2.Response<ResponseBody> response) {
                            Log.v("Upload", "success");
                            if (response != null && response.body() != null) {
                                try {
                                    String bodyString = response.body().string();

                                    // The body is only checked for the error marker and never
                                    // parsed; success passes null, so cb gets no response object
                                    // even when the server returned one.
                                    if (bodyString != null && !bodyString.contains("PHP Error")) {
                                        if (cb != null) {
                                            cb.success(null, null);
                                        }
                                    } else {
                                        this.onFailure(call, new Throwable());
                                    }
                                } catch (IOException e) {
                                    Log.e(TAG, "IOException on uploadFile result: " + e.getLocalizedMessage());
                                    this.onFailure(call, new Throwable());
                                }
                            } else if (response != null && response.isSuccessful()) {
                                // A null body on a successful status is reported as
                                // success(null, null); error statuses go to onFailure.
                                cb.success(null, null);
                            } else {
                                // A missing response, or an unsuccessful status with no body,
                                // becomes a failure through onFailure.
                                this.onFailure(call, new Throwable());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.e("Upload error:", t.getMessage() != null ? t.getMessage() : "NULL");
                            // Every failure path ends here with cb.failure(null).
                            cb.failure(null);
                        }
                    });

                } else {
                    // An unrecognized extension is recorded with Crashlytics, logged, and reported
                    // as failure without sending anything.
                    Exception e = new Exception("No filetype when uploading file, Filename=" + (mediaPath != null ? mediaPath : "NULL"));
                    FirebaseCrashlytics mCrashLytics = FirebaseCrashlytics.getInstance();
                    mCrashLytics.recordException(e);
                    Log.e("Upload error:", "No filetype when uploading file, Filename=" + (mediaPath != null ? mediaPath : "NULL"));
                    cb.failure(null);
                }
            } else {
                Exception e = new Exception("File does not exist on upload");
                FirebaseCrashlytics mCrashLytics = FirebaseCrashlytics.getInstance();
                mCrashLytics.recordException(e);
                cb.failure(null);
            }
        }

    }


    public static void uploadEventStory(Context context, Uri fileUri, String storyId, boolean firstItemLandscape, Date created, ProgressRequestBody.UploadProgressCallback uploadProgressCallback, final Callback<Responses.BaseResponse> cb) {
        // Same path resolution, file check and MIME lookup as uploadMedia; what differs is the
        // fixed metadata and the event-story endpoint.
        String mediaPath = FileUtil.getPath(context, fileUri);
        if (mediaPath != null) {
            FileUploadService service = ServiceGenerator.createService(UserData.getUploadEndpoint(), FileUploadService.class);

            File f = new File(mediaPath);
            if (f.exists()) {
                Log.i(TAG, "File Exists!");

                Uri filePathUri = Uri.parse(mediaPath);
                final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePathUri.toString());
                String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                if (fileType != null) {
                    // create RequestBody instance from file
                    String noUploadIdentifier = "0";
                    // Uses the same constant progress identifier 0 as the dictation upload.
                    ProgressRequestBody requestFile = new ProgressRequestBody(fileType, f, noUploadIdentifier, uploadProgressCallback);

                    // MultipartBody.Part is used to send also the actual file name
                    MultipartBody.Part body = MultipartBody.Part.createFormData("userfile", f.getName(), requestFile);

                    RequestBody token = RequestBody.create(MultipartBody.FORM, UserData.getAuthenticationToken());

                    Map<String, Object> metaDataMap = new HashMap<String, Object>();
                    metaDataMap.put("eventstory_id", storyId);
                    metaDataMap.put("recorded", FormattingUtil.formatDateWithTimezone(created));
                    // The type is always video-video, whatever the file's MIME type.
                    metaDataMap.put("type", "video-video");
                    if (firstItemLandscape) {
                        // cover_orientation is added only for a landscape first item, with the
                        // constant 8. Otherwise the key is left out rather than set to another
                        // value.
                        final int ORIENTATION_LANDSCAPE = 8;
                        metaDataMap.put("cover_orientation", ORIENTATION_LANDSCAPE);
                    }

                    String metaDataString = GsonUtil.toJson(metaDataMap);

                    // add another part within the multi-part request
                    RequestBody supplementalData = RequestBody.create(MultipartBody.FORM, metaDataString);

                    Call<ResponseBody> call = service.uploadEventStory(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), token, supplementalData, body);

                    call.enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, final retrofit2.Response<ResponseBody> response) {
                            Log.v("Upload", "success");
                            Responses.BaseResponse responseObj = null;
                            if (response != null && response.body() != null) {
                                try {
                                    String bodyString = response.body().string();

                                    if (bodyString != null && !bodyString.contains("PHP Error")) {
                                        // Parsed into BaseResponse so cb receives the server's
                                        // reply, unlike the dictation upload, which passes null.
                                        responseObj = GsonUtil.fromJson(bodyString, Responses.BaseResponse.class);

                                        if (cb != null) {
                                            cb.success(responseObj, null);
                                        }
                                    } else {
                                        this.onFailure(call, new Throwable());
                                    }
                                } catch (IOException e) {
                                    Log.e(TAG, "IOException on uploadFile result: " + e.getLocalizedMessage());
                                    this.onFailure(call, new Throwable());
                                }
                            } else if (response != null && response.isSuccessful()) {
                                cb.success(null, null);
                            } else {
                                this.onFailure(call, new Throwable());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.e("Upload error:", t.getMessage() != null ? t.getMessage() : "NULL");
                            // Any failure, including the error marker and read errors routed here
                            // above, reaches cb as null.
                            cb.failure(null);
                        }
                    });
                } else {
                    Exception e = new Exception("No filetype when uploading file, Filename=" + (mediaPath != null ? mediaPath : "NULL"));
                    FirebaseCrashlytics mCrashLytics = FirebaseCrashlytics.getInstance();
                    mCrashLytics.recordException(e);
                    Log.e("Upload error:", "No filetype when uploading file, Filename=" + (mediaPath != null ? mediaPath : "NULL"));
                    cb.failure(null);
                }

            } else {
                Exception e = new Exception("File does not exist on upload");
                FirebaseCrashlytics mCrashLytics = FirebaseCrashlytics.getInstance();
                mCrashLytics.recordException(e);
                cb.failure(null);
            }
        }
    }


    /**
     * Upload a media file.
     */
    public static void uploadMedia(Context context, Uri fileUri, String uploadIdentifier, String uploadFilename, FileUploadService.FileUploadType uploadType, String metaDataString, ProgressRequestBody.UploadProgressCallback uploadProgressCallback, final Callback<Responses.UploadResponse> cb) {
        // Shared by the photo, video and cover-photo flows. uploadIdentifier and the progress
        // callback go to ProgressRequestBody, while uploadFilename is the name the server sees,
        // which can differ from the local file name.
        String mediaPath = FileUtil.getPath(context, fileUri);
        if (mediaPath != null) {
            FileUploadService service = ServiceGenerator.createService(UserData.getUploadEndpoint(), FileUploadService.class);

            File f = new File(mediaPath);
            if (f.exists()) {
                Log.i(TAG, "File Exists!");

                Uri filePathUri = Uri.parse(mediaPath);
                final String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePathUri.toString());
                String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
                if (fileType != null) {
                    // create RequestBody instance from file
                    ProgressRequestBody requestFile = new ProgressRequestBody(fileType, f, uploadIdentifier, uploadProgressCallback);

                    // MultipartBody.Part is used to send also the actual file name
                    MultipartBody.Part body = MultipartBody.Part.createFormData("userfile", uploadFilename, requestFile);

                    // The key part repeats the authentication token already sent in the header.
                    RequestBody token = RequestBody.create(MultipartBody.FORM, UserData.getAuthenticationToken());

                    // add another part within the multi-part request
                    RequestBody supplementalData = RequestBody.create(MultipartBody.FORM, metaDataString);

                    Call<ResponseBody> call = null;
                    // Only three of the four FileUploadType values map to an endpoint.
                    // FileUploadTypeEventStory or a null type reaches the last branch, which logs
                    // and returns before any request.
                    if (uploadType == FileUploadService.FileUploadType.FileUploadTypePhoto) {
                        call = service.uploadPhoto(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), token, supplementalData, body);
                    } else if (uploadType == FileUploadService.FileUploadType.FileUploadTypeVideo) {
                        call = service.uploadVideo(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), token, supplementalData, body);
                    } else if (uploadType == FileUploadService.FileUploadType.FileUploadNewEventCover) {
                        call = service.uploadEventCoverPhoto(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), token, supplementalData, body);
                    } else {
                        Log.e(TAG, "Unknown upload type for file");
                        return;
                    }

                    call.enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, final retrofit2.Response<ResponseBody> response) {
                            Log.v("Upload", "success");
                            Responses.UploadResponse responseObj = null;
                            if (response != null && response.body() != null) {
                                try {
                                    String bodyString = response.body().string();

                                    // The same error-marker check as the story uploads; a passing
                                    // body is parsed into UploadResponse.
                                    if (bodyString != null && !bodyString.contains("PHP Error")) {
                                        responseObj = GsonUtil.fromJson(bodyString, Responses.UploadResponse.class);
                                        Log.i(TAG, "Upload Success, calling callback success");
                                        // Unlike the story uploads, cb is used here without a null
                                        // check, so callers must supply one.
                                        cb.success(responseObj, null);
                                    } else {
                                        Log.e(TAG, "UploadError: bodyString is invalid: " + (bodyString != null ? bodyString : "null"));
                                        this.onFailure(call, new Throwable());
                                    }
                                } catch (IOException e) {
                                    Log.e(TAG, "IOException on uploadFile result: " + e.getLocalizedMessage());
                                    this.onFailure(call, new Throwable());
                                }
                            } else if (response != null && response.isSuccessful()) {
                                // A null body on a successful status is reported as success
                                // with a null result; error statuses go to onFailure.
                                Log.i(TAG, "Upload Success, calling callback success");
                                cb.success(null, null);
                            } else {
                                this.onFailure(call, new Throwable());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.e("Upload error:", t.getMessage() != null ? t.getMessage() : "NULL");
                            // Network errors and every failure routed here above end in
                            // cb.failure(null).
                            cb.failure(null);
                        }
                    });
                } else {
                    // An unrecognized extension is recorded with Crashlytics, logged, and reported
                    // as failure without sending anything.
                    Exception e = new Exception("No filetype when uploading file, Filename=" + (mediaPath != null ? mediaPath : "NULL"));
                    FirebaseCrashlytics mCrashLytics = FirebaseCrashlytics.getInstance();
                    mCrashLytics.recordException(e);
                    Log.e("Upload error:", "No filetype when uploading file, Filename=" + (mediaPath != null ? mediaPath : "NULL"));
                    cb.failure(null);
                }
            } else {
                Exception e = new Exception("File does not exist on upload");
                FirebaseCrashlytics mCrashLytics = FirebaseCrashlytics.getInstance();
                mCrashLytics.recordException(e);
                cb.failure(null);
            }
        }
    }

    public static void getStoryForStoryId(final String storyId, final Callback<Responses.StoryResponse> cb) {
        // getStoryForStoryId and getEventStoryForId both take a story id but call different
        // service methods and return different response types.
        NetworkManager.get().getZenneRixService().getEventStory(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), storyId, cb);
    }

    public static void getEventStoryForId(final String storyId, final Callback<Responses.SingEventStoryResponse> cb) {
        NetworkManager.get().getZenneRixService().getEventStoryForStoryId(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), storyId, cb);
    }

    public static void unlinkEventFromPhoto(final String photoId, final String eventId, Callback<Responses.BaseResponse> cb) {
        // Identifies a single link by the pair of photo id and event id, the same pair linkPhoto
        // sends.
        ZenneRixService.UnlinkPhotoEventBody body = new ZenneRixService.UnlinkPhotoEventBody();
        body.photo_id = photoId;
        body.event_id = eventId;
        NetworkManager.get().getZenneRixService().unlinkEventFromPhoto(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    public static void getPhotoLinkEvents(final String photoId, Callback<Responses.GetPhotoLinkEvents> cb) {
        // The photo's linked events come back in GetPhotoLinkEvents, keyed only by photoId.
        NetworkManager.get().getZenneRixService().getPhotoLinkedEvents(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), photoId, cb);
    }

    public static void getEventPlotDetails(final String eventId, Callback<Responses.GetEventPlot> cb) {
        NetworkManager.get().getZenneRixService().getEventPlot(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), eventId, cb);
    }

    /**
     * Retrieve the comments for the specified event
     */
    public static void getEventComments(String eventId, int offset, int limit, Callback<Responses.GetComments> cb) {
        // offset comes before limit in both comment fetches.
        NetworkManager.get().getZenneRixService().getEventComments(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), eventId, offset, limit, cb);
    }

    /**
     * Retrieve the comments for the specified photo
     */
    public static void getPhotoComments(String photoId, int offset, int limit, Callback<Responses.GetComments> cb) {
        NetworkManager.get().getZenneRixService().getPhotoComments(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), photoId, offset, limit, cb);
    }

    /**
     * Post a comment to the specified event
     */
    public static void postEventComment(String eventId, String comment, Callback<Responses.PostComment> cb) {
        // Type 2 marks the target as an event; postPhotoComment uses 1 on the same endpoint and
        // body, and the delete calls use the same numbering.
        ZenneRixService.PostCommentBody body = new ZenneRixService.PostCommentBody();
        body.Comment = new ZenneRixService.PostCommentBody.Params();
        body.Comment.id = eventId;
        body.Comment.type = 2;
        // Content is encoded like other user text. Comment.id here is the event's id, not a
        // comment id.
        body.Comment.content = PPTextUtils.encodeUTF8String(comment);
        NetworkManager.get().getZenneRixService().postComment(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Delete the specified comment
     */
    public static void deleteEventComment(String commentId, Callback<Responses.BaseResponse> cb) {
        // Deletion sends the comment's own id with the type of its parent: 2 here and 1 in
        // deletePhotoComment.
        ZenneRixService.DeleteCommentBody body = new ZenneRixService.DeleteCommentBody();
        body.Comment = new ZenneRixService.DeleteCommentBody.Params();
        body.Comment.id = commentId;
        body.Comment.type = 2;
        NetworkManager.get().getZenneRixService().deleteComment(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Post a comment to the specified photo
     */
    public static void postPhotoComment(String photoId, String comment, Callback<Responses.PostComment> cb) {
        ZenneRixService.PostCommentBody body = new ZenneRixService.PostCommentBody();
        body.Comment = new ZenneRixService.PostCommentBody.Params();
        body.Comment.id = photoId;
        body.Comment.type = 1;
        body.Comment.content = PPTextUtils.encodeUTF8String(comment);
        NetworkManager.get().getZenneRixService().postComment(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Delete the comment for the specified photo
     */
    public static void deletePhotoComment(String commentId, Callback<Responses.BaseResponse> cb) {
        ZenneRixService.DeleteCommentBody body = new ZenneRixService.DeleteCommentBody();
        body.Comment = new ZenneRixService.DeleteCommentBody.Params();
        body.Comment.id = commentId;
        body.Comment.type = 1;
        NetworkManager.get().getZenneRixService().deleteComment(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Like the given photo
     */
    public static void likePhoto(String photoId, Callback<Responses.VoteResult> cb) {
        // Likes and unlikes share one vote endpoint: type 1 for photos and 2 for events, with
        // value the string true or false from String.valueOf.
        ZenneRixService.VoteBody body = new ZenneRixService.VoteBody();
        body.Vote = new ZenneRixService.VoteBody.Params();
        body.Vote.type = 1;
        body.Vote.id = photoId;
        body.Vote.value = String.valueOf(true);
        NetworkManager.get().getZenneRixService().vote(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Unlike the given photo
     */
    public static void unlikePhoto(String photoId, Callback<Responses.VoteResult> cb) {
        // Same body as likePhoto with value false.
        ZenneRixService.VoteBody body = new ZenneRixService.VoteBody();
        body.Vote = new ZenneRixService.VoteBody.Params();
        body.Vote.type = 1;
        body.Vote.id = photoId;
        body.Vote.value = String.valueOf(false);
        NetworkManager.get().getZenneRixService().vote(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Like the given event
     */
    public static void likeEvent(String eventId, Callback<Responses.VoteResult> cb) {
        // Event like, type 2 with value true.
        ZenneRixService.VoteBody body = new ZenneRixService.VoteBody();
        body.Vote = new ZenneRixService.VoteBody.Params();
        body.Vote.type = 2;
        body.Vote.id = eventId;
        body.Vote.value = String.valueOf(true);
        NetworkManager.get().getZenneRixService().vote(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Unlike the given event
     */
    public static void unlikeEvent(String eventId, Callback<Responses.VoteResult> cb) {
        // Event unlike, type 2 with value false.
        ZenneRixService.VoteBody body = new ZenneRixService.VoteBody();
        body.Vote = new ZenneRixService.VoteBody.Params();
        body.Vote.type = 2;
        body.Vote.id = eventId;
        body.Vote.value = String.valueOf(false);
        NetworkManager.get().getZenneRixService().vote(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Retrieves the predefined flag reasons available for a photo or an event
     */
    public static void getFlagReasons(Callback<Responses.GetFlagReasons> cb) {
        NetworkManager.get().getZenneRixService().getFlagReasons(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), cb);
    }

    /**
     * Flags a photo as exhibiting inappropriate behavior.
     */
    public static void flagPhoto(String photoId, int reasonId, String comment, Callback<Responses.Flag> cb) {
        // Flags use the same numbering as votes and comments, photo 1 and event 2. A null comment
        // is sent as an empty string.
        ZenneRixService.FlagBody body = new ZenneRixService.FlagBody();
        body.Flag = new ZenneRixService.FlagBody.Params();
        body.Flag.id = photoId;
        body.Flag.type = 1;
        body.Flag.reason = reasonId;
        body.Flag.comment = (comment == null ? "" : comment);
        NetworkManager.get().getZenneRixService().flag(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Flags an event as exhibiting inappropriate behavior.
     */
    public static void flagEvent(String eventId, int reasonId, String comment, Callback<Responses.Flag> cb) {
        // Same as flagPhoto with type 2 for an event.
        ZenneRixService.FlagBody body = new ZenneRixService.FlagBody();
        body.Flag = new ZenneRixService.FlagBody.Params();
        body.Flag.id = eventId;
        body.Flag.type = 2;
        body.Flag.reason = reasonId;
        body.Flag.comment = (comment == null ? "" : comment);
        NetworkManager.get().getZenneRixService().flag(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Link the given photo to an event
     */
    public static void linkPhoto(String eventId, String photoId, Callback<Responses.BaseResponse> cb) {
        // Pairs the event and the photo in a Link wrapper; unlinkEventFromPhoto sends the same two
        // ids to undo it.
        ZenneRixService.LinkPhotoBody body = new ZenneRixService.LinkPhotoBody();
        body.Link = new ZenneRixService.LinkPhotoBody.Params();
        body.Link.event_id = eventId;
        body.Link.photo_id = photoId;
        NetworkManager.get().getZenneRixService().linkPhoto(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Retrieve the list of users the specified account is following
     */
    public static void getFollowing(String userId, Callback<Responses.GetFollowing> cb) {
        NetworkManager.get().getZenneRixService().getFollowing(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), userId, cb);
    }

    /**
     * Retrieve the list of users who are following the specified account
     */
    public static void getFollowers(final String userId, Callback<Responses.GetFollowers> cb) {
        NetworkManager.get().getZenneRixService().getFollowers(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), userId, cb);
    }

    /**
     * Follow the specified user
     */
    public static void followUser(String userId, Callback<Responses.FollowUser> cb) {
        // Follow and unfollow share one body and endpoint; value is the string true or false.
        ZenneRixService.FollowUserBody body = new ZenneRixService.FollowUserBody();
        body.Follow = new ZenneRixService.FollowUserBody.Params();
        body.Follow.id = userId;
        body.Follow.value = String.valueOf(true);
        NetworkManager.get().getZenneRixService().followUser(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Unfollow the specified user
     */
    public static void unfollowUser(String userId, Callback<Responses.FollowUser> cb) {
        ZenneRixService.FollowUserBody body = new ZenneRixService.FollowUserBody();
        body.Follow = new ZenneRixService.FollowUserBody.Params();
        body.Follow.id = userId;
        // Same body as followUser with value false.
        body.Follow.value = String.valueOf(false);
        NetworkManager.get().getZenneRixService().followUser(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Retrieve the privacy policy
     */
    public static void getPrivacyPolicy(Callback<Responses.PrivacyPolicy> cb) {
        // Sent without an authentication token, so it does not depend on a signed-in user.
        NetworkManager.get().getZenneRixService().getPrivacyPolicy(getUserAgentString(), appToken(), cb);
    }

    /**
     * Retrieve the products of the specified event
     */
    public static void getEventProducts(String eventId, Callback<Responses.ProductResponse> cb) {
        String token = UserData.getAuthenticationToken();
        NetworkManager.get().getZenneRixService().getEventProducts(getUserAgentString(), token, appToken(), eventId, cb);
    }

    /**
     * Sends a message to the specified account
     */
    public static void chatPosted(final String destAccountId, final String message, final Callback<Responses.BaseResponse> cb) {
        // The message is sent as given, without the encoding applied to comments and names.
        ZenneRixService.ChatPostedBody body = new ZenneRixService.ChatPostedBody();
        body.account_id = destAccountId;
        body.message = message;
        NetworkManager.get().getZenneRixService().postChat(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, cb);
    }

    /**
     * Search for users based on the search string
     */
    public static void searchForPeople(final String searchString, final Callback<Responses.SearchPeopleResponse> cb) {
        // Searches username and both name fields, sorted by last name ascending. Callers get a
        // single page with limit 50 at offset 0 and no way to ask for more.
        String searchIn = "username,first_name,last_name";
        String sort = "last_name";
        String sortDir = "asc";
        final int limit = 50;
        final int offset = 0;
        NetworkManager.get().getZenneRixService().searchPeople(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), searchIn, searchString, sort, sortDir, limit, offset, cb);
    }

    /**
     * Retrieve a list of sent invites for collaborating with other users on a Tell a Story
     */
    public static void listOfSentTellStoryInvites(final Callback<Responses.GetTellStoryInvitesResponse> callback) {
        // The three invite lists differ only in the service method called; each needs just the
        // standard headers.
        NetworkManager.get().getZenneRixService().getSentTellStoryInvites(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), callback);
    }

    /**
     * Retrieve a list of new received invites for collaborating with other users on a Tell a Story
     */
    public static void listOfReceivedTellStoryInvites(final Callback<Responses.GetTellStoryInvitesResponse> callback) {
        NetworkManager.get().getZenneRixService().getReceivedTellStoryInvites(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), callback);
    }

    /**
     * Retrieve a list of complete invites for collaborating with other users on a Tell a Story
     */
    public static void listOfCompleteTellStoryInvites(final Callback<Responses.GetTellStoryInvitesResponse> callback) {
        NetworkManager.get().getZenneRixService().getCompletedTellStoryInvites(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), callback);
    }

    /**
     * decline an invite for collaborating with other users on a Tell a Story
     */
    public static void declineTellStoryRequest(final String collaboratorStoryId, final Callback<Responses.BaseResponse> callback) {
        ZenneRixService.DeclineStoryRequestBody body = new ZenneRixService.DeclineStoryRequestBody();
        // Only the id of the collaboration record is sent.
        body.id = collaboratorStoryId;
        NetworkManager.get().getZenneRixService().declineTellStoryRequest(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, callback);
    }

    /**
     * Update an invite for collaborating with other users on a Tell a Story
     */
    public static void updateCollaboratorForEventStory(final String collaboratorStoryId, final String message, final String type, final Callback<Responses.BaseResponse> callback) {
        ZenneRixService.UpdateCollaboratorForStoryBody body = new ZenneRixService.UpdateCollaboratorForStoryBody();
        // Only the message and the commentary permission are sent; unlike
        // assignCollaboratorToEventStory, no role is set.
        body.message = message;
        body.permissions = new ZenneRixService.UpdateCollaboratorForStoryBody.Permissions();
        body.permissions.commentary = type;
        body.eventstorycontributor_id = collaboratorStoryId;

        NetworkManager.get().getZenneRixService().updateCollaboratorForEventStory(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), body, callback);
    }

    public static void getAvailableGeofilters(LatLng location, Date date, int offset, int limit, Callback<Responses.GetGeofiltersResponse> callback) {
        // location must be non-null; its coordinates and the paging values go to the service,
        // offset before limit.
        NetworkManager.get().getZenneRixService().getAvailableGeofilters(getUserAgentString(), UserData.getAuthenticationToken(), appToken(), location.latitude, location.longitude, offset, limit, callback);
    }

    /**
     * Randomly generate a new alphanumeric password
     */
    private static String generateRandomPassword() {
        // Builds 10 characters, each drawn independently and uniformly from the 62 letters and
        // digits. SecureRandom is used instead of java.util.Random.
        StringBuilder stringBuilder = new StringBuilder(10);
        final String alphaNumericSet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXZY0123456789";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 10; i++) {
            // nextInt(62) yields 0 to 61, each a valid index into the set.
            stringBuilder.append(alphaNumericSet.charAt(random.nextInt(alphaNumericSet.length())));
        }
        return stringBuilder.toString();
    }

    /**
     * Retrofit 2 declarations for the multipart uploads. Every method takes the same three headers
     * and a key part, and all but the my-story upload also take a supplemental_data part holding
     * JSON metadata.
     */
    public interface FileUploadService {
        /**
         * FileUploadTypeEventStory has no branch in uploadMedia; event story files go through
         * uploadEventStory instead.
         */
        enum FileUploadType {
            FileUploadTypePhoto,
            FileUploadTypeVideo,
            FileUploadTypeEventStory,
            FileUploadNewEventCover
        }

        /**
         * A leading slash makes Retrofit 2 resolve the path against the host root, dropping any
         * path in the base URL; the coverphoto and mystory paths without a slash are resolved
         * relative to it.
         */
        @POST("/upload/do_upload")
        @Multipart
        Call<ResponseBody> uploadPhoto(@Header("User-Agent") String userAgent,
                                       @Header("X-AUTH-TOKEN") String token,
                                       @Header("X-APP-TOKEN") String appToken,
                                       @Part("key") RequestBody key,
                                       @Part("supplemental_data") RequestBody metaData,
                                       @Part MultipartBody.Part fileOrUrl);

        /**
         * Also an absolute path, resolved from the host root of the upload endpoint.
         */
        @POST("/api/upload/video")
        @Multipart
        Call<ResponseBody> uploadVideo(@Header("User-Agent") String userAgent,
                                       @Header("X-AUTH-TOKEN") String token,
                                       @Header("X-APP-TOKEN") String appToken,
                                       @Part("key") RequestBody key,
                                       @Part("supplemental_data") RequestBody metaData,
                                       @Part MultipartBody.Part fileOrUrl);

        /**
         * No leading slash, so this path is appended to the base URL's own path.
         */
        @POST("api/upload/coverphoto")
        @Multipart
        Call<ResponseBody> uploadEventCoverPhoto(@Header("User-Agent") String userAgent,
                                                 @Header("X-AUTH-TOKEN") String token,
                                                 @Header("X-APP-TOKEN") String appToken,
                                                 @Part("key") RequestBody key,
                                                 @Part("supplemental_data") RequestBody metaData,
                                                 @Part MultipartBody.Part fileOrUrl);

        /**
         * {type} is filled with the media type chosen in uploadMyStoryMedia, such as video.
         */
        @POST("api/upload/mystory/{type}")
        @Multipart
        Call<ResponseBody> uploadMyStoryMediaItem(@Header("User-Agent") String userAgent,
                                                  @Header("X-AUTH-TOKEN") String token,
                                                  @Header("X-APP-TOKEN") String appToken,
                                                  @Path("type") String type,
                                                  @Part("key") RequestBody key,
                                                  @Part MultipartBody.Part fileOrUrl);


        /**
         * Same path and parts as uploadEventStoryMedia, so the two declarations send identical
         * requests.
         */
        @POST("/api/upload/eventstorymedia")
        @Multipart
        Call<ResponseBody> uploadEventStory(@Header("User-Agent") String userAgent,
                                            @Header("X-AUTH-TOKEN") String token,
                                            @Header("X-APP-TOKEN") String appToken,
                                            @Part("key") RequestBody key,
                                            @Part("supplemental_data") RequestBody metaData,
                                            @Part MultipartBody.Part fileOrUrl);


        /**
         * Declared separately for the dictation upload, with the same parts as uploadEventStory.
         */
        @POST("/api/upload/eventstorymedia")
        @Multipart
        Call<ResponseBody> uploadEventStoryMedia(@Header("User-Agent") String userAgent,
                                                 @Header("X-AUTH-TOKEN") String token,
                                                 @Header("X-APP-TOKEN") String appToken,
                                                 @Part("key") RequestBody key,
                                                 @Part("supplemental_data") RequestBody metaData,
                                                 @Part MultipartBody.Part fileOrUrl);

    }
}
