/*
 * Carries whether Wi-Fi is connected, as posted by WifiStateProvider.
 */
package com.zennerix.busevents;

public class WifiStateChangedEvent {
    public final boolean m_wifiConnected;

    public WifiStateChangedEvent(boolean wifiConnected)
    {
        m_wifiConnected = wifiConnected;
    }
}
