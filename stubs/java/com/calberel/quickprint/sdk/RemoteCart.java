// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the cart the
// print service made, with the checkout page to open and the session cookies for it.
package com.calberel.quickprint.sdk;

import java.util.List;

public interface RemoteCart {
    String getCheckoutUrl();

    List<String> getCookies();

    /** The service's error code; null when there was none. */
    String getErrorCode();
}
