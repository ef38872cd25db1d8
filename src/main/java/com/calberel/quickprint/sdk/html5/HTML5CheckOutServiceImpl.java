/*
 * Builds the JSON requests for a two-step HTML5 photo checkout and parses the replies. findUrl
 * posts a signed lookup request to the URL given by setAuthUrl and turns the reply into a
 * LocalCartImpl, writing the bucket name and the access and secret keys into the shared
 * GlobalCache along the way. checkoutCart then posts that cart's token, template and images, plus
 * optional customer, location and store data, to the cart's landing URL and wraps the reply in a
 * WagRemoteCart. findUrl must follow setAuthUrl on the same instance, because the lookup posts to
 * mWagAuthUrl.
 */
package com.calberel.quickprint.sdk.html5;

import android.location.Location;
import android.text.TextUtils;
import android.util.Base64;

import com.calberel.quickprint.sdk.CustomerInfo;
import com.calberel.quickprint.sdk.RemoteCart;
import com.calberel.quickprint.sdk.connection.HttpPoster;
import com.calberel.quickprint.sdk.core.WagCheckoutContextImpl;
import com.calberel.quickprint.sdk.util.Constants;
import com.calberel.quickprint.sdk.util.GlobalCache;

import java.security.SignatureException;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTML5CheckOutServiceImpl implements HTML5CheckOutService {

    private static final String KEY_DEVICE_INFO = "devinf";

    private static final String KEY_TRANSACTION = "transaction";

    private static final String KEY_PLATFORM = "platform";

    private static final String KEY_API_KEY = "apiKey";

    private static final String KEY_APP_VER = "appver";

    private static final String KEY_CARTPOSTER_DEVICE_INFO = "deviceInfo";

    private static final String KEY_SDK_VER = "sdkVer";

    private static final String KEY_ACTION = "act";

    private static final String KEY_VIEW = "view";

    private static final String KEY_AFF_ID = "affId";

    private static final String KEY_ATKN = "atkn";

    private static final String KEY_SEND = "send";

    private static final String VALUE_SEND = "Send";

    private static final String PLUS = "+";

    /**
     * Target of the findUrl post; stays null until setAuthUrl is called on this instance.
     */
    private String mWagAuthUrl = null;

    private static String sTransaction = "photocheckout";

    private static String sDeviceInfo = "android";

    /**
     * Signing key for the atkn field that findUrl sends.
     */
    private static String sEncriptionKey = "HMAC_KEY_PLACEHOLDER";

    public WagCheckoutContextImpl mContext;

    private HTML5CheckOutServiceImpl() {
    }

    /**
     * Each call constructs a new object, so a URL set through setAuthUrl on one returned instance
     * is not seen by another.
     */
    public static synchronized HTML5CheckOutService getInstance() {
        return new HTML5CheckOutServiceImpl();
    }

    @Override
    public void setAuthUrl(String url) {
        mWagAuthUrl = url;
    }

    @Override
    public LocalCartImpl findUrl() throws JSONException, SignatureException, HttpPoster.HttpPosterException {
        GlobalCache globalCache = GlobalCache.getInstance();
        String responseString = null;
        LocalCartImpl html5CheckoutResvo = null;
        JSONObject json = new JSONObject();
        json.put(KEY_TRANSACTION, sTransaction);
        json.put(KEY_PLATFORM, sDeviceInfo);
        json.put(KEY_API_KEY, Constants.sApiKey);
        json.put(KEY_DEVICE_INFO, sDeviceInfo);
        json.put(KEY_APP_VER, globalCache.getAppVersion());
        json.put(KEY_SDK_VER, "3.3");
        json.put(KEY_ACTION, LocalCartImpl.VALUE_ACTION_FIND_URL);
        json.put(KEY_VIEW, LocalCartImpl.VALUE_VIEW_FIND_URL);
        json.put(KEY_AFF_ID, Constants.sAffiliateId);
        // The atkn value is an HMAC-SHA1 of the affiliate id and the find-url action joined by
        // "+". For example, affiliate "A1" signs "A1+mweb5UrlV3". trim removes the line break that
        // Base64 flag 0 (DEFAULT) appends to the encoded text.
        json.put(KEY_ATKN,
                EncryptionManager.calculateHMAC(Constants.sAffiliateId + PLUS + LocalCartImpl.VALUE_ACTION_FIND_URL,
                        sEncriptionKey).trim());
        json.put(KEY_SEND, VALUE_SEND);
        responseString = HttpPoster.getInstance().getCartPosterUrl(mWagAuthUrl, json.toString());
        // A null reply yields a null cart rather than an exception, so callers must check the
        // result.
        if (responseString == null) {
            return html5CheckoutResvo;
        }
        html5CheckoutResvo = buildLocalCart(responseString);
        return html5CheckoutResvo;
    }

    /**
     * Parses the lookup reply in a fixed order: landingUrl, token, template, uploadLimit, then
     * bucketName and the four get/put access and secret keys. The first missing field aborts with
     * an HTML5CheckoutException whose code names that field, or ERR_GENERAL for the storage keys.
     * "err" is optional. The storage keys are written to GlobalCache as each one is read, so a
     * reply missing a later key still leaves the earlier ones stored.
     */
    private LocalCartImpl buildLocalCart(String response) throws JSONException, HTML5CheckoutException {
        String landingUrl = null;
        String token = null;
        String template = null;
        String secretKey = null;
        String errorCode = null;
        int uploadLimit = 0;
        GlobalCache globalCache = GlobalCache.getInstance();
        JSONObject json = new JSONObject(response);
        if (json.has(LocalCartImpl.KEY_LANDING_URL)) {
            landingUrl = json.getString(LocalCartImpl.KEY_LANDING_URL);
        } else {
            throw new HTML5CheckoutException(HTML5CheckoutException.ERR_LANDING_URL_MISSING);
        }

        if (json.has(LocalCartImpl.KEY_TOKEN)) {
            token = json.getString(LocalCartImpl.KEY_TOKEN);
        } else {
            throw new HTML5CheckoutException(HTML5CheckoutException.ERR_TOKEN_MISSING);
        }

        if (json.has(LocalCartImpl.KEY_TEMPLATE)) {
            template = json.getString(LocalCartImpl.KEY_TEMPLATE);
        } else {
            throw new HTML5CheckoutException(HTML5CheckoutException.ERR_TEMPLATE_MISSING);
        }

        // An empty uploadLimit string counts as missing. A value such as "20" becomes 20, while a
        // non-numeric value makes Integer.parseInt throw NumberFormatException, which is not one
        // of the declared exceptions.
        if (json.has(LocalCartImpl.KEY_UPLOAD_LIMIT) && !json.getString(LocalCartImpl.KEY_UPLOAD_LIMIT).equalsIgnoreCase("")) {
            uploadLimit = Integer.parseInt(json.getString(LocalCartImpl.KEY_UPLOAD_LIMIT));

        } else {
            throw new HTML5CheckoutException(HTML5CheckoutException.ERR_UPLOAD_LIMIT_MISSING);
        }

        if (json.has(LocalCartImpl.KEY_ERROR_CODE)) {
            errorCode = json.getString(LocalCartImpl.KEY_ERROR_CODE);
        }

        if (json.has(LocalCartImpl.KEY_BUCKETNAME)) {
            globalCache.setBucketName(json.getString(LocalCartImpl.KEY_BUCKETNAME));
        } else {
            throw new HTML5CheckoutException(HTML5CheckoutException.ERR_GENERAL);
        }

        if (json.has(LocalCartImpl.KEY_GET_ACCESSKEY)) {
            globalCache.setGetAccessKey(json.getString(LocalCartImpl.KEY_GET_ACCESSKEY));
        } else {
            throw new HTML5CheckoutException(HTML5CheckoutException.ERR_GENERAL);
        }

        if (json.has(LocalCartImpl.KEY_PUT_ACCESSKEY)) {
            globalCache.setPutAccessKey(json.getString(LocalCartImpl.KEY_PUT_ACCESSKEY));
        } else {
            throw new HTML5CheckoutException(HTML5CheckoutException.ERR_GENERAL);
        }

        if (json.has(LocalCartImpl.KEY_GET_SECRETKEY)) {
            globalCache.setGetSecretKey(json.getString(LocalCartImpl.KEY_GET_SECRETKEY));
        } else {
            throw new HTML5CheckoutException(HTML5CheckoutException.ERR_GENERAL);
        }

        if (json.has(LocalCartImpl.KEY_PUT_SECRETKEY)) {
            globalCache.setPutSecretKey(json.getString(LocalCartImpl.KEY_PUT_SECRETKEY));
        } else {
            throw new HTML5CheckoutException(HTML5CheckoutException.ERR_GENERAL);
        }
        LocalCartImpl localCartImpl = new LocalCartImpl(landingUrl, token, template, secretKey, uploadLimit, errorCode);
        return localCartImpl;
    }

    /**
     * Produces the HMAC-SHA1 signatures used for the atkn request field.
     */
    public static class EncryptionManager {

        private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

        /**
         * Key and data are turned into bytes with the platform default charset. Any failure in key
         * setup, algorithm lookup or hashing is rethrown as a SignatureException carrying the
         * original message. The Base64 result uses default flags, so it ends with a newline that
         * callers trim.
         */
        public static String calculateHMAC(String data, String key) throws java.security.SignatureException {
            String result = null;
            try {
                // get an hmac_sha1 key from the raw key bytes
                SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1_ALGORITHM);
                // get an hmac_sha1 Mac instance and initialize with the signing key
                Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
                mac.init(signingKey);
                // compute the hmac on input data bytes
                byte[] rawHmac = mac.doFinal(data.getBytes());
                // base64-encode the hmac
                result = Base64.encodeToString(rawHmac, 0);
            } catch (Exception e) {
                throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
            }
            return result;
        }

    }

    /**
     * Always sends the affiliate id, token and template from the cart returned by findUrl.
     * Latitude and longitude go as strings when a location is given. The customer object is parsed
     * from customerInfo.toString(), so that string must be valid JSON object text. Publisher,
     * product group, store, and the coupon code and notes held statically on
     * WagCheckoutContextImpl are added only when non-empty.
     */
    @Override
    public RemoteCart checkoutCart(LocalCartImpl localCart, CustomerInfo customerInfo, String publisherId,
            String prodGroupId, Map<String, String> images, Location location, String store, String deviceInfo)
            throws JSONException, SignatureException, HttpPoster.HttpPosterException {

        RemoteCart html5Checkout = null;
        JSONObject json = new JSONObject();
        json.put(KEY_AFF_ID, Constants.sAffiliateId);
        json.put(LocalCartImpl.KEY_TOKEN, localCart.mToken);
        json.put(LocalCartImpl.KEY_TEMPLATE, localCart.mTemplate);
        if (location != null) {
            json.put(LocalCartImpl.KEY_LATITUDE, String.valueOf(location.getLatitude()));
            json.put(LocalCartImpl.KEY_LONGITUDE, String.valueOf(location.getLongitude()));
        }
        if (customerInfo != null) {
            JSONObject customerInfoJSON = new JSONObject(customerInfo.toString());
            json.put(LocalCartImpl.KEY_CUSTOMER, customerInfoJSON);
        }

        if (!TextUtils.isEmpty(publisherId)) {
            json.put(LocalCartImpl.KEY_PUBLISHER, publisherId);
        }

        if (!TextUtils.isEmpty(prodGroupId)) {
            json.put(LocalCartImpl.KEY_PROD_GROUP_ID, prodGroupId);
        }

        if (!TextUtils.isEmpty(store)) {
            json.put(LocalCartImpl.KEY_PREFERRED_STORE, store);
        }
        if (!TextUtils.isEmpty(WagCheckoutContextImpl.mCouponCode)) {
            json.put(LocalCartImpl.KEY_COUPON_CODE, WagCheckoutContextImpl.mCouponCode);
        }

        if (!TextUtils.isEmpty(WagCheckoutContextImpl.mAffNotes)) {
            json.put(LocalCartImpl.KEY_AFF_NOTES, WagCheckoutContextImpl.mAffNotes);
        }
        json.put(KEY_CARTPOSTER_DEVICE_INFO, deviceInfo);
        json.put(KEY_SDK_VER, "3.3");
        json.put(KEY_APP_VER, GlobalCache.getInstance().getAppVersion());
        json.put(KEY_CARTPOSTER_DEVICE_INFO, deviceInfo);

        // Only the map's values go into the images array, in the map's iteration order, and the
        // keys are dropped. A null or empty map omits the field entirely.
        if (images != null && images.size() > 0) {
            JSONArray jsArray = new JSONArray();
            for (Object key : images.keySet()) {
                jsArray.put(images.get(key));
            }
            json.put(LocalCartImpl.KEY_IMAGES, jsArray);
        }
        // Posts to the landing URL that the lookup reply supplied for this cart.
        CartPosterResponse response = HttpPoster.getInstance().getHtml5CheckoutResponse(localCart.mLandingUrl,
                json.toString());
        // A missing response or body returns null. Any body that parses as JSON yields a cart,
        // including error replies, so callers read mErrorCode and mStatus to tell success from
        // failure.
        if (response == null) {
            return html5Checkout;
        }
        String responseString = response.getResponseBody();
        if (responseString == null) {
            return html5Checkout;
        }
        html5Checkout = new WagRemoteCart();
        JSONObject jsonObject = new JSONObject(responseString.trim());
        if (jsonObject.has("errorCode")) {
            ((WagRemoteCart) html5Checkout).mErrorCode = jsonObject.getString("errorCode");
        }

        if (jsonObject.has("errorMessage")) {
            ((WagRemoteCart) html5Checkout).mErrorMessage = jsonObject.getString("errorMessage");
        }

        if (jsonObject.has("status")) {
            ((WagRemoteCart) html5Checkout).mStatus = jsonObject.getString("status");
        }
        if (jsonObject.has("entity")) {
            ((WagRemoteCart) html5Checkout).mEntity = jsonObject.getString("entity");
        }
        ((WagRemoteCart) html5Checkout).mHeaders = response.getHeaders();
        return html5Checkout;

    }

    /**
     * Pairs the body text of a checkout post with its headers, which checkoutCart copies into the
     * WagRemoteCart.
     */
    public static class CartPosterResponse {

        private final String mResponseBody;

        private final List<String> mHeaders;

        public CartPosterResponse(String responseBody, List<String> headers) {
            this.mResponseBody = responseBody;
            this.mHeaders = headers;
        }

        public String getResponseBody() {
            return mResponseBody;
        }

        public List<String> getHeaders() {
            return mHeaders;
        }
    }

}
