/*
 * Holds one checkout session as returned by the lookup: landing URL, token, template and upload
 * limit, plus a map of images the app has queued. Images are added with addToLocalCart and removed
 * by key with deleteFile or removeImages, while getImages and isAddedToCart read the map's keys.
 * clearLocalCart drops the map entirely. After that, getImages returns null and the removal
 * methods do nothing, but addToLocalCart and isAddedToCart must not be called, since they use the
 * map without a null check.
 */
package com.calberel.quickprint.sdk.html5;

import com.calberel.quickprint.sdk.LocalCart;
import com.calberel.quickprint.sdk.WagCheckoutContextException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LocalCartImpl implements LocalCart {

  public static final String VALUE_TRANSACTION = "photoCheckOut";

  public static final String VALUE_ACTION_FIND_URL = "mweb5UrlV3";

  public static final String VALUE_VIEW_FIND_URL = "mweb5UrlV3JSON";

  public static final String KEY_LANDING_URL = "landingUrl";

  public static final String KEY_TOKEN = "token";

  public static final String KEY_TEMPLATE = "template";

  public static final String KEY_UPLOAD_LIMIT = "uploadLimit";

  public static final String KEY_ERROR_CODE = "err";

  public static final String KEY_SECRETKEY = "key";

  public static final String KEY_LATITUDE = "lat";

  public static final String KEY_LONGITUDE = "lng";

  public static final String KEY_CUSTOMER = "customer";

  public static final String KEY_PUBLISHER = "publisherId";

  public static final String KEY_PROD_GROUP_ID = "prodGroupId";

  public static final String KEY_PREFERRED_STORE = "preferredStore";

  public static final String KEY_IMAGES = "images";

  public static final String KEY_HTML5_CHECKOUT_URL = "";

  public static final String KEY_COUPON_CODE = "couponCode";

  public static final String KEY_AFF_NOTES = "affNotes";

  public static final String KEY_DEVICE_INFO = "deviceInfo";

  public static final String KEY_BUCKETNAME = "bucketName";

  public static final String KEY_GET_ACCESSKEY = "getAccessKey";

  public static final String KEY_PUT_ACCESSKEY = "putAccessKey";

  public static final String KEY_GET_SECRETKEY = "getSecretKey";

  public static final String KEY_PUT_SECRETKEY = "putSecretKey";

  public static final int MAX_AUTHENTICATE_RETRY_COUNT = 1;

  private int mAuthenticateRetryCount;

  private String mHtml5CheckoutUrl;

  /**
   * Keyed by the key passed to addToLocalCart. removeImages matches entries by
   * File.getAbsolutePath(), so only entries keyed by absolute paths can be removed that way.
   */
  private Map<String, String> mImgFileUploadUrlMap = null;

  public String mLandingUrl;

  public String mToken;

  public String mTemplate;

  public String mSecretKey;

  public int mUploadLimit;

  public String mErrorCode;

  public LocalCartImpl(String landingUrl, String token, String template, String secretKey, int uploadLimit,
      String errorCode) {
    this.mLandingUrl = landingUrl;
    this.mToken = token;
    this.mTemplate = template;
    this.mSecretKey = secretKey;
    this.mUploadLimit = uploadLimit;
    this.mErrorCode = errorCode;
    mImgFileUploadUrlMap = new HashMap<String, String>();
    mAuthenticateRetryCount = 0;
  }

  public String getmHtml5CheckoutUrl() {
    return mHtml5CheckoutUrl;
  }

  public void setmHtml5CheckoutUrl(String mHtml5CheckoutUrl) {
    this.mHtml5CheckoutUrl = mHtml5CheckoutUrl;
  }

  /**
   * Counts each call before comparing. The first call makes the count 1 and returns true, and the
   * second makes it 2 and returns false, so one retry is allowed per cart. The counter is never
   * reset.
   */
  public boolean canRetryAuthenticate() {
    mAuthenticateRetryCount++;
    return (mAuthenticateRetryCount <= LocalCartImpl.MAX_AUTHENTICATE_RETRY_COUNT);
  }

  public void addToLocalCart(String key, String fileName) {

    mImgFileUploadUrlMap.put(key, fileName);
  }

  public boolean isAddedToCart(String fileName) {

    return mImgFileUploadUrlMap.containsKey(fileName);
  }

  /**
   * Returns the live map rather than a copy, so caller changes alter the cart. The result is null
   * after clearLocalCart.
   */
  public Map<String, String> getLocalCartImageMap() {

    return mImgFileUploadUrlMap;
  }

  public void clearLocalCart() {
    if (null != mImgFileUploadUrlMap) {
      mImgFileUploadUrlMap.clear();
      mImgFileUploadUrlMap = null;
    }
  }

  public void deleteFile(String filePath) {
    if (null != mImgFileUploadUrlMap) {
      if (mImgFileUploadUrlMap.containsKey(filePath)) {
        mImgFileUploadUrlMap.remove(filePath);
      }
    }
  }

  @Override
  public ArrayList<String> getImages() {

    if (null == mImgFileUploadUrlMap) {
      return null;
    }

    Set<String> set = mImgFileUploadUrlMap.keySet();

    if (null == set) {
      return null;
    }

    Iterator<String> it = set.iterator();

    ArrayList<String> imagePathList = new ArrayList<String>();

    while (it.hasNext()) {
      imagePathList.add(it.next());
    }

    return imagePathList;
  }

  /** Removes the given files from the local cart */
  @Override
  public void removeImages(ArrayList<File> files) throws WagCheckoutContextException {

    if (null == mImgFileUploadUrlMap) {
      return;
    }

    for (File file : files) {
      if (mImgFileUploadUrlMap.containsKey(file.getAbsolutePath())) {
        mImgFileUploadUrlMap.remove(file.getAbsolutePath());
      }
    }
  }

  /** Returns max allowable size of the cart */
  @Override
  public int getMaxCartSize() throws WagCheckoutContextException {
    return mUploadLimit;
  }
}
