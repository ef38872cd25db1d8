package com.zennerix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zennerix.busevents.UserAccountChangedEvent;
import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.busevents.event_changes.EventCheckInEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.PPNotificationManager;
import com.zennerix.view.camera.CompassView;
import com.squareup.otto.Subscribe;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * <code>UserData</code> manages the preferences stored for ZenneRix.
 *
 */
public class UserData {

	// ========================================================================
	// Private members
	// ========================================================================
	private String      m_localUserId;

	// ========================================================================
	// Constants
	// ========================================================================

	public enum UnitOfMeasure {
		Metric,
		Imperial
	}

	private static final String TAG = "UserData";

	/**
	 * These key strings name entries already stored on devices. Renaming one leaves the old value
	 * orphaned and the getter falls back to its default.
	 */
	private static final String KEY_VERSION = "version";
	private static final String KEY_LAST_COMPASS_MODE = "last_compass_mode";
	private static final CompassView.CompassMode COMPASS_MODE_DEFAULT = CompassView.CompassMode.CompassModeOff;
	private static final String KEY_HELP_MODE_ENABLED = "help_mode_enabled";
	private static final String KEY_NEW_NOTIFICATION_COUNT = "new_notification_count";
	private static final String KEY_UNITS_OF_MEASURE = "units_of_measure";
	private static final String KEY_AUTODETECTED_UNITS_OF_MEASURE = "autodetected_units_of_measure";
	private static final String KEY_UPLOAD_WIFI = "upload_wifi";
	private static final String KEY_APPROVE_PHOTOS = "approve_photos";
	private static final String KEY_NO_EVENT_UPLOAD_SETTING = "no_event_upload_setting";
	private static final String KEY_AUTH_TOKEN = "access_token";
	private static final String KEY_USER_ACCOUNT = "user_account";
	private static final String KEY_CHECKIN_EVENT = "checkin_event";
	private static final String KEY_LAST_CHECKED_IN_EVENT = "last_checked_in_event";
	private static final String KEY_AUTO_CHECK_IN = "auto_check_in";
	private static final String KEY_PP_LOGIN_EMAIL = "pp_login_email";
	private static final String KEY_UPLOAD_QUEUE = "upload_queue";
	private static final String KEY_USER_ACCOUNT_PERMISSIONS = "user_account_permissions";
	private static final String KEY_HOME_EVENT_FILTER = "home_event_filter";
	private static final String KEY_ENVIRONMENT = "environment";
	private static final String KEY_SAVE_TO_GALLERY = "save_to_gallery";

	// ========================================================================
	// Static Properties
	// ========================================================================

	private static UserData     s_userData;
	
	// Local user profile bitmap kept in memory.
	private static Bitmap s_localUserProfileBitmap = null;

	// ========================================================================
	// Public Methods
	// ========================================================================

	/*
	 * Static Version of Application Info
	 */
	public static String getVersion() {
		// Every value in this class lives in the "pickpocket-session" preferences file, and every
		// accessor must use that same file name.
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);

