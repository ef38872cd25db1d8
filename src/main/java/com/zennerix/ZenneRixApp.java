/*
 * Sets up the app's process-wide singletons, connection and init flags, activity counting,
 * analytics and logout. onCreate first publishes the static context and instance, because UserData
 * and the other managers read preferences through getAppContext. It then initializes the bus
 * before UserData, whose constructor registers itself on BusProvider.get(). Logout runs as a
 * chain: logout optionally deletes the stored push token, then performRestLogoutCall calls the
 * backend, and either outcome ends in clearUserData, which wipes local state and opens the login
 * screen with a fresh task.
 */
package com.zennerix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zennerix.activity.login.LoginActivity;
import com.zennerix.busevents.UserAccountProvider;
import com.zennerix.busevents.WifiStateProvider;
import com.zennerix.busevents.busy_events.BusyStatusProvider;
import com.zennerix.busevents.data_retrieved_events.CategoriesProvider;
import com.zennerix.busevents.data_retrieved_events.LocalUserFollowProvider;
import com.zennerix.busevents.data_retrieved_events.LocalUserFollowersProvider;
import com.zennerix.busevents.data_retrieved_events.PrivacyPolicyProvider;
import com.zennerix.busevents.event_changes.EventCheckInProvider;
import com.zennerix.busevents.flag_events.FlagReasonsProvider;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.PPNotificationManager;
import com.zennerix.util.VideoCache;
import com.zennerix.util.notification.NotificationCenter;
import com.zennerix.util.stories.dictation.StoryMediaCache;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.view.typefaced.TypefaceManager;

import timber.log.Timber;

/**
 * <code>ZenneRixApp</code> is the main Application class.
 *
 */
public class ZenneRixApp extends Application {

	// ========================================================================
	// Private members
	// ========================================================================

	private boolean           m_isGPSEnabled;
	/**
	 * These connection flags are only written through the setters below; isConn combines the GSM
	 * and Wifi flags.
	 */
	private boolean           m_isConnGSM;
	private boolean           m_isConnWifi;
	private BusyStatusProvider m_busyStatusProvider;
	private UserAccountProvider m_userAccountProvider;
	private CategoriesProvider m_categoriesProvider;
	private EventCheckInProvider m_eventCheckInProvider;
	private FlagReasonsProvider m_flagReasonsProvider;
	private PrivacyPolicyProvider m_privacyPolicyProvider;
	private LocalUserFollowProvider m_localUserFollowProvider;
	private LocalUserFollowersProvider m_localUserFollowersProvider;
	private WifiStateProvider m_wifiStateProvider;

	/**
	 * onCreate sets all three init flags to false, and the init and reset methods toggle them;
	 * callers query them through the is methods.
	 */
	private boolean           m_initAppData;
	private boolean           m_initAppUser;
	private boolean           m_initConn;
	private String            m_firstName;
	private String            m_lastName;
	private String            m_email;
	/**
	 * Holds the number of activities created but not yet destroyed. For example, three creations
	 * and one destruction leave 2. onCreate resets it to 0 before registering the callbacks.
	 */
	private int               m_activityCount;
	private ActivityLifecycleCallbacks m_activityLifecycleCallbacks;
	
	private Tracker m_tracker;

	// ========================================================================
	// Public methods
	// ========================================================================

	public String getEmail() {
		return m_email;
	}

	public void setEmail(String email) {
		this.m_email = email;
	}

	public String getFirstName() {
		return m_firstName;
	}

	public void setFirstName(String firstName) {
		this.m_firstName = firstName;
	}

	public String getLastName() {
		return m_lastName;
	}

	public void setLastName(String lastName) {
		this.m_lastName = lastName;
	}

	public void initData() {
		this.m_initAppData = true;
	}

	public void resetData() {
		this.m_initAppData = false;
	}

	public boolean isInitData() {
		return m_initAppData;
	}

	public void initUser() {
		this.m_initAppUser = true;
	}

	public void resetUser() {
		this.m_initAppUser = false;
		// Besides the flag, the cached email and names are dropped, so their getters return null
		// until they are set again.
		this.m_email = null;
		this.m_firstName = null;
		this.m_lastName = null;
	}

