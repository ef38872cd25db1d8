// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: hands out the
// process's checkout context.
package com.calberel.quickprint.sdk;

import android.app.Application;
import android.content.Context;

import com.calberel.quickprint.sdk.core.WagCheckoutContextImpl;

public final class WagCheckoutContextFactory {
    private WagCheckoutContextFactory() {
    }

    public static WagCheckoutContext createContext(Context context) {
        return WagCheckoutContextImpl.getApiContext((Application) context.getApplicationContext());
    }
}
