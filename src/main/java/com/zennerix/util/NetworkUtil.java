/*
 * hasInternetConnection asks ConnectivityManager about the active network. The remaining methods
 * build an AlertDialog on the given activity and show it at once, so they belong on the main
 * thread. The wifi and GPS checks prompt only when that feature is off, and both go through
 * showSettingsDialog. Its Yes button opens the matching system settings screen, and its No button
 * only closes the dialog.
 */
package com.zennerix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.zennerix.R;
import com.zennerix.UserData;

/**
 * Connectivity checks, and the dialogs that tell the user when wifi, GPS or the internet is off.
 */
public class NetworkUtil {

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as offline, and a network that exists but is
        // not connected also gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showNoInternetDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_internet_dialog_title)
                .setMessage(R.string.no_internet_dialog_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public static void showNoInternetOnLogoutDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_internet_dialog_title)
                .setMessage("You must be connected to the internet to log out.")
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Offers the wifi settings when uploads wait for wifi and wifi is turned off.
     *
     * @return true if the dialog was shown
     */
    public static boolean checkPromptUserEnableWifi(Activity activity) {
        // The service is taken from the application context rather than from the activity.
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // No dialog appears when the wifi-uploads setting is off or when wifi is already enabled.
        // Only the setting being on with wifi off leads to the prompt.
        if (!UserData.getWifiUploads() || wifi.isWifiEnabled())
            return false;
        showSettingsDialog(activity, "Wifi is off", "Uploads wait for wifi. Turn wifi on?", Settings.ACTION_WIFI_SETTINGS);
        // True means the dialog is showing now; the method returns before the user answers it.
        return true;
    }

    /**
     * Offers the location settings when GPS is turned off.
     */
    public static void checkPromptUserEnableGps(Activity activity) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being enabled does not
        // prevent the prompt.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
            showSettingsDialog(activity, "GPS is off", "Turn on GPS to find events near you.", Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    }

    /**
     * activity and settingsAction are final because the anonymous click listener captures them.
     */
    private static void showSettingsDialog(final Activity activity, String title, String message, final String settingsAction) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen is opened without waiting for a result, so nothing
                        // rechecks the state after the user returns.
                        activity.startActivity(new Intent(settingsAction));
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
