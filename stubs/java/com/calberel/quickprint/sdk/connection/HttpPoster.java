// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: posts the SDK's
// JSON requests to the print service at the URL it is given (the auth URL of the SDK's environment, then
// the landing URL the service names) and returns the answer; no host is built in.
package com.calberel.quickprint.sdk.connection;

import com.calberel.quickprint.sdk.html5.HTML5CheckOutServiceImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpPoster {
    private static final int TIMEOUT_MILLIS = 30000;

    private static HttpPoster sInstance;

    public static synchronized HttpPoster getInstance() {
        if (sInstance == null) {
            sInstance = new HttpPoster();
        }
        return sInstance;
    }

    /** Posts the find-URL request to the auth URL and returns the answer's body. */
    public String getCartPosterUrl(String url, String json) throws HttpPosterException {
        return post(url, json).getResponseBody();
    }

    /** Posts the cart to the landing URL; the answer's headers are its Set-Cookie values. */
    public HTML5CheckOutServiceImpl.CartPosterResponse getHtml5CheckoutResponse(String url, String json) throws HttpPosterException {
        return post(url, json);
    }

    /** The next getInstance makes a new poster. */
    public void destroy() {
        synchronized (HttpPoster.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private HTML5CheckOutServiceImpl.CartPosterResponse post(String url, String json) throws HttpPosterException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new HttpPosterException(status, "HTTP " + status + " from " + url);
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            List<String> cookies = new ArrayList<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    cookies.addAll(header.getValue());
                }
            }
            return new HTML5CheckOutServiceImpl.CartPosterResponse(body, cookies);
        } catch (IOException e) {
            throw new HttpPosterException(HttpPosterException.ERR_CONNECTION, "Cannot reach " + url + ": " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A failed request: the HTTP status, or ERR_CONNECTION when no answer came. */
    public static class HttpPosterException extends Exception {
        public static final int ERR_CONNECTION = -1;

        private final int mErrorCode;

        public HttpPosterException(int errorCode) {
            this(errorCode, String.valueOf(errorCode));
        }

        public HttpPosterException(int errorCode, String message) {
            super(message);
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }
}
