/*
 * Acts as the process-wide entry point of a photo-print checkout SDK: it holds one context object
 * that authenticates against a checkout service, collects images into a local cart, uploads local
 * files through a bound Android service and posts the cart for checkout. A caller first runs one
 * of the init methods, which fetch the cart and its upload limit. After that, uploadImages,
 * addRemoteImageUrls, the delete methods and postCart become usable, and destroy ends the context.
 * Uploads run asynchronously: uploadImages queues files and starts and binds WagPrintService, the
 * connection callback hands the queued paths to the service, and the binder listeners report
 * progress, per-file results and a final status list back to the caller's listeners. Nearly all
 * shared state is guarded by the static sSyncObj lock, including callbacks coming back from the
 * upload service.
 */
package com.calberel.quickprint.sdk.core;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.calberel.quickprint.sdk.CustomerInfo;
import com.calberel.quickprint.sdk.LocalCart;
import com.calberel.quickprint.sdk.RemoteCart;
import com.calberel.quickprint.sdk.UploadProgressListener;
import com.calberel.quickprint.sdk.UploadStatus;
import com.calberel.quickprint.sdk.UploadStatusListener;
import com.calberel.quickprint.sdk.WagCheckoutContext;
import com.calberel.quickprint.sdk.WagCheckoutContextException;
import com.calberel.quickprint.sdk.connection.HttpPoster;
import com.calberel.quickprint.sdk.html5.HTML5CheckOutService;
import com.calberel.quickprint.sdk.html5.HTML5CheckOutServiceImpl;
import com.calberel.quickprint.sdk.html5.LocalCartImpl;
import com.calberel.quickprint.sdk.util.Constants;
import com.calberel.quickprint.sdk.util.GlobalCache;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;

/**
 * Every public operation except the device-info pair locks sSyncObj, so calls and upload callbacks
 * are handled one at a time.
 */
public class WagCheckoutContextImpl implements WagCheckoutContext{

	/**
	 * Holds the environment of the last successful init; mapEnvinment turns it into the integer
	 * passed to the upload service.
	 */
	private EnvironmentType mEnvironmentType = EnvironmentType.DEVELOPMENT;
	private CustomerInfo mCustomerInfo;
	/**
	 * Holds the single instance that getApiContext returns; destroy sets it to null so the next
	 * getApiContext call builds a new context.
	 */
	private static WagCheckoutContextImpl sApiContext;
	private LocalCartImpl mLocalCart;
	private String mPublisherId;
	private String mProdGroupId;
	private final HTML5CheckOutService mHtml5CheckOutService;
	/**
	 * Only set to true at the end of a successful init and back to false in destroy; public
	 * operations check it first and report code 905 when it is false.
	 */
	private volatile boolean mIsContextInitialized;
	private final Context mContext;
	private IImageUploadService mIImageUploadService;
	private UploadProgressListener mUploadProgressListener;
	private UploadStatusListener mUploadStatusListener;
	/**
	 * Files accepted by the latest uploadImages call, in the order they were accepted; the service
	 * connection reads it to build the list of paths it sends.
	 */
	private ConcurrentLinkedQueue<File> mFileQueueToUpload;
	/**
	 * The maximum number of images the cart may hold, taken from the server in findUrl. It stays 0
	 * until the server sends a positive value.
	 */
	private int mUploadLimit;
	/**
	 * The number of images currently in the cart: raised by each successful upload or added remote
	 * URL, and lowered by each deletion.
	 */
	private int mUploadedCount;
	/**
	 * True from the moment the upload service connects until it disconnects, completes or is
	 * canceled while unbound; uploadImages refuses a new batch with 918 while it is set.
	 */
	private boolean mIsUploadInProgress;
	/**
	 * The lock is static, so it is shared by every instance, including an old instance left over
	 * after destroy and its replacement.
	 */
	private static final Object sSyncObj = new Object();
	private String mDeviceInfo;
	/**
	 * Maps the absolute path of each file in the current batch to its UploadStatus, so the service
	 * callbacks can update one entry by path and onComplete can report the whole batch.
	 */
	private Map<String, UploadStatus> mListUploadStatusMap;
	/**
	 * These two are public static fields, so they are shared by all instances, survive destroy,
	 * and code writing them directly skips the lock that the getters and setters take.
	 */
	public static String mCouponCode;
	public static String mAffNotes;
	private static final String ANDROID_MOBILE = "Android";
	private static final String ANDROID_TABLET = "AndroidTablet";
	private static final String PROD_WAG_URL = "https://services.printshop.example/api/util/mweb5url/v3";
	private static final String STAG_WAG_URL = "https://services-qa.printshop.example/api/util/mweb5url/v3";
	
	
	/**
	 * Extensions are compared without regard to case, so "JPG" and "Png" are accepted too.
	 */
	private static final String[] sSupportImageFormats = new String[] { "jpg", "jpeg", "png" };
	public static final String JPG = "jpg";
	
	/**
	 * Reads a static flag on WagPrintService, so the setting applies to every upload in the
	 * process, not only to this context.
	 */
	public boolean isDisableImageCompression()
	{
		return WagPrintService.disableImageCompression;
	}

