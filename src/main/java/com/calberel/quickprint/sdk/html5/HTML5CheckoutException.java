/*
 * Signals a failed HTML5 checkout lookup with an integer code and an optional message.
 * buildLocalCart throws it with one of the ERR_ constants when a required reply field is absent.
 */
package com.calberel.quickprint.sdk.html5;

import com.calberel.quickprint.sdk.connection.HttpPoster;

public class HTML5CheckoutException extends HttpPoster.HttpPosterException {

    private String mErrorMessage;

    private int mErrorCode;

    public static final int ERR_LANDING_URL_MISSING = 403;

    public static final int ERR_TOKEN_MISSING = 400;

    public static final int ERR_TEMPLATE_MISSING = 401;

    public static final int ERR_UPLOAD_LIMIT_MISSING = 404;

    public static final int ERR_GENERAL = 906;

    public HTML5CheckoutException(int errorCode) {
        super(errorCode);
        this.mErrorCode = errorCode;
    }

    public HTML5CheckoutException(int errorCode, String message) {
        super(errorCode, message);
        this.mErrorCode = errorCode;
        this.mErrorMessage = message;
    }

    @Override
    public String getMessage() {
        // Falls back to the code as a decimal string when no message was given. For example, new
        // HTML5CheckoutException(ERR_TOKEN_MISSING).getMessage() returns "400".
        if (mErrorMessage == null) {
            return "" + mErrorCode;
        }
        return mErrorMessage;
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

}
