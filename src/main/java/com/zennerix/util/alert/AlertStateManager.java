/*
 * Keeps process-wide alert state behind one lazily created instance: an alert-mode flag persisted
 * in a private SharedPreferences file, and the active Alert held only in memory. The flag is read
 * once when the instance is built, defaulting to false. Each change is written back with apply,
 * which saves asynchronously, while the active alert is gone when the process ends.
 */
package com.zennerix.util.alert;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennerix.ZenneRixApp;
import com.zennerix.model.alert.Alert;

public class AlertStateManager {

    private static final String TAG = "AlertStateManager";

    private static final String ALERT_MODE_PREF = "alert_mode_pref";
    private static final String ALERT_MODE_KEY = "alert_mode";

    private static AlertStateManager s_sharedInstance;
    /**
     * The first call builds the instance and reads preferences, so the application context must
     * already be available.
     */
    public static AlertStateManager sharedInstance() {
        if (s_sharedInstance == null) {
            s_sharedInstance = new AlertStateManager();
        }
        return s_sharedInstance;
    }

    private Alert m_activeAlert;
    private boolean m_alertModeEnabled;

    private AlertStateManager() {
        m_alertModeEnabled = ZenneRixApp.getAppContext().getSharedPreferences(ALERT_MODE_PREF, Context.MODE_PRIVATE).getBoolean(ALERT_MODE_KEY, false);
    }

    public boolean isAlertModeEnabled() {
        return m_alertModeEnabled;
    }

    public void setAlertModeEnabled(final boolean alertModeEnabled) {
        m_alertModeEnabled = alertModeEnabled;

        // Save preference in prefs
        SharedPreferences.Editor editor = ZenneRixApp.getAppContext().getSharedPreferences(ALERT_MODE_PREF, Context.MODE_PRIVATE).edit();
        editor.putBoolean(ALERT_MODE_KEY, alertModeEnabled);
        editor.apply();
    }

    public void setAlertActive(final Alert alert) {
        m_activeAlert = alert;
    }

    public Alert getActiveAlert() {
        return m_activeAlert;
    }
}