	public boolean isInitUser() {
		return m_initAppUser;
	}

	public void initConn() {
		this.m_initConn = true;
	}

	public void resetConn() {
		this.m_initConn = false;
	}

	public boolean isInitConn() {
		return m_initConn;
	}

	public boolean isConnGSM() {
		return m_isConnGSM;
	}
	
	public boolean isGPSEnabled() {
		return m_isGPSEnabled;
	}

	public void setGPSEnabled(boolean new_value) {
		m_isGPSEnabled = new_value;
	}

	public void setConnGSM(boolean m_isConnGSM) {
		this.m_isConnGSM = m_isConnGSM;
	}

	public boolean isConnWifi() {
		return m_isConnWifi;
	}

	public void setConnWifi(boolean m_isConnWifi) {
		this.m_isConnWifi = m_isConnWifi;
	}

	/**
	 * Either link is enough: GSM false with Wifi true gives true, and only both false gives false.
	 */
	public boolean isConn() {
		return m_isConnGSM || m_isConnWifi;
	}

	// ========================================================================
	// Data Providers
	// ========================================================================

	public UserAccountProvider getUserAccountProvider()  { return m_userAccountProvider; }
	public CategoriesProvider getCategoriesProvider()  { return m_categoriesProvider; }
	public FlagReasonsProvider getFlagReasonsProvider() { return m_flagReasonsProvider; }
	public PrivacyPolicyProvider getPrivacyPolicyProvider() { return m_privacyPolicyProvider; }
	public WifiStateProvider getWifiStateProvider() { return m_wifiStateProvider; }
	public LocalUserFollowProvider getLocalUserFollowProvider() { return m_localUserFollowProvider; }
	public LocalUserFollowersProvider getLocalUserFollowersProvider() { return m_localUserFollowersProvider; }


	// ========================================================================
	// Private static members
	// ========================================================================

	private static Context s_context;
	private static ZenneRixApp s_instance;

	// ========================================================================
	// Public static methods
	// ========================================================================

	public static Context getAppContext() {
		// This is null until onCreate has run, so the UserData preference helpers, which call
		// getSharedPreferences on it, cannot be used before then.
		return s_context;
	}

	public static ZenneRixApp getInstance() {
		return s_instance;
	}
	

	public int getActivityCount() {
		return m_activityCount;
	}