	public void setDisableImageCompression(boolean disableImageCompression)
	{
		WagPrintService.disableImageCompression = disableImageCompression;
	}
	/**
	 * Locks the class, not sSyncObj, so creating the instance does not wait on an init or upload
	 * that holds sSyncObj. Only the first call's Application is kept until destroy.
	 */
	public static synchronized WagCheckoutContext getApiContext(Application appContext) {
		if (sApiContext == null) {
			sApiContext = new WagCheckoutContextImpl(appContext);
		}
		return sApiContext;
	}

	private WagCheckoutContextImpl(Context appContext) {
		mContext = appContext;
		mHtml5CheckOutService = HTML5CheckOutServiceImpl.getInstance();
		mUploadLimit = 0;
		mUploadedCount = 0;
		mIsUploadInProgress = false;

	}


	/**
	 * The order of the checks decides which code a caller sees: an existing init gives 904 before
	 * any argument is looked at, and an empty key gives 912 before an empty affiliate id gives
	 * 913. The auth URL is chosen from the environment by loadAuthUrl.
	 */
	public boolean init(String walAffiliateId, String apiKey, CustomerInfo customerInfo, String publisherId, String productGroupId, EnvironmentType environmentType, String version) throws WagCheckoutContextException
	{
		synchronized (sSyncObj) 
		{

			if (mIsContextInitialized) 
			{
				throw new WagCheckoutContextException(904);
			}

			if(TextUtils.isEmpty(apiKey)) 
			{
				throw new WagCheckoutContextException(912);
			}
			if(TextUtils.isEmpty(walAffiliateId)) 
			{
				throw new WagCheckoutContextException(913);
			}
			if(environmentType == null) 
			{
				throw new WagCheckoutContextException(914);
			}
			// A null customerInfo keeps whatever customer was stored before, so it does not clear
			// it.
			if(customerInfo != null) 
			{
				mCustomerInfo = customerInfo;
			}
			mPublisherId = publisherId;
			mProdGroupId = productGroupId;
			
			try 
			{
				mEnvironmentType = environmentType;
				loadAuthUrl(mEnvironmentType);
				// The key and affiliate id go into static fields of Constants before findUrl runs,
				// because findUrl's request happens after them and may depend on them.
				Constants.sApiKey = apiKey;
				Constants.sAffiliateId = walAffiliateId;
				GlobalCache globalCache = GlobalCache.getInstance();
				if (!TextUtils.isEmpty(version)) 
				{
					globalCache.setAppVersion(version);
				}
				mLocalCart = findUrl();
			
			} 
			catch (SignatureException se) 
			{
				throw new WagCheckoutContextException(se,902);
			} 
			catch (JSONException je) 
			{
				throw new WagCheckoutContextException(je,901);
			} 
			catch(HttpPoster.HttpPosterException he) 
			{
				throw new WagCheckoutContextException(he,910);
			}
			catch (WagCheckoutContextException e) 
			{
				throw e;
			}
			catch (Exception e) 
			{
				throw new WagCheckoutContextException(e, 999);
			}
			// Only reached when findUrl returned a cart, so a failed init leaves the context
			// uninitialized and init can be tried again.
			mIsContextInitialized = true;
			return mIsContextInitialized;
		}
	}
	
	/**
	 * Works like the key-based init, except that the caller supplies the auth URL instead of one
	 * being picked from the environment. A null URL gives 915, but an empty string is accepted.
	 */
	public boolean init(String providerAffiliateId, String providerToken, String authURL, CustomerInfo customerInfo, String publisherId, String productGroupId, EnvironmentType environmentType, String version)
			throws WagCheckoutContextException {

		synchronized (sSyncObj) 
		{
			// Check whether initialized already
			if (mIsContextInitialized) 
			{
				throw new WagCheckoutContextException(904);
			}

			if(TextUtils.isEmpty(providerToken)) 
			{
				throw new WagCheckoutContextException(912);
			}
			if(TextUtils.isEmpty(providerAffiliateId)) 
			{
				throw new WagCheckoutContextException(913);
			}
			if(authURL == null) 
			{
				throw new WagCheckoutContextException(915);
			}
			if(environmentType == null) 
			{
				throw new WagCheckoutContextException(914);
			}
			if(customerInfo != null) 
			{
				mCustomerInfo = customerInfo;
			}
			mPublisherId = publisherId;
			mProdGroupId = productGroupId;
			GlobalCache globalCache;
			try 
			{
				mEnvironmentType = environmentType;
				mHtml5CheckOutService.setAuthUrl(authURL);
				Constants.sApiKey = providerToken;
				Constants.sAffiliateId = providerAffiliateId;
				globalCache = GlobalCache.getInstance();
				if (!TextUtils.isEmpty(version)) 
				{
					globalCache.setAppVersion(version);
				}
				mLocalCart = findUrl();
			}
			catch (SignatureException e) 
			{
				throw new WagCheckoutContextException(e, 902);
			} 
			catch (JSONException e) 
			{
				throw new WagCheckoutContextException(e, 901);
			}
			catch (HttpPoster.HttpPosterException e) 
			{
				throw new WagCheckoutContextException(e, 910);
			}
			catch (WagCheckoutContextException e) 
			{
				throw e;
			}
			catch (Exception e) 
			{
				throw new WagCheckoutContextException(e, 999);
			}

			mIsContextInitialized = true;
			return mIsContextInitialized;
		}
	}
	
