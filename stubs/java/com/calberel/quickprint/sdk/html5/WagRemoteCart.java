// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the cart post's
// answer as HTML5CheckOutServiceImpl fills it; "entity" is the checkout page and the headers are the
// session cookies.
package com.calberel.quickprint.sdk.html5;

import com.calberel.quickprint.sdk.RemoteCart;

import java.util.List;

public class WagRemoteCart implements RemoteCart {
    String mEntity;
    String mErrorCode;
    String mErrorMessage;
    String mStatus;
    List<String> mHeaders;

    @Override
    public String getCheckoutUrl() {
        return mEntity;
    }

    @Override
    public List<String> getCookies() {
        return mHeaders;
    }

    @Override
    public String getErrorCode() {
        return mErrorCode;
    }
}
