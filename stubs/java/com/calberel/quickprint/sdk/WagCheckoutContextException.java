// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the SDK's error,
// carrying one of the codes core.WagCheckoutContextImpl raises (e.g. 905 not initialised, 910 HTTP).
package com.calberel.quickprint.sdk;

public class WagCheckoutContextException extends Exception {
    public WagCheckoutContextException(int errorCode) {
        super("QuickPrint error " + errorCode);
    }

    public WagCheckoutContextException(String message, int errorCode) {
        super(message + " (QuickPrint error " + errorCode + ")");
    }

    public WagCheckoutContextException(Exception cause, int errorCode) {
        super(cause.getMessage() + " (QuickPrint error " + errorCode + ")", cause);
    }
}