		return sharedPreferences.getString(KEY_VERSION, "");
	}

	/* 
	 * Static Last Compass Mode
	 * Returns the stored CompassMode, or the default mode if none was stored.
	 */
	public static CompassView.CompassMode getLastCompassMode() {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);

		// The mode is stored by ordinal. Reordering or removing CompassMode constants changes what
		// stored values mean, and an ordinal past the end throws ArrayIndexOutOfBoundsException.
		return CompassView.CompassMode.values()[sharedPreferences.getInt(KEY_LAST_COMPASS_MODE, COMPASS_MODE_DEFAULT.ordinal())];
	}

	public static void setLastCompassMode(final CompassView.CompassMode cm) {
		setPreferenceInt(KEY_LAST_COMPASS_MODE, cm.ordinal());
	}
	
	/**
	 * Help Mode data is saved here rather than in a view so if app gets killed the setting is remembered.
	 */
	public static boolean isHelpModeEnabled() {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);

		return sharedPreferences.getBoolean(KEY_HELP_MODE_ENABLED, false);
	}
	
	/**
	 * Set Help Mode to true or false.
	 */
	public static void setHelpModeEnabled(final boolean enabled) {
		setPreferenceBoolean(KEY_HELP_MODE_ENABLED, enabled);
	}

	/**
	 * Get the current server environment host, taken from the production environment resource.
	 */
	public static String getEnvironment() {
		return ZenneRixApp.getAppContext().getString(R.string.production_environment);
	}

	/**
	 * Set the server environment for the application.
	 */
	public static void setEnvironment(String value) {
		setPreferenceString(KEY_ENVIRONMENT, value);
	}

	/**
	 * Returns the endpoint for backend functionality (non-uploads). The endpoint is based on
	 * the combination of the protocol for the application and the current selected environment.
	 */
	public static String getEndpoint() {
		try {
			return new URL(getProtocol(), getEnvironment(), "").toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "<invalid>";
		}
	}

	/**
	 * Return the endpoint for upload functionality. Currently, always the same as the endpoint.
	 */
	public static String getUploadEndpoint() {
		return getEndpoint();
	}

	public static String getPPLoginEmail() {
		return getPreferenceString(KEY_PP_LOGIN_EMAIL, null);
	}

	public static void setPPLoginEmail(String email) {
		setPreferenceString(KEY_PP_LOGIN_EMAIL, email);
	}

	public static int getNewNotificationCount() {
		return getPreferenceInt(KEY_NEW_NOTIFICATION_COUNT, 0);
	}

	public static void setNewNotificationCount(final int count) {
		setPreferenceInt(KEY_NEW_NOTIFICATION_COUNT, count);
	}

	public static UnitOfMeasure getUnitsOfMeasure() {
		// The value is stored by constant name. After a UnitOfMeasure constant is renamed, or for
		// any unknown stored string, valueOf throws IllegalArgumentException.
		return UnitOfMeasure.valueOf(getPreferenceString(KEY_UNITS_OF_MEASURE, UnitOfMeasure.Metric.name()));
	}

	public static void setUnitsOfMeasure(UnitOfMeasure um) {
		setPreferenceString(KEY_UNITS_OF_MEASURE, um.name());
	}

	public static boolean getAutodetectedUnitsOfMeasure() {
		return getPreferenceBoolean(KEY_AUTODETECTED_UNITS_OF_MEASURE, false);
	}

	public static void setAutodetectedUnitsOfMeasure(boolean detected) {
		setPreferenceBoolean(KEY_AUTODETECTED_UNITS_OF_MEASURE, detected);
	}

	public static boolean getWifiUploads() {
		return getPreferenceBoolean(KEY_UPLOAD_WIFI, false);
	}

	public static void setWifiUploads(boolean wifiUploads) {
		setPreferenceBoolean(KEY_UPLOAD_WIFI, wifiUploads);
	}

	public static boolean getApprovePhotos() {
		return getPreferenceBoolean(KEY_APPROVE_PHOTOS, true);
	}

	public static void setApprovePhotos(boolean approvePhotos) {
		setPreferenceBoolean(KEY_APPROVE_PHOTOS, approvePhotos);
	}
	
	public static String getNoEventUploadSetting() {
		return getPreferenceString(KEY_NO_EVENT_UPLOAD_SETTING, "secret");
	}
	
	public static void setNoEventUploadSetting(final String noEventuploadSetting) {
		setPreferenceString(KEY_NO_EVENT_UPLOAD_SETTING, noEventuploadSetting);
	}

	public static String getAuthenticationToken() {
		return getPreferenceString(KEY_AUTH_TOKEN, null);
	}

	public static void setAuthenticationToken(String authenticationToken) {
		setPreferenceString(KEY_AUTH_TOKEN, authenticationToken);
	}

	public static String getAutoCheckInValue() {
		return getPreferenceString(KEY_AUTO_CHECK_IN, "mine");
	}
	
	public static void setAutoCheckInValue(final String autoCheckInValue) {
		setPreferenceString(KEY_AUTO_CHECK_IN, autoCheckInValue);
	}
	
	/*
	 * Local User ID as String
	 * empty if not logged in
	 */
	public static String getLocalUserId() {
		// Requires init() to have run first, otherwise s_userData is null. The id is held only in
		// memory and is set from UserAccountChangedEvent. After a process start it stays empty
		// until that event is posted, even if a token is stored.
		String userId = s_userData.m_localUserId;
		return (userId==null)?"":userId;
	}
	
	public static boolean isAuthenticated() {
		// Authenticated here means a local user id is known. The stored authentication token is
		// not consulted.
		return !TextUtils.isEmpty(getLocalUserId());
	}
	
	/*
	 * Local User ID as Long
	 * may be 0 if no user ID stored
	 */
	@Deprecated
	public static long getLocalUserIdLong() {
		String userId = s_userData.m_localUserId;
		// Any non-numeric id, including an empty one, makes parseLong throw NumberFormatException.
		return (userId==null)?0:Long.parseLong(userId);
	}

	public static Responses.Account getUserAccount() {
		return getPreferenceFromJSON(KEY_USER_ACCOUNT, Responses.Account.class);
	}

	public static void setUserAccount(Responses.Account userAccount) {
		setPreferenceAsJSON(KEY_USER_ACCOUNT, userAccount);
	}

	/**
	 * If there is a logged in user currently, returns the currently logged in
	 * user as a person object otherwise returns null.
	 * 
	 */
	public static Person getLocalUserPerson() {
		Responses.Account account = getUserAccount();
		if (account != null) {
			return Person.personWithUserAccount(account);
		}
		return null;
	}
	
	public static Responses.AccountType getUserAccountPermissions() {
		return getPreferenceFromJSON(KEY_USER_ACCOUNT_PERMISSIONS, Responses.AccountType.class);
	}

	public static void setUserAccountPermissions(final Responses.AccountType accountPermissions) {
		setPreferenceAsJSON(KEY_USER_ACCOUNT_PERMISSIONS, accountPermissions);
	}

	public static Event getCheckinEvent() {
		return getPreferenceFromJSON(KEY_CHECKIN_EVENT, Event.class);
	}

	public static void setCheckinEvent(Event checkIn) {
		setPreferenceAsJSON(KEY_CHECKIN_EVENT, checkIn);
	}

	public static Event getLastCheckedInEvent() {
		return getPreferenceFromJSON(KEY_LAST_CHECKED_IN_EVENT, Event.class);
	}
	
	public static void setLastCheckedInEvent(Event lastCheckIn) {
		setPreferenceAsJSON(KEY_LAST_CHECKED_IN_EVENT, lastCheckIn);
	}

	/**
	 * Retrieves which home event filter, aka home event view is currently
	 * selected by the user.
	 * 
	 * @return Returns an integer representing a selected item returned by the
	 *         Home Filter Spinner.
	 */
	public static int getHomeEventView() {
		// Index 2 is selected by default.
		return getPreferenceInt(KEY_HOME_EVENT_FILTER, 2);
	}

	/**
	 * Stores into preferences which home event view is currently selected.
	 * 
	 * @param eventViewIndex
	 *            Currently selected index of the filter.
	 */
	public static void setHomeEventView(int eventViewIndex) {
		setPreferenceInt(KEY_HOME_EVENT_FILTER, eventViewIndex);
	}

	/**
	 * Returns whether photos should be saved to the built-in gallery on the device.
	 * Default is true.
	 */
	public static boolean getSaveToGallery() {
		return UserData.getPreferenceBoolean(KEY_SAVE_TO_GALLERY, true);
	}

	/**
	 * Sets whether photos should be saved to the built-in gallery on the device.
	 */
	public static void setSaveToGallery(boolean saveToGallery) {
		UserData.setPreferenceBoolean(KEY_SAVE_TO_GALLERY, saveToGallery);
	}

	// ========================================================================
	// Private Methods
	// ========================================================================

	/**
	 * Standard constructor.
	 */
	private UserData() {
		// Registers on the bus, so BusProvider must be initialized before init() runs. The
		// @Subscribe handlers below fire only for this registered instance.
		BusProvider.get().register(this);
	}

	// Creates the instance and detects the units of measure on first run
	public static void init(final Context context) {
		s_userData = new UserData();
		// Detection runs only while the flag is false. The flag is set at the end, so later starts
		// never overwrite the stored units.
		if (!UserData.getAutodetectedUnitsOfMeasure()) {
			String countryCode = UserData.getUserCountry(context);
			// Codes are compared in lower case, which matches getUserCountry's output. A null
			// country falls through to Metric.
			if (TextUtils.equals(countryCode, "us") ||
					TextUtils.equals(countryCode, "mm") ||
					TextUtils.equals(countryCode, "lr")) {
				UserData.setUnitsOfMeasure(UserData.UnitOfMeasure.Imperial);
			} else {
				UserData.setUnitsOfMeasure(UserData.UnitOfMeasure.Metric);
			}
			UserData.setAutodetectedUnitsOfMeasure(true);
		}
	}

	/**
	 * Returns the user's country using SIM information or network information.
	 * @param context to get user's country from.
	 * @return string name of user's country, null if cannot be determined
	 */
	private static String getUserCountry(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			// The SIM country is used first. The network country is consulted only on non-CDMA
			// phones, and only when the SIM gives no two-letter code. Any exception, such as a
			// null TelephonyManager, yields null.
			if (simCountry != null && simCountry.length() == 2) { // SIM card country code available
				return simCountry.toLowerCase(Locale.US);
			} else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // Not a CDMA device
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // Network country code available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		} catch (Exception e) {
			Timber.e("UserData::getUserCountry:" + e.getMessage());
		}
		return null;
	}

	@Subscribe
	public void onUserAccountChanged(UserAccountChangedEvent busEvent) {
		// An event with a null account is ignored, leaving the id and stored account unchanged.
		// Null permissions leave the previously stored permissions in place.
		if (busEvent.m_account != null) {
			m_localUserId = busEvent.m_account.id;
			// Whenever a User Account event occurs, store its data in a persistent manner.
			setUserAccount(busEvent.m_account);			
			
			if (busEvent.m_accountPermissions != null) {
				setUserAccountPermissions(busEvent.m_accountPermissions);
			}
		}
	}

	@Subscribe
	public void onEventCheckIn(EventCheckInEvent busEvent) {
		// Check-in writes both keys, while check-out below clears only the current one, so the
		// last checked-in event outlives check-out.
		setCheckinEvent(busEvent.m_event);
		setLastCheckedInEvent(busEvent.m_event);
		PPNotificationManager.get().updateCheckedInNotification();
	}

	@Subscribe
	public void onEventCheckOut(EventCheckOutEvent busEvent) {
		setCheckinEvent(null);
		PPNotificationManager.get().cancelCheckedInNotification();
	}

	@Subscribe
	public void onEventChanged(EventChangedEvent busEvent) {
		Event checkedInEvent = getCheckinEvent();
		if( checkedInEvent != null ) {
			// Assumes checkedInEvent.id is non-null. Only a change to the event the user is
			// checked into is stored.
			if (checkedInEvent.id.equals(busEvent.m_event.id)) {
				setCheckinEvent(busEvent.m_event);
				setLastCheckedInEvent(busEvent.m_event);
			}
		}
	}

	@Subscribe
	public void onUploadFinished(UploadFinishedEvent busEvent) {
		Event checkedInEvent = getCheckinEvent();
		// Each finished upload that names the checked-in event adds one to both counts, e.g.
		// photo_count 4 becomes 5. The change reaches storage only through the two setters below.
		if (checkedInEvent != null && busEvent != null && busEvent.m_eventIds != null
				&& busEvent.m_eventIds.contains(checkedInEvent.id)) {
			++checkedInEvent.photo_count;
			++checkedInEvent.my_photo_count;
			setCheckinEvent(checkedInEvent);
			setLastCheckedInEvent(checkedInEvent);
		}
	}

	// ========================================================================

	/**
	 * Get the protocol used for the application, always HTTPS.
	 */
	public static String getProtocol() {
		return "https";
	}

	private static String getPreferenceString(String key, String defaultValue) {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}

	private static void setPreferenceString(String key, String value) {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString(key, value);
		sharedPreferencesEditor.apply(); // Asynchronous write (as compared to commit())
	}

	private static int getPreferenceInt(String key, int defaultValue) {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key, defaultValue);
	}

	private static void setPreferenceInt(String key, int value) {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putInt(key, value);
		sharedPreferencesEditor.apply(); // Asynchronous write (as compared to commit())
	}

	private static boolean getPreferenceBoolean(String key, boolean defaultValue) {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, defaultValue);
	}

	private static void setPreferenceBoolean(String key, boolean value) {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean(key, value);
		sharedPreferencesEditor.apply(); // Asynchronous write (as compared to commit())
	}

	private static <T> T getPreferenceFromJSON(String key, Class<T> classOfT) {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);
		return GsonUtil.fromJson(sharedPreferences.getString(key, null), classOfT );
	}

	private static void setPreferenceAsJSON(String key, Object value) {
		SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences("pickpocket-session", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putString(key, GsonUtil.toJson(value));
		sharedPreferencesEditor.apply(); // Asynchronous write (as compared to commit())
	}

	
	public static void updateLocalUserProfileBitmap(Bitmap userProfileBitmap) {
		// Held only in memory and lost when the process ends.
		s_localUserProfileBitmap = userProfileBitmap;
	}
	
	public static void clearLocalUserProfileBitmap() {
		s_localUserProfileBitmap = null;
	}

	public static Bitmap getLocalUserProfileBitmap() {
		return s_localUserProfileBitmap;
	}

	public static boolean doesAccountTypeHaveSetCoverPermission(final Responses.AccountType userAccountPermissions) {
		boolean setCoverMode = false;
		// For example, settings {"admin": {"allow": {"set_cover": true}}} gives true. A missing
		// level, a non-Map "allow", or a non-Boolean set_cover such as the string "true" gives
		// false.
		if( userAccountPermissions != null && userAccountPermissions.settings != null && userAccountPermissions.settings.get("admin") != null) {
			Map<?, ?> adminObj = userAccountPermissions.settings.get("admin");
			Map<?, ?> allowObj = (adminObj != null && adminObj.containsKey("allow") && adminObj.get("allow") instanceof Map) ? (Map<?, ?>)adminObj.get("allow") : null;
			if( allowObj != null ) {
				Object setCover = allowObj.get("set_cover");
				if( setCover instanceof Boolean && (Boolean)setCover ) {
					setCoverMode = true;
				}
			}
		}
		return setCoverMode;
	}
}