	// ========================================================================
	// Overrides
	// ========================================================================

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// attachBaseContext runs before onCreate, so secondary dex files are installed before
		// onCreate loads any of the singleton classes.
		MultiDex.install(this);
	}


	// ========================================================================
	// Overrides
	// ========================================================================

	@Override
	public void onCreate() {
		super.onCreate();

		// Both statics must be set before the init calls below, since UserData.init reads and
		// writes preferences through getAppContext.
		s_context = getApplicationContext();
		s_instance = this;

		// The tree is planted before the managers start, so errors they log with Timber during
		// init reach it.
		Timber.plant(new CrashReportingTree());

		// Initialize objects
		BusProvider.init();
		NetworkManager.init(this);
		// UserData.init must follow BusProvider.init because it constructs the instance that
		// registers on the bus. On first run it also picks metric or imperial units from the SIM
		// or network country.
		UserData.init(this);
		UserProfileManager.init(this);
		PPNotificationManager.init(this);
		TypefaceManager.init(this);

		m_activityCount = 0;
		registerActivityLifecycleCallbacks(m_activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Counts up on creation and down on destruction, so the count covers activities
				// that still exist even while stopped.
				m_activityCount++;
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				m_activityCount--;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}
		});

		// Initialize providers
		m_busyStatusProvider = new BusyStatusProvider();
		// Most providers take this Application and are built only after the singletons above are
		// ready.
		m_userAccountProvider = new UserAccountProvider(this);
		m_categoriesProvider = new CategoriesProvider(this);
		m_eventCheckInProvider = new EventCheckInProvider(this);
		m_flagReasonsProvider = new FlagReasonsProvider(this);
		m_privacyPolicyProvider = new PrivacyPolicyProvider(this);
		m_localUserFollowProvider = new LocalUserFollowProvider(this);
		m_localUserFollowersProvider = new LocalUserFollowersProvider(this);
		m_wifiStateProvider = new WifiStateProvider(this);

		// Init values
		m_initAppData = false;
		m_initAppUser = false;
		m_initConn = false;

		// m_tracker is still null here, so getTracker creates the tracker and stores it in the
		// field.
		m_tracker = getTracker();
	}
	
	/**
	 * Returns the shared analytics Tracker, creating it on first use.
	 */
	synchronized public Tracker getTracker() {
		// The method is synchronized so that two concurrent first calls cannot each create a
		// separate tracker.
		if (m_tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.getLogger().setLogLevel(0);

			m_tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return m_tracker;
	}
	
	/**
	 * With both i overloads ending in the empty i, nothing is output. For example, e(t, "x") calls
	 * e("x"), which calls i("ERROR: x"), which does nothing; the Throwable is dropped on the way.
	 */
	private static class CrashReportingTree extends Timber.HollowTree {
		@Override
		public void i(String message, Object... args) {
		}

		@Override
		public void i(Throwable t, String message, Object... args) {
			i(message, args);
		}

		@Override
		public void e(String message, Object... args) {
			i("ERROR: " + message, args);
		}

		@Override
		public void e(Throwable t, String message, Object... args) {
			e(message, args);
		}
	}

	/**
	 * Logs out at the backend and clears the local user data regardless of
	 * whether that call succeeds.
	 */
	private void performRestLogoutCall() {
		// Both callbacks clear local data, so a failed backend logout still signs the user out on
		// this device.
		RestAPI.logout(new RetrofitCallback<Responses.BaseResponse>(this) {
			@Override
			protected void success(Responses.BaseResponse response) {
				clearUserData();
			}

			@Override
			protected void failure() {
				clearUserData();
			}
		});
	}

	/**
	 * Attempt to delete the existing firebase token from the backend (remove association between this
	 * user and device for notifications), then log out.
	 */
	public void logout() {
		// Retrieve the Firebase token so we can attempt to delete it from the backend
		SharedPreferences firebasePrefs = ZenneRixApp.getAppContext().getSharedPreferences("firebase_prefs", Context.MODE_PRIVATE);
		// An empty default means no token was saved, and then the deletion request is skipped.
		String firebaseTokenStr = firebasePrefs.getString("firebase_token", "");
		if (!TextUtils.isEmpty(firebaseTokenStr)) {
			NotificationCenter.deleteNotificationTokenFromBackend(firebaseTokenStr, new NotificationCenter.DeletePushTokenCallback() {
				@Override
				public void onPushTokenDeleted(String error) {
					// The error string passed to this callback is not examined.
					performRestLogoutCall(); // logout regardless of outcome
				}
			});
		} else {
			performRestLogoutCall();
		}
	}
	
	public void clearUserData() {
		// Cancel and delete uploads
		UploadManager.sharedInstance(getAppContext()).cancelAndDeleteAllUploads();
		// Clear caches
		UserProfileManager.get().clearProfilePicCache(UserData.getLocalUserId());
		NotificationCenter.sharedInstance(getAppContext()).clearAllNotifications(getAppContext());
		VideoCache.sharedInstance().clearCache();
		StoryMediaCache.sharedInstance(getAppContext()).clearCache();
		// Clear user data
		UserData.setAuthenticationToken(null);
		UserData.setUserAccount(null);
		UserData.setUserAccountPermissions(null);
		UserData.setCheckinEvent(null);
		UserData.setLastCheckedInEvent(null);
		UserData.clearLocalUserProfileBitmap();
		// The checked-in notification would otherwise outlive the cleared check-in event.
		PPNotificationManager.get().cancelCheckedInNotification();
		// This also ends the Facebook SDK login session, so the next login does not reuse it
		// silently.
		LoginManager.getInstance().logOut();
		// Go to login screen
		Intent i = new Intent(this, LoginActivity.class);
		// NEW_TASK is needed to start an activity from an Application context. CLEAR_TASK removes
		// the existing activities, so Back cannot return to screens from the signed-in session.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		this.startActivity(i);
	}
}
