/*
 * Tracks whether the device has a connected Wi-Fi network and broadcasts changes on the Otto bus.
 * A broadcast receiver re-checks the connection on each Wi-Fi state change or connectivity change.
 * update posts an event and shows or cancels the Wi-Fi notification only when the value differs
 * from the stored one. The producer gives each new subscriber the current value.
 */
package com.zennerix.busevents;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.zennerix.UserData;
import com.zennerix.util.BusProvider;
import com.zennerix.util.PPNotificationManager;
import com.squareup.otto.Produce;

public class WifiStateProvider
{
    /**
     * Starts false, so a device that is offline at construction posts nothing on the first update,
     * while a connected one posts true.
     */
    private boolean m_wifiConnected = false;

    public WifiStateProvider(final Context context)
    {
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                update(context);
            }
        };

        // One receiver instance handles both actions and calls update with the receiving context.
        context.registerReceiver(receiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        BusProvider.get().register(this);

        // Reads the state once at start instead of waiting for the first broadcast.
        update(context);
    }

    void update(final Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();

        if (connected != m_wifiConnected)
        {
            m_wifiConnected = connected;
            BusProvider.get().post(new WifiStateChangedEvent(m_wifiConnected));
            // Uploads that wait for Wi-Fi are told of in a notification leading to the settings.
            if (connected) {
                PPNotificationManager.get().cancelWifiDisabledNotification();
            } else if (UserData.getWifiUploads()) {
                PPNotificationManager.get().showWifiDisabledNotification();
            }
        }
    }

    @Produce
    public WifiStateChangedEvent produceWifiStateChangedEvent()
    {
        return new WifiStateChangedEvent(m_wifiConnected);
    }

    public boolean isConnected()
    {
        return m_wifiConnected;
    }
}