	/**
	 * Passes null publisher and product group ids, which then replace any values set earlier
	 * through setPublisherId or setProductGroupId.
	 */
	public boolean init(String providerAffiliateId, String providerToken, CustomerInfo customerInfo, EnvironmentType environmentType, String version) throws WagCheckoutContextException 
	{
		return init(providerAffiliateId, providerToken, customerInfo, null, null, environmentType, version);
	}
	
	/**
	 * Checks the network before asking the service for a cart. It fails with 924 when there is no
	 * network, and with 906 when the reply is null or carries a non-empty server error code. The
	 * upload limit is copied only when it is positive.
	 */
	private LocalCartImpl findUrl() throws WagCheckoutContextException, SignatureException, JSONException, HttpPoster.HttpPosterException
	{
		if (!hasNetworkCoverage()) {
			throw new WagCheckoutContextException(924);
		}
		
		LocalCartImpl localCartImpl = mHtml5CheckOutService.findUrl();
		if (localCartImpl == null) {
			throw new WagCheckoutContextException(906);
		}
		if (localCartImpl.mErrorCode != null && localCartImpl.mErrorCode.length() > 0) {
			throw new WagCheckoutContextException("Initialization error. Server Error code : " + localCartImpl.mErrorCode, 906);
		}

		if (localCartImpl.mUploadLimit > 0) {
			mUploadLimit = localCartImpl.mUploadLimit;
		}
		return localCartImpl;
	}

	/**
	 * Unregisters the binder listeners before unbinding so the service stops calling back. It then
	 * stops the service and the shared HttpPoster, even if no upload ever ran.
	 */
	public void destroy() throws WagCheckoutContextException {

		synchronized (sSyncObj) {

			// Check whether initialized already
			if (mIsContextInitialized == false) {
				throw new WagCheckoutContextException(905);
			}

			sApiContext = null;
			mIsContextInitialized = false;

			// Unregister listeners
			if (mIImageUploadService != null) {
				try {
					mIImageUploadService.unRegisterUploadProgressListener(mIUploadProgressListener);
					mIImageUploadService.unRegisterUploadStatusListener(mIUploadStatusListener);
				} catch (RemoteException e) {
				}

				mContext.unbindService(mUploaderServiceConn);
			}

			mContext.stopService(WagPrintService.getLaunchIntent(mContext));

			HttpPoster httpPoster = HttpPoster.getInstance();

			httpPoster.destroy();

			if (mFileQueueToUpload != null) {
				mFileQueueToUpload.clear();
			}
		}

	}

	/**
	 * A null argument is ignored, so a listener that has been set cannot be removed this way.
	 */
	public void setUploadProgressListener(UploadProgressListener uploadprogressListener) {
		synchronized (sSyncObj) {
			if (uploadprogressListener != null) {
				mUploadProgressListener = uploadprogressListener;
			}
		}
	}

