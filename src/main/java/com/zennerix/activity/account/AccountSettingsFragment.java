/*
 * Builds the account settings screen from a preference XML resource and keeps each entry in step
 * with UserData, the upload queue and the server. onCreatePreferences wires click handlers and
 * custom preference listeners once. onResume and onPause pair the shared-preference listener, the
 * event bus subscription, the host listener and helper balloons, and m_paused records which of the
 * two ran last. Auto check-in changes are saved locally, then sent to the server with a callback
 * that restores the old value on failure. Enabling biometric sign-in runs password dialog, server
 * login, biometric prompt, then credential storage.
 */
package com.zennerix.activity.account;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.Constants;
import com.zennerix.PPActivity;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.busevents.count_changed_events.UploadQueueCountChangedEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.FileUtil;
import com.zennerix.util.HelpBalloonUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.ToastUtil;
import com.zennerix.util.auth.BiometricAuth;
import com.zennerix.util.common.DebugUtil;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.view.PrimaryFontEditTextPreference;
import com.zennerix.view.authentication.BioAuthPasswordDialog;
import com.zennerix.view.common.FullscreenLoadingProgressView;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.zennerix.view.settings.AlertCustomPreference;
import com.zennerix.view.settings.AutoCheckInCustomPreference;
import com.zennerix.view.settings.BiometricAuthCustomPreference;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the callback interfaces of its own custom preferences, the balloon layout and the
 * password dialog, so those views report straight back to this fragment.
 */
