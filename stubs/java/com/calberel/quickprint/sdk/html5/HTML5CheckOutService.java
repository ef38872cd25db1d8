// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the two checkout
// requests (implemented by HTML5CheckOutServiceImpl).
package com.calberel.quickprint.sdk.html5;

import android.location.Location;

import com.calberel.quickprint.sdk.CustomerInfo;
import com.calberel.quickprint.sdk.RemoteCart;
import com.calberel.quickprint.sdk.connection.HttpPoster;

import java.security.SignatureException;
import java.util.Map;

import org.json.JSONException;

public interface HTML5CheckOutService {
    void setAuthUrl(String url);

    LocalCartImpl findUrl() throws JSONException, SignatureException, HttpPoster.HttpPosterException;

    RemoteCart checkoutCart(LocalCartImpl localCart, CustomerInfo customerInfo, String publisherId, String prodGroupId,
                            Map<String, String> images, Location location, String store, String deviceInfo)
            throws JSONException, SignatureException, HttpPoster.HttpPosterException;
}