	public void setUploadStatusListener(UploadStatusListener uploadStatusListener) {
		synchronized (sSyncObj) {
			if (uploadStatusListener != null) {
				mUploadStatusListener = uploadStatusListener;
			}
		}
	}

	
	/**
	 * Checks the input and the limit while holding the lock, then builds a new queue and status
	 * map for this batch. The network check and the service start happen after the lock is
	 * released. Every problem is reported through the status listener instead of being thrown, so
	 * with no listener set a rejected call returns silently.
	 */
	public void uploadImages(final ArrayList<File> files) {
		final ArrayList<UploadStatus> uploadStatusList;
		synchronized (sSyncObj) {
			if (!mIsContextInitialized) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(905), null);
				}
				return;
			}

			if (files == null) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(916), null);
				}
				return;
			}
			if (files.size() == 0) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(917), null);
				}
				return;
			}
			// A batch may hold at most five files; more gives 919 and nothing is queued.
			if (files.size() > 5) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(919), null);
				}
				return;
			}
			
			// The check uses strictly greater, so a cart that is exactly full still passes here;
			// each of its files is then refused one by one with 903 in the loop below.
			if (mUploadedCount > mUploadLimit) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(903), null);
				}
				return;
			}
			
			// The map and queue from any earlier batch are reset here, so later callbacks only
			// report files from this call.
			if(mListUploadStatusMap == null)
			{
				mListUploadStatusMap = new HashMap<String, UploadStatus>();
			}
			else
			{
				mListUploadStatusMap.clear();
			}
			
			if (mFileQueueToUpload == null) {
				mFileQueueToUpload = new ConcurrentLinkedQueue<File>();
			} else {
				mFileQueueToUpload.clear();
			}

			// Only this local counter is raised while files are queued; mUploadedCount itself
			// rises later, in onSuccess, when a file is actually uploaded.
			int uploadCountTemp = mUploadedCount;
			Iterator<File> itr = files.iterator();
			ArrayList<String> uploadedImages = mLocalCart.getImages();
			while (itr.hasNext()) {
				File file = itr.next();
				if (uploadedImages.contains(file.getAbsolutePath())) {
					// Files already in the cart and files over the limit are removed from the
					// caller's list through the iterator. Files with a format that is not
					// supported stay in it.
					itr.remove();
					if (mUploadStatusListener != null) {
						mUploadStatusListener.onError(new WagCheckoutContextException(907), file);
					}
					continue;
				}
				if(!isSupportUploadImageFormat(file)) {
					if (mUploadStatusListener != null) {
						mUploadStatusListener.onError(new WagCheckoutContextException(920), file);
					}
					continue;
				}
				// The counter advances after the format check, so a file rejected with 920 takes
				// no slot. Example: 3 uploaded, limit 5, four new
				// files: the first two are queued and the third and fourth get 903.
				uploadCountTemp++;
				if (uploadCountTemp > mUploadLimit) {
					itr.remove();
					if (mUploadStatusListener != null) {
						mUploadStatusListener.onError(new WagCheckoutContextException(903), file);
					}
					continue;
				}
				mFileQueueToUpload.offer(file);
				// status 2: upload pending
				mListUploadStatusMap.put(file.getAbsolutePath(), new UploadStatus(file, 2));
			}

			// When every file was rejected, the listener gets 921 followed by onComplete with an
			// empty list, so a caller waiting for onComplete still receives it.
			if (mFileQueueToUpload.isEmpty()) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(921), null);
					mUploadStatusListener.onComplete(new ArrayList<UploadStatus>());
				}
				return;
			}

			// While an earlier batch is running, the new files are reported back with status 1 and
			// onComplete, and no service call is made.
			if (mIsUploadInProgress) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(918), null);
					uploadStatusList = new ArrayList<UploadStatus>();
					for (File file : mFileQueueToUpload) {
						uploadStatusList.add(new UploadStatus(file, 1));
					}
					mUploadStatusListener.onComplete(uploadStatusList);
				}
				return;
			}
		}
		
		// With no network, every queued file is reported with status 1 through onComplete, after a
		// 924 error.
		if (!hasNetworkCoverage()) {
			if (mUploadStatusListener != null) {
				mUploadStatusListener.onError(new WagCheckoutContextException(924), null);
			}
			uploadStatusList = new ArrayList<UploadStatus>();
			for (File file : mFileQueueToUpload) {
				uploadStatusList.add(new UploadStatus(file, 1));
			}
			if (mUploadStatusListener != null) {
				mUploadStatusListener.onComplete(uploadStatusList);
			}
			return;
		}
		
		
		
		startService();
		
	}
	
	/**
	 * Returns false for a null file or an empty extension; otherwise matches the extension that
	 * WagPrintService.getExtention returns against sSupportImageFormats, ignoring case.
	 */
	private boolean isSupportUploadImageFormat(File uploadImage)
	{
		if(uploadImage != null)
		{
			String ext = WagPrintService.getExtention(uploadImage);
			if (!TextUtils.isEmpty(ext)) 
			{
				for(int i=0, size=sSupportImageFormats.length; i< size; i++) 
				{
					if (sSupportImageFormats[i].equalsIgnoreCase(ext)) 
					{
						return true;
					}	
				}
			}
		}
		return false;
	}
	
	/**
	 * Chooses the QA URL for DEVELOPMENT and the production URL for PRODUCTION; any other value
	 * leaves the service's current URL as it is. init rejects a null environment before this
	 * switch runs.
	 */
	private void loadAuthUrl(EnvironmentType envirnment)
	{
		switch (envirnment) 
		{
          case DEVELOPMENT:
        	  mHtml5CheckOutService.setAuthUrl(STAG_WAG_URL);
              break;
          case PRODUCTION:
        	  mHtml5CheckOutService.setAuthUrl(PROD_WAG_URL);
              break;
		}
		
	}

	/**
	 * Bridges the bound upload service with this context. Both callbacks take sSyncObj, so they
	 * cannot run while another locked operation is changing the queue or the map.
	 */
	private ServiceConnection mUploaderServiceConn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName className) {
			synchronized (sSyncObj) {
				mIImageUploadService = null;
				mIsUploadInProgress = false;
			}
		}

		public void onServiceConnected(ComponentName className, IBinder service) 
		{
			synchronized (sSyncObj) {
				// The binder is cast straight to IImageUploadService, so the binding only works
				// when the service returns that type.
				mIImageUploadService = (IImageUploadService) service;
				mIsUploadInProgress = true;
				try {
					// The listeners are registered before uploadImages is called, so that the
					// first progress or result from the service is not lost.
					mIImageUploadService.registerUploadProgressListener(mIUploadProgressListener);
					mIImageUploadService.registerUploadStatusListener(mIUploadStatusListener);
					File imageFile;
					List<String> imagePathList = new ArrayList<String>();
					for (Iterator<File> itr = mFileQueueToUpload.iterator(); itr.hasNext();) {
						imageFile = itr.next();
						imagePathList.add(imageFile.getAbsolutePath());
					}
					// The service receives absolute paths, in queue order, together with 1 for
					// production and 0 for anything else.
					mIImageUploadService.uploadImages(imagePathList, mapEnvinment(mEnvironmentType));
				} catch (RemoteException e) {
					if (mUploadStatusListener != null) {
						mUploadStatusListener.onError(new WagCheckoutContextException(922), null);
					}
				}
			}
		}
	};

	/**
	 * Forwards progress to the caller's listener as it is, only wrapping the path in a File. It
	 * does not lock sSyncObj.
	 */
	IUploadProgressListener.Stub mIUploadProgressListener = new IUploadProgressListener.Stub() {
		public void onProgress(double percentage, String imagePath) 
		    throws RemoteException {
			if (mUploadProgressListener != null) {
				mUploadProgressListener.onProgress(percentage, new File(imagePath));
			}
		}
	};

	IUploadStatusListener.Stub mIUploadStatusListener = new IUploadStatusListener.Stub() {
		// On success the local path is stored in the cart with the trimmed remote URL, the cart
		// count rises, and the path's map entry becomes 0. A null URL counts as a failure and
		// gives 909.
		public void onSuccess(String remoteURL, String filePath) throws RemoteException 
		{
		  synchronized (sSyncObj) {
			if (remoteURL != null) {
				mLocalCart.addToLocalCart(filePath, remoteURL.toString().trim());
				mUploadedCount++;
				File file = new File(filePath);
				if (mUploadStatusListener != null) 
				{
					mUploadStatusListener.onSuccess(file);
				}
				//update map status
				if(mListUploadStatusMap.containsKey(filePath)) 
				{
					mListUploadStatusMap.get(filePath).setStatusCode(0);
				}

			} else if (mUploadStatusListener != null) {
				mUploadStatusListener.onError(new WagCheckoutContextException(909), new File(filePath));
			}
		  }
		}

		// A null path means an error for the whole batch: code 600 ends the batch, and 604 or any
		// other code is only reported. A non-null path fails that one file, and its map entry
		// becomes 1.
		public void onError(int errorCode, String imagePath) throws RemoteException 
		{
		  synchronized (sSyncObj) {
			ArrayList<UploadStatus> uploadStatusList;
			if(imagePath == null)
			{
				if(mUploadStatusListener != null) 
				{
					// 600: upload canceled
					if(errorCode == 600)
					{
						// For 600, every entry not yet marked 0 becomes 1 and the whole map is
						// delivered through onComplete. Example: three files, one uploaded, give
						// one status 0 and two status 1.
						if(mUploadStatusListener != null)
						{
							uploadStatusList = new ArrayList<UploadStatus>();
							UploadStatus value;
							if(mListUploadStatusMap != null)
							{
								for(String key : mListUploadStatusMap.keySet())
								{
									value = mListUploadStatusMap.get(key);
									if(value.getStatusCode() != 0)
									{
										value.setStatusCode(1);
									}
									uploadStatusList.add(value);
									
								}
							}
							
							mUploadStatusListener.onComplete(uploadStatusList);
						}
					}
					// 604: network error
					else if(errorCode == 604)
					{
						mUploadStatusListener.onError(new WagCheckoutContextException(908), null);
					}
					else 
					{
						mUploadStatusListener.onError(new WagCheckoutContextException(909), null);
					}
				
				}
			}
			else 
			{	
				File file = new File(imagePath);
				if(mUploadStatusListener != null) 
				{
					if(errorCode == 604) 
					{
						mUploadStatusListener.onError(new WagCheckoutContextException(908), file);
					}
					else 
					{
						mUploadStatusListener.onError(new WagCheckoutContextException(909), file);
					}
				}
				//update map status
				if(mListUploadStatusMap.containsKey(imagePath)) 
				{
					mListUploadStatusMap.get(imagePath).setStatusCode(1);
				}
			}
		  }
		}

		// When the service is bound it is destroyed and unbound; otherwise it is only stopped. The
		// connection state is then reset, and the listener gets every status of the batch. These
		// come from a HashMap, so they are in no particular order.
		public void onComplete() throws RemoteException {
			synchronized (sSyncObj) {
				if (mIImageUploadService != null) {
					mIImageUploadService.destroy();
					mContext.unbindService(mUploaderServiceConn);
				} 
				else 
				{
					mContext.stopService(WagPrintService.getLaunchIntent(mContext));
				}
				mIImageUploadService = null;
				mIsUploadInProgress = false;
				if (mUploadStatusListener != null) {
					// The queue is only cleared when a status listener is set.
					mFileQueueToUpload.clear();
					ArrayList<UploadStatus> uploadStatusList = new ArrayList<UploadStatus>();
					if(mListUploadStatusMap != null)
					{
						for(String key : mListUploadStatusMap.keySet())
						{
							uploadStatusList.add(mListUploadStatusMap.get(key));
						}
						
					}
					mUploadStatusListener.onComplete(uploadStatusList);
				}
			}
		}

		// Unlike the other callbacks, this one does not lock sSyncObj and does not reset
		// mIsUploadInProgress.
		public void onCanceled() throws RemoteException {
			if (mUploadStatusListener != null) {
				mFileQueueToUpload.clear();
				mUploadStatusListener.onCancelUpload();
			}
		}

	};
	
	/**
	 * Each file already in the cart is removed from it and the cart count goes down. The remaining
	 * paths are sent to the service, but only while a batch is queued and the service is bound. A
	 * null list throws NullPointerException at the loop.
	 */
	public void deleteImages(ArrayList<File> files) throws WagCheckoutContextException {
		synchronized (sSyncObj) {

			if (!mIsContextInitialized) {
				throw new WagCheckoutContextException(905);
			}
			ArrayList<String> uploadedImages = mLocalCart.getImages();
			List<String> imagePaths = new ArrayList<String>();
			for (File file : files) {
				if (uploadedImages.contains(file.getAbsolutePath())) {
					mLocalCart.deleteFile(file.getAbsolutePath());
					mUploadedCount--;
				}
				else
				{
					imagePaths.add(file.getAbsolutePath());
				}
			}
			
			if(!imagePaths.isEmpty())
			{
				// cancel upload from service
				if (mFileQueueToUpload != null && mFileQueueToUpload.size() > 0 && mIImageUploadService != null) 
				{
					try
					{
						mIImageUploadService.deleteImages(imagePaths);
					}
					catch (RemoteException e)
					{}

				}
		   }
		}
	}

	/**
	 * Returns the same cart object that init stored, read under the lock; it is null before the
	 * first successful init.
	 */
	public LocalCart getLocalCart() throws WagCheckoutContextException {

		LocalCart localCart;
		synchronized (sSyncObj) {
			localCart = mLocalCart;
		}

		return localCart;
	}
	
	
	public RemoteCart postCart(Location userLocation) throws WagCheckoutContextException 
	{
		return postCart(userLocation, null);
	}
	
	/**
	 * True only when the server answered with error code "1007", compared without regard to case,
	 * and the cart says one more authentication is allowed.
	 */
	private boolean hasReauthenticate(RemoteCart remoteCart)
	{
		return (remoteCart != null && remoteCart.getErrorCode() != null && remoteCart.getErrorCode().equalsIgnoreCase("1007") && mLocalCart.canRetryAuthenticate());
	}
	
	/**
	 * Device info is read before sSyncObj is taken, since getDeviceInfo locks the instance itself.
	 * An empty cart gives 911. When no location is passed, the last known device location is used,
	 * which may be null. The checkout is retried at most once after re-authentication.
	 */
	public RemoteCart postCart(Location userLocation, String guid) throws WagCheckoutContextException {

		RemoteCart remoteCart;
		LocalCartImpl localCart;
		String deviceInfo = getDeviceInfo();
		synchronized (sSyncObj) {

			// Check whether initialized already
			if (mIsContextInitialized == false) {
				throw new WagCheckoutContextException(905);
			}

			if (mLocalCart == null || mLocalCart.getLocalCartImageMap() == null || mLocalCart.getLocalCartImageMap().size() <= 0) {
				throw new WagCheckoutContextException(911);
			}

			localCart = mLocalCart;
			try {
				if(userLocation == null)
				{
					userLocation = getCurrentLocation();
				}
				remoteCart = mHtml5CheckOutService.checkoutCart(localCart, mCustomerInfo, mPublisherId, mProdGroupId, localCart.getLocalCartImageMap(), userLocation, guid, deviceInfo);
				
				// session has expired, authenticate again
				if(hasReauthenticate(remoteCart)) 
				{
					// findUrl throws if the new reply has a non-empty error code, and it may also
					// change mUploadLimit. The copy below only runs when the error code is present
					// and empty.
					LocalCartImpl localCartImpl = findUrl();
					if (localCartImpl != null && localCartImpl.mErrorCode != null && localCartImpl.mErrorCode.length() == 0) 
					{
						//update new landing url
						mLocalCart.mLandingUrl = localCartImpl.mLandingUrl;
						//update new secret key
						mLocalCart.mSecretKey = localCartImpl.mSecretKey;
						//update new template  
						mLocalCart.mTemplate = localCartImpl.mTemplate;
						//update new token 
						mLocalCart.mToken = localCartImpl.mToken;
						
						//resubmit online cart again
						remoteCart = mHtml5CheckOutService.checkoutCart(mLocalCart, mCustomerInfo, mPublisherId, mProdGroupId, mLocalCart.getLocalCartImageMap(), userLocation, guid, deviceInfo);
					}
				}
			}
			catch (SignatureException se) 
			{
				throw new WagCheckoutContextException(se, 902);
			} 
			catch (JSONException je) 
			{
				throw new WagCheckoutContextException(je, 901);
			}
			catch (HttpPoster.HttpPosterException he) 
			{
				throw new WagCheckoutContextException(he, 910);
			}
			catch (WagCheckoutContextException e) 
			{
				throw e;
			}
			catch (Exception e) 
			{
				// A WagCheckoutContextException thrown by findUrl during re-authentication, such
				// as 924 or 906, is rethrown above as it is; anything else becomes 999.
				throw new WagCheckoutContextException(e, 999);
			}

		}
		return remoteCart;
	}

	@SuppressWarnings("unused")
	public Location getCurrentLocation() 
	{
		// Asks for the best enabled provider, registers a listener that does nothing and removes
		// it right away, then returns the provider's last known fix. Any failure while this is set
		// up returns null.
		Location mCurrentLocation = null;
		String locationProvider = null;
		LocationManager mLocationManager = null;
		/**
		* Get current device location
		*/
		try {
			mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
			if(mLocationManager == null) 
			{
				return mCurrentLocation;
			}
			Criteria criteria = new Criteria();
			locationProvider = mLocationManager.getBestProvider(criteria, true);
			LocationListener locationListener = new LocationListener() {

				public void onLocationChanged(Location location) {

				}

				public void onProviderDisabled(String provider) {

				}

				public void onProviderEnabled(String provider) {

				}

				public void onStatusChanged(String provider, int status, Bundle extras) {

				}

			};
			mLocationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
			mLocationManager.removeUpdates(locationListener);
		} 
		catch (Exception e) 
		{
			return mCurrentLocation;
		}
		// This lookup sits outside the try, so an exception it throws goes to the caller instead
		// of giving null.
		mCurrentLocation = mLocationManager.getLastKnownLocation(locationProvider);

		return mCurrentLocation;
	}

	/**
	 * The service is started before it is bound because bindService is called with flags 0, which
	 * only connects to a running service. If startService fails, the error is printed and the bind
	 * is still tried. Nothing happens when a service is already bound.
	 */
	private void startService() 
	{
		synchronized (sSyncObj) {
			if (mIImageUploadService == null) {
				try{
					mContext.startService(WagPrintService.getLaunchIntent(mContext));
				}catch(Exception e){
					e.printStackTrace();
				}
				mContext.bindService(WagPrintService.getLaunchIntent(mContext), mUploaderServiceConn, 0);
			}
		}
	}

	/**
	 * Returns 1 for PRODUCTION and 0 for every other environment, including null.
	 */
	private static int mapEnvinment(EnvironmentType environmentType)
	{
		int env = 0;
		if (environmentType == EnvironmentType.PRODUCTION) {
			env = 1;
		}
		return env;
	}
	
	/**
	 * When no service is bound, cancelling is done here: the service is stopped, the queue
	 * cleared, the listener told and the in-progress flag reset. When one is bound, the request
	 * goes to the service instead. A 905 exception still reaches the caller, because only
	 * RemoteException is caught.
	 */
	public void cancelUploads() throws WagCheckoutContextException 
	{
		try
		{
			synchronized (sSyncObj) 
			{
				if (!mIsContextInitialized) {
					throw new WagCheckoutContextException(905);
				}

				// cancel upload from service
				if (mIImageUploadService == null) 
				{
					mContext.stopService(WagPrintService.getLaunchIntent(mContext));
					if (mFileQueueToUpload != null) 
					{
						mFileQueueToUpload.clear();
					}
					if (mUploadStatusListener != null) 
					{
						mUploadStatusListener.onCancelUpload();
					}
					mIsUploadInProgress = false;
				} 
				else 
				{
					mIImageUploadService.cancelUpload();
				}

			}
		}
		catch(RemoteException e)
		{
		}

	}
	
	/**
	 * Network counts as present only when the active network is connected or connecting and
	 * airplane mode is off.
	 */
	private boolean hasNetworkCoverage() 
    {
    	return isInternetAvailable(mContext) && !isAirplaneModeOn(mContext);
    }
	
	private boolean isAirplaneModeOn(Context context) 
	{
 
		// When the setting is missing the default 0 is used, which counts as airplane mode off.
		return Settings.System.getInt(context.getContentResolver(),
		            Settings.System.AIRPLANE_MODE_ON, 0) != 0;
 
	}
 
	/**
	 * Returns false when there is no ConnectivityManager, no active network, or when any exception
	 * is thrown while checking.
	 */
	private boolean isInternetAvailable(Context context) 
	{
		boolean connected = false;
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager) context
			        .getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					connected = activeNetworkInfo.isConnectedOrConnecting();
				}

			}
		}
		catch(Exception e)
		{}

		return connected;
	}
	
	/**
	 * Adds web image URLs straight into the cart, with no upload. Each URL is stored as both the
	 * local key and the remote value. The input and limit checks are the same as in uploadImages,
	 * and every problem is reported through the status listener.
	 */
	public void addRemoteImageUrls(ArrayList<String> remoteImageUrls) 
	{
		synchronized (sSyncObj) {
			if (!mIsContextInitialized) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(905), null);
				}
				return;
			}

			if (remoteImageUrls == null) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(916), null);
				}
				return;
			}
			if (remoteImageUrls.size() == 0) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(917), null);
				}
				return;
			}
			if (mUploadedCount > mUploadLimit) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(903), null);
				}
				return;
			}
			
			URL mUrl;
			String protocol;
			for(String url : remoteImageUrls) 	
			{
				try
				{
					mUrl = new URL(url);
					// The encoded result is thrown away; this call can only raise the exception
					// that is caught below.
					URLEncoder.encode(mUrl.toString(), "UTF-8");
					protocol = mUrl.getProtocol();
					// Only http and https are accepted; any other scheme gives 925 and the loop
					// moves on to the next URL.
					if(TextUtils.isEmpty(protocol) || (!protocol.equalsIgnoreCase("http")&& !protocol.equalsIgnoreCase("https"))) 
					{
						if (mUploadStatusListener != null) {
							mUploadStatusListener.onError(new WagCheckoutContextException(925), null);
						}
						continue;
					}
					// mUploadedCount is raised only when the URL is added.
					// Example: count 4, limit 5: the first URL is added (count 5), the next gets
					// 903 (count stays 5), and the rest of the list is skipped.
					if (mUploadedCount < mUploadLimit) 
					{
						mLocalCart.addToLocalCart(url, url);
						mUploadedCount++;
					}
					else
					{
						if (mUploadStatusListener != null) {
							mUploadStatusListener.onError(new WagCheckoutContextException(903), null);
						}
						return;
					}

					
				} catch (MalformedURLException e) 
				{
					if (mUploadStatusListener != null) {
						mUploadStatusListener.onError(new WagCheckoutContextException(925), null);
					}
				} catch (UnsupportedEncodingException e) 
				{
					if (mUploadStatusListener != null) {
						mUploadStatusListener.onError(new WagCheckoutContextException(925), null);
					}
				}
	            
			}
		}
		
	}

	/**
	 * Removes cart entries by their exact key, the local path or the remote URL that was added.
	 * Keys not in the cart are skipped without any error.
	 */
	public void removeImages(ArrayList<String> localImageUrls) 
	{

		synchronized (sSyncObj) {

			if (!mIsContextInitialized) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(905), null);
				}
				return;
			}

			if (localImageUrls == null) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(916), null);
				}
				return;
			}
			if (localImageUrls.size() == 0) {
				if (mUploadStatusListener != null) {
					mUploadStatusListener.onError(new WagCheckoutContextException(917), null);
				}
				return;
			}
			
			ArrayList<String> uploadedImages = mLocalCart.getImages();
			
			for(String imagePath : localImageUrls)
			{
				if (uploadedImages.contains(imagePath)) {
					mLocalCart.deleteFile(imagePath);
					mUploadedCount--;
				}
				
			}
		}
		
	}

	/**
	 * This value and the publisher id are passed to every checkoutCart call in postCart, so a
	 * change here applies to the next checkout.
	 */
	public void setProductGroupId(String productGroupId) 
	{
		synchronized (sSyncObj) {
			mProdGroupId = productGroupId;
		}
		
	}

	public String getProductGroupId() 
	{

		String productGroupId;
		synchronized (sSyncObj) {
			productGroupId = mProdGroupId;
		}

		return productGroupId;
	}

	public void setPublisherId(String publisherId) 
	{
		synchronized (sSyncObj) {
			mPublisherId = publisherId;
		}
		
	}

	public String getPublisherId() 
	{
		String publisherId;
		synchronized (sSyncObj) {
			publisherId = mPublisherId;
		}

		return publisherId;
	}
	
	/**
	 * Locks the instance instead of sSyncObj. A non-empty value set here is sent as it is and
	 * stops getDeviceInfo from building its own.
	 */
	public synchronized void setDeviceInfo(String deviceInfo) {
		mDeviceInfo = deviceInfo;
	
	}

	/**
	 * Builds the value once and keeps it, as device type, a comma, then Build.VERSION.RELEASE; for
	 * example, "Android,10".
	 */
	private synchronized String getDeviceInfo() 
	{
	    if(TextUtils.isEmpty(mDeviceInfo)) 
	    {
	    	String deviceName = getDeviceName();
	    	mDeviceInfo = new StringBuilder(deviceName).append(",").append(Build.VERSION.RELEASE).toString();
	    }
	    return mDeviceInfo;
	}

	/**
	 * Works out the screen diagonal in inches from the pixel size and dpi. Example: 1080 by 1920
	 * at 480 dpi gives 2.25 and 4 inches, a diagonal of about 4.59, so "Android". 1600 by 2560 at
	 * 320 dpi gives 5 and 8, about 9.43, so "AndroidTablet". The limit is 6 inches.
	 */
	private String getDeviceName() 
	{

		WindowManager mWindowManger = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManger.getDefaultDisplay();
		int width = mDisplay.getWidth();
		int height = mDisplay.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm);

		double x = Math.pow(width / dm.xdpi, 2);
		double y = Math.pow(height / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		if (screenInches >= 6) 
		{
			return ANDROID_TABLET;
		}
		return ANDROID_MOBILE;
	}

	/**
	 * Writes the static field, so the coupon is shared by all instances and stays set after
	 * destroy.
	 */
	@Override
	public void setCouponCode(String couponCode) {
		
		synchronized (sSyncObj) {
			mCouponCode = couponCode;
		}
	
	}

	@Override
	public String getCouponCode() 
	{
		String couponCode;
		synchronized (sSyncObj) {
			couponCode = mCouponCode;
		}
		return couponCode;
	}
	
	/**
	 * Like the coupon code, this writes a static field that is shared by all instances and is not
	 * cleared by destroy.
	 */
	@Override
	public void setAffNotes(String affNotes) {
		
		synchronized (sSyncObj) {
			mAffNotes = affNotes;
		}

	}

	@Override
	public String getAffNotes() {
		String affNotes;
		synchronized (sSyncObj) {
			affNotes = mAffNotes;
		}
		return affNotes;
	}
	
	/**
	 * A fixed string that does not depend on init or on the version passed to it.
	 */
	public String getSDKVersion() 
	{
		return "3.3";
	}
}