public class AccountSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        HelperBalloonLayout.DismissListener, AutoCheckInCustomPreference.AutoCheckInCustomPreferenceListener,
        BiometricAuthCustomPreference.BiometricAuthPreferenceListener, BioAuthPasswordDialog.BioAuthPasswordDialogListener {

    /**
     * Implemented by the host activity. It is picked up in onResume and dropped in onPause, so a
     * privacy policy tap while paused reaches no one.
     */
    interface Listener {
        void onPrivacyProfileClicked();
    }

    private static final String TAG = AccountSettingsFragment.class.getSimpleName();

    private Listener m_listener;
    /**
     * Set only when the host is a PPStylishTopBarActivity; hideFullscreenLoadingView tolerates it
     * being null.
     */
    private FullscreenLoadingProgressView m_loadingView;

    private BiometricAuthCustomPreference m_biometricAuthCustomPreference;

    /**
     * Read by onHelperDismissed so that a balloon dismissed during or after onPause does not cause
     * another one to be shown.
     */
    private boolean m_paused;
    /**
     * Last value loaded or sent to the server, compared against each new selection to skip
     * redundant requests; it is updated before the request finishes and rolled back on failure.
     */
    private String m_lastAutoCheckInValue;
    /**
     * Callback of the request still in flight, if any; it is cancelled when superseded and cleared
     * by the callback itself when it completes.
     */
    private UpdateAutoCheckInCallback m_updateAutoCheckInValueCallback;

    public static AccountSettingsFragment newInstance() {
        return new AccountSettingsFragment();
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Apply top padding to the pref list
        RecyclerView listView = getListView();
        // Only the top padding is set from the dimension; left, right and bottom are forced to
        // zero.
        int paddingPx = listView.getContext().getResources().getDimensionPixelSize(R.dimen.settings_top_padding);
        //noinspection DataFlowIssue
        listView.setPadding(0, paddingPx, 0, 0);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run first: every findPreference call below returns null until the hierarchy is
        // loaded from this resource.
        addPreferencesFromResource(R.xml.preferences);

        // Update the options in case we have wifi items in the queue
        updateWifiPreferenceSummary(UploadManager.sharedInstance(getActivity()).getQueueItemCount());

        Preference versionPreference = findPreference("version");
        if (versionPreference != null) {
            versionPreference.setSummary("1.71.7");
        }
        Preference privacyPolicyPreference = findPreference("privacy_policy");
        if (privacyPolicyPreference != null) {
            privacyPolicyPreference.setOnPreferenceClickListener(preference -> {
                onPrivacyPolicyClicked();
                return true;
            });
        }

        //noinspection DataFlowIssue
        Context context = getContext();
        // Without a context, everything below is skipped: delete account, auto check-in, approve
        // photos, alert mode and biometric setup.
        if (context == null) return;

        PrimaryFontEditTextPreference deleteAccountPreference = findPreference("delete_account");
        if (deleteAccountPreference != null) {
            deleteAccountPreference.setTextColor(ContextCompat.getColor(context, R.color.button_red));
            deleteAccountPreference.setOverrideClickAction(true);
            deleteAccountPreference.setOnPreferenceClickListener(preference -> {
                onDeleteAccountClicked();
                return true;
            });
        }

        // The stored value is read, then possibly replaced by verifyAutoCheckinPreference, before
        // the type is derived, so the preference is never given a type outside the three it
        // accepts.
        m_lastAutoCheckInValue = UserData.getAutoCheckInValue();
        verifyAutoCheckinPreference();
        Constants.AutoCheckInSettingType autoCheckInSettingType = Constants.autoCheckInSettingTypeFromString(context, m_lastAutoCheckInValue);

        AutoCheckInCustomPreference autoCheckInPreference = findPreference("auto_checkin_option");
        if (autoCheckInPreference != null) {
            autoCheckInPreference.setAutoCheckinSettingType(autoCheckInSettingType);
            autoCheckInPreference.setAutoCheckInPreferenceListener(this);
        } else {
            Log.e(TAG, "ERROR: PREF_AUTO_CHECK_IN_OPTION is null");
        }

        boolean approvePhotos = UserData.getApprovePhotos();
        setCheckboxPreferenceValue("approve_photos", approvePhotos);

        AlertCustomPreference alertCustomPreference = findPreference("alert_mode_on_option");
        if (alertCustomPreference != null) {
            // Alert mode is always shown as off here, whatever was stored before.
            alertCustomPreference.setAlertModeOn(false);
        } else {
            Log.e(TAG, "ERROR: PREF_ALERT_MODE_ON is null");
        }

        m_biometricAuthCustomPreference = findPreference("biometric_auth_option");
        if (m_biometricAuthCustomPreference != null) {
            m_biometricAuthCustomPreference.setBiometricAuthPreferenceListener(this);
        } else {
            Log.e(TAG, "ERROR: PREF_BIOMETRIC_AUTH is null");
        }
        // Runs even when the biometric preference was not found; the method then only logs.
        updateBioEnabledSwitch();
    }

    /**
     * Derives the switch from the local user and BiometricAuth. Also used when the password dialog
     * is cancelled to put the switch back to its real state.
     */
    private void updateBioEnabledSwitch() {
        if (m_biometricAuthCustomPreference == null) {
            Log.e(TAG, "ERROR: biometricAuthCustomPreference is null on calling updateBioEnabledSwitch");
            return;
        }
        Person localUserPerson = UserData.getLocalUserPerson();
        // A missing person or an empty email turns the switch off and disables it with an
        // explanation; the early return keeps BiometricAuth from being queried without an email.
        if (localUserPerson == null || TextUtils.isEmpty(localUserPerson.email)) {
            m_biometricAuthCustomPreference.setBiometricModeOn(false);
            m_biometricAuthCustomPreference.setEnabled(false);
            m_biometricAuthCustomPreference.setBiometricInstructionText("Only available for email registered accounts");
            return;
        }

        // The enabled state is looked up by the pair of email and server address, the same pair
        // used when storing and removing credentials.
        boolean isEnabled = BiometricAuth.sharedInstance().isBiometricAuthEnabledForAccount(UserData.getLocalUserPerson().email, RestAPI.serverAddress());
        m_biometricAuthCustomPreference.setBiometricModeOn(isEnabled);
    }

    /**
     * Otto delivers this only between register in onResume and unregister in onPause.
     */
    @Subscribe
    public void onUploadQueueCountChangedEvent(UploadQueueCountChangedEvent event) {
        updateWifiPreferenceSummary(event.m_uploadQueueCount);
    }

    @SuppressWarnings("unused")
    private void setupDebugCategory() {
        // Appends the debug preferences after those already loaded from the main resource.
        addPreferencesFromResource(R.xml.preferences_debug);

        Preference pref = findPreference("debug_send_logs");
        if (pref != null) {
            pref.setOnPreferenceClickListener(preference -> {
                sendDebugLogs();
                return true;
            });
        } else {
            Log.e(TAG, "ERROR: PREF_DEBUG_SEND_LOGS is null");
        }
    }

    /**
     * Starts debug logging, waits 200 ms so a few entries reach the log files, keeps files from
     * the last 12 hours, deletes older ones and offers the rest through a share chooser.
     */
    private void sendDebugLogs() {
        ThreadUtil.executeOnMainThread(() -> {
            DebugUtil.startDebuggingLogging();

            // Wait 200ms to get a few writes into the log file, then attach
            ThreadUtil.executeOnMainThreadDelayed(() -> {
                ArrayList<File> logFiles = new ArrayList<>();

                // Get all the files from the log dir
                long now = new Date().getTime();
                String logDir = FileUtil.getDebugLogsDirectory();
                File fileDir = new File(logDir);
                if (fileDir.exists()) {
                    for (File file: fileDir.listFiles()) {
                        if (!file.isFile()) continue;

                        // 1000 * 60 * 60 * 12 is 43,200,000 ms, which fits in an int; a file last
                        // modified 13 hours ago is deleted rather than attached.
                        if (now - file.lastModified() < 1000 * 60 * 60 * 12) { // See if we created within the last 12 hours
                            logFiles.add(file);
                        } else {
                            if (!file.delete()) {
                                Log.e(TAG, "ERROR: Failed to delete log file");
                            }
                        }
                    }
                }

                Activity act = getActivity();
                // Nothing is shown if the fragment has lost its activity during the delay or no
                // recent file remains.
                if (act != null && logFiles.size() > 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "debug-logs@support.example" });
                    intent.putExtra(Intent.EXTRA_SUBJECT,"Logs_ZenneRix");
                    String text = "1.71.7" + " - " +
                                  Build.DEVICE + " - " + UserData.getUserAccount().username;
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    // Lets the app chosen in the chooser read the content URIs built below.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    ArrayList<Uri> uris = new ArrayList<>();
                    for (File logFile: logFiles) {
                        // FileProvider throws IllegalArgumentException unless this authority
                        // matches a provider declared in the manifest that covers the log
                        // directory.
                        Uri uri = FileProvider.getUriForFile(act, "com.zennerix.activity.account.AccountSettingsActivity", logFile);
                        uris.add(uri);
                    }
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                    act.startActivity(Intent.createChooser(intent, "Send Logs"));
                }
            }, 200);
        });
    }

    /**
     * Keeps m_lastAutoCheckInValue to one of the All, MineAndFriends or Mine types; anything the
     * mapping turns into another type is replaced by the mine string and saved to UserData.
     */
    private void verifyAutoCheckinPreference() {
        //noinspection DataFlowIssue
        if (getContext() == null) {
            return;
        }

        Constants.AutoCheckInSettingType type = Constants.autoCheckInSettingTypeFromString(getContext(), m_lastAutoCheckInValue);
        if (type == Constants.AutoCheckInSettingType.AutoCheckInSettingTypeAll ||
            type == Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMineAndFriends ||
                type == Constants.AutoCheckInSettingType.AutoCheckInSettingTypeMine) {
            return;
        }
        // Fall back to "mine" for any other setting type
        m_lastAutoCheckInValue = getString(R.string.auto_checkin_setting_mine);
        UserData.setAutoCheckInValue(m_lastAutoCheckInValue);
    }

    /**
     * Called from onCreatePreferences, before onResume registers the change listener, so setting
     * the value here does not reach onSharedPreferenceChanged.
     */
    private void setCheckboxPreferenceValue(final String key, final boolean value) {
        CheckBoxPreference checkBoxPreference = findPreference(key);
        if (checkBoxPreference != null) {
            checkBoxPreference.setChecked(value);
        } else {
            Log.e(TAG, "ERROR: checkBoxPreference is null");
        }
    }

    @SuppressLint("StringFormatMatches")
    private void updateWifiPreferenceSummary(int uploadQueueCount) {
        Preference pref = findPreference("upload_wifi");
        if (pref == null) {
            Log.e(TAG, "ERROR: WifiPreference is null");
        } else {
            // With zero queued items the plain summary is used; with, say, 3 items the count
            // string is formatted with 3.
            if (uploadQueueCount == 0) {
                pref.setSummary(getString(R.string.preferences_wait_for_wifi_summary));
            } else {
                pref.setSummary(getString(R.string.preferences_wait_for_wifi_summary_with_count_text, uploadQueueCount));
            }
        }
    }

    private void onPrivacyPolicyClicked() {
        if (m_listener != null) {
            m_listener.onPrivacyProfileClicked();
        }
    }

    /**
     * Delete is placed on the negative button and Cancel on the neutral one; only Delete triggers
     * any action.
     */
    private void onDeleteAccountClicked() {
        AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        ad.setTitle (getString(R.string.setting_delete_account_dialog_title));
        ad.setMessage(getString(R.string.setting_delete_account_dialog_message));
        ad.setNegativeButton(getString(R.string.delete), (dialog, which) -> performDeleteAccount());
        ad.setNeutralButton(getString(R.string.cancel), (dialog, which) -> {
            // Do nothing
        });
        ad.show();
    }

    /**
     * The loading overlay covers the screen while the request runs; both outcomes remove it,
     * provided the fragment is still attached.
     */
    private void performDeleteAccount() {
        showFullscreenLoadingView();
        RestAPI.deleteAccount(new retrofit.Callback<Responses.BaseResponse>() {
            @Override
            public void success(Responses.BaseResponse baseResponse, Response response) {
                // Check if we're still attached.  If we are not, do nothing
                if (isDetached()) return;

                hideFullscreenLoadingView();
                ZenneRixApp app = ZenneRixApp.getInstance();
                if (app != null) {
                    // Logout happens only after a successful server response and after the overlay
                    // is removed.
                    app.logout();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Check if we're still attached.  If we are not, do nothing
                if (isDetached()) return;

                hideFullscreenLoadingView();

                Context context = getContext();
                // The toast needs an error with a message and a context; otherwise the overlay
                // just disappears with no feedback.
                if (error != null && error.getLocalizedMessage() != null && context != null) {
                    ToastUtil.show(context, "An issue occurred when attempting to delete your account. Please contact us at www.support.example");
                }
            }
        });
    }

    /**
     * Writes true both into the default shared preferences and into UserData so the checkbox and
     * the stored flag agree once the permission is granted.
     */
    void onReadExternalStoragePermissionGranted() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ZenneRixApp.getAppContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("approve_photos", true);
        editor.apply();

        UserData.setApprovePhotos(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared here and set in onPause; onHelperDismissed uses it to decide whether another
        // balloon may appear.
        m_paused = false;

        Activity act = getActivity();
        // Only a host implementing Listener receives privacy policy clicks; otherwise m_listener
        // stays null.
        if (act instanceof AccountSettingsFragment.Listener) {
            m_listener = (AccountSettingsFragment.Listener)act;
        }

        // Paired with the unregister in onPause so preference changes are handled only while
        // resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Paired with unregister in onPause; keeping the two symmetric avoids registering the same
        // subscriber twice.
        BusProvider.get().register(this);

        // Show the balloon if we haven't already
        if (act instanceof PPActivity) {
            PPActivity ppact = ((PPActivity)act);
            // Dismissing a balloon calls onHelperDismissed, which checks whether the next balloon
            // for this view should be shown.
            ppact.getHelperBalloonLayout().setDismissListener(this);
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(
                    HelpBalloonUtil.HelperBalloonView.HelperBalloonViewSettingsShown, (ViewGroup)getView(), ppact.getHelperBalloonLayout());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        m_paused = true;

        // Dropping the listener means the host is not called while the fragment is paused.
        m_listener = null;
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        BusProvider.get().unregister(this);

        // Hide the balloon if necessary
        Activity act = getActivity();
        if (act instanceof PPActivity) {
            PPActivity ppact = ((PPActivity)act);
            // m_paused is already true here, so if dismissal triggers onHelperDismissed no new
            // balloon is displayed.
            ppact.getHelperBalloonLayout().dismiss();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("upload_wifi")) {
            UserData.setWifiUploads(sharedPreferences.getBoolean("upload_wifi", false));
        } else if (key.equals("approve_photos")) {
            Activity act = getActivity();
            // Without the read permission, UserData is left unchanged and a request is sent; the
            // granted case is completed later through onReadExternalStoragePermissionGranted.
            if (act != null && act.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                act.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, AccountSettingsActivity.PERMISSION_REQUEST_READ_STORAGE);
            } else {
                UserData.setApprovePhotos(sharedPreferences.getBoolean("approve_photos", true));
            }
        }
    }

    /**
     * Holds the value that was current before the change so it can be put back if the server
     * rejects the update.
     */
    private class UpdateAutoCheckInCallback extends RetrofitCallback<Responses.BaseResponse> {
        String m_previousValue;

        UpdateAutoCheckInCallback(Context context, String previousValue) {
            super(context);
            m_previousValue = previousValue;
        }

        @Override
        protected void success(Responses.BaseResponse baseResponse) {
            Log.i(TAG, "Auto check in value was successfully updated");
            // Clearing the field means the next change will not try to cancel a request that has
            // already finished.
            m_updateAutoCheckInValueCallback = null;
        }

        @Override
        protected void failure() {
            m_updateAutoCheckInValueCallback = null;

            // Restore the previous value
            UserData.setAutoCheckInValue(m_previousValue);

            // If we're still attached, then update the last value to prevent further callbacks
            if (!isDetached()) {
                // Because the last value goes back to the old one, choosing the failed value again
                // counts as a change and is resent.
                m_lastAutoCheckInValue = m_previousValue;
            }
        }
    }

    /**
     * Example: last value mine, new value mine sends nothing; new value all cancels any pending
     * request, remembers mine for rollback, records all and sends it.
     */
    private void updateBackendAutoCheckInValue(final String newValue) {
        if (TextUtils.isEmpty(m_lastAutoCheckInValue) || !m_lastAutoCheckInValue.equals(newValue)) {
            // Cancel any previously waiting request
            if (m_updateAutoCheckInValueCallback != null) {
                m_updateAutoCheckInValueCallback.cancel();
            }

            // The callback keeps the previous value so it can be restored on failure
            UpdateAutoCheckInCallback callback = new UpdateAutoCheckInCallback(
                    getActivity(), m_lastAutoCheckInValue);
            m_updateAutoCheckInValueCallback = callback;

            // Set before the response arrives, so a quick second change is compared against the
            // pending value rather than the older one.
            m_lastAutoCheckInValue = newValue;

            RestAPI.updateAutoCheckInPreference(newValue, callback);
        }
    }

    private void showFullscreenLoadingView() {
        Activity act = getActivity();
        // Hosts of other types get no overlay, and m_loadingView keeps its previous value.
        PPStylishTopBarActivity stba = (act instanceof PPStylishTopBarActivity) ? ((PPStylishTopBarActivity)act) : null;
        if (stba != null) {
            //noinspection DataFlowIssue
            m_loadingView = FullscreenLoadingProgressView.showLoadingLayoutInLayout(stba, stba.getBaseView());
        }
    }

    private void hideFullscreenLoadingView() {
        if (m_loadingView != null) {
            // The view is detached from its parent and the field cleared, so a second call does
            // nothing.
            ViewParent parent = m_loadingView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(m_loadingView);
            }
            m_loadingView = null;
        }
    }

    @Override
    public void onHelperDismissed() {
        Activity act = getActivity();
        // Skipped while paused or detached, which stops balloons from appearing behind another
        // screen.
        if (!m_paused && act != null) {
            // Call to see if we should show another balloon
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(
                    HelpBalloonUtil.HelperBalloonView.HelperBalloonViewSettingsShown, (ViewGroup)getView(),
                    ((PPActivity)getActivity()).getHelperBalloonLayout());
        }
    }

    /**
     * Converts the chosen type to its stored string, saves it locally, sends it to the server if
     * it changed and then checks the user out of any current event.
     */
    @Override
    public void onAutoCheckInSettingTypeUpdated(Constants.AutoCheckInSettingType autoCheckInSettingType) {
        Context context = ZenneRixApp.getAppContext();
        String newValue = Constants.autoCheckInSettingStringFromType(context, autoCheckInSettingType);
        UserData.setAutoCheckInValue(newValue);

        updateBackendAutoCheckInValue(newValue);

        // If user is checked in, then check user out of current event
        Event checkinEvent = UserData.getCheckinEvent();
        if (checkinEvent != null) {
            // On success, other screens learn of the checkout through the bus; a failed checkout
            // is ignored.
            RestAPI.checkOutOfEvent(checkinEvent.id, new RetrofitCallback<Responses.EventActivity>(context) {
                @Override
                protected void success(Responses.EventActivity response) {
                    BusProvider.get().post(new EventCheckOutEvent(checkinEvent));
                }

                @Override
                protected void failure() {
                }
            });
        }

        // The local check-in is cleared at once, without waiting for the server; the callback
        // keeps its own reference to the event.
        UserData.setCheckinEvent(null);
    }

    @Override
    public void onBiometricAuthSettingUpdated(boolean on) {
        if (on) {
            showBioAuthPasswordDialog();
        } else {
            disableBioAuthentication();
        }
    }

    @Override
    public void onEnableBioAuthClicked(String password) {
        verifyAndStorePassword(password);
    }

    /**
     * Re-reads the state from BiometricAuth so the switch returns to off after the user backs out.
     */
    @Override
    public void onCancelBioAuthClicked() {
        // Update the switch state
        updateBioEnabledSwitch();
    }

    private void showBioAuthPasswordDialog() {
        BioAuthPasswordDialog dialog = new BioAuthPasswordDialog(getActivity());
        dialog.setListener(this);
        dialog.show();
    }

    /**
     * The password is checked by a server login before the biometric prompt, and credentials are
     * stored only after both succeed.
     */
    private void verifyAndStorePassword(final String password) {
        final Person localUser = UserData.getLocalUserPerson();
        // Returns before any overlay is shown, so nothing needs hiding on this path.
        if (localUser == null) {
            ToastUtil.show(ZenneRixApp.getAppContext(), "Local user not logged in");
            return;
        }

        showFullscreenLoadingView();

        RestAPI.login(localUser.email, password, new retrofit.Callback<Responses.Login>() {
            @Override
            public void success(Responses.Login login, Response response) {
                if (isDetached()) return;

                hideFullscreenLoadingView();
                // Login worked!  Continue with our local user bio auth creation

                BiometricAuth.sharedInstance().authenticateWithBioMetrics(AccountSettingsFragment.this, "Please authenticate", localUser.email, RestAPI.serverAddress(), 1, (success, authenticationResult, cryptoObject, errorMessage) -> {
                    if (isDetached()) return;

                    if (success) {
                        if (BiometricAuth.sharedInstance().storePrivateCredentials(localUser.email, password, RestAPI.serverAddress(), authenticationResult, cryptoObject)) {
                            ToastUtil.show(ZenneRixApp.getAppContext(), "Biometric Authentication successfully Enabled");
                        } else {
                            ToastUtil.show(ZenneRixApp.getAppContext(), "Failed to enable Biometric Authentication");
                        }
                    } else {
                        ToastUtil.show(ZenneRixApp.getAppContext(), "Failed to enable Biometric Authentication, check that you have Biometric Authentication enabled in your device settings");
                        // A failed or cancelled prompt flips the switch back off so it matches the
                        // stored state.
                        m_biometricAuthCustomPreference.setBiometricModeOn(false);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                if (isDetached()) return;
                // A rejected password resets the switch and removes the overlay shown before the
                // login.
                m_biometricAuthCustomPreference.setBiometricModeOn(false);
                ToastUtil.show(ZenneRixApp.getAppContext(), "Failed to authenticate password");
                hideFullscreenLoadingView();
            }
        });
    }

    /**
     * Removes the stored entry for the local user's email and server; with no local user it only
     * logs and the switch stays as the user set it.
     */
    private void disableBioAuthentication() {
        Person localUser = UserData.getLocalUserPerson();
        if (localUser == null) {
            Log.e(TAG, "ERROR: localUser is null when disabling bio metric auth");
            return;
        }

        BiometricAuth.sharedInstance().removeAccountFromBiometricAccounts(localUser.email, RestAPI.serverAddress());
    }
}
