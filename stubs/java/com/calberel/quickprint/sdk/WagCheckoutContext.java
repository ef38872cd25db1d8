// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks, written from its
// callers: the checkout context the app drives (implemented by core.WagCheckoutContextImpl).
package com.calberel.quickprint.sdk;

import android.location.Location;

import java.util.ArrayList;

public interface WagCheckoutContext {
    /** Picks the SDK's auth URL: the QA service for DEVELOPMENT, the live one for PRODUCTION. */
    enum EnvironmentType { DEVELOPMENT, PRODUCTION }

    boolean init(String affiliateId, String apiKey, CustomerInfo customerInfo, String publisherId, String productGroupId,
                 EnvironmentType environmentType, String version) throws WagCheckoutContextException;

    /** As above, with the print service's auth URL given instead of the environment's own. */
    boolean init(String affiliateId, String apiKey, String authURL, CustomerInfo customerInfo, String publisherId,
                 String productGroupId, EnvironmentType environmentType, String version) throws WagCheckoutContextException;

    void addRemoteImageUrls(ArrayList<String> remoteImageUrls);

    RemoteCart postCart(Location userLocation) throws WagCheckoutContextException;

    void destroy() throws WagCheckoutContextException;

    void setCouponCode(String couponCode);

    String getCouponCode();

    void setAffNotes(String affNotes);

    String getAffNotes();
}
