/*
 * Runs a photo-print checkout inside a WebView. Once permissions are granted, it parses the JSON
 * photo-URL list and starts a background task. That task builds customer info, creates and
 * initialises an SDK checkout context, adds the image URLs, waits up to five seconds for a
 * location and posts a remote cart. Back on the UI thread, the cart's cookies are set and its
 * checkout URL is loaded after a one-second delay. The page reports completion, error or cancel
 * through a JavaScript bridge that closes the activity. The shared context field is destroyed and
 * nulled on each of those exits, on a failed cart, on task cancellation and in onStop.
 */
package com.zennerix.share.walgreenscheckout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.zennerix.PPFragment;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.restapi.Responses;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ToastUtil;
import com.calberel.quickprint.sdk.CustomerInfo;
import com.calberel.quickprint.sdk.RemoteCart;
import com.calberel.quickprint.sdk.WagCheckoutContext;
import com.calberel.quickprint.sdk.WagCheckoutContextException;
import com.calberel.quickprint.sdk.WagCheckoutContextFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import timber.log.Timber;

/**
 * Uses the Calberel QuickPrint SDK to initiate printing using Calberel online print service.
 */

public class CalberelCheckoutFragment extends com.zennerix.PPFragment
{
    private static final String TAG = CalberelCheckoutFragment.class.getSimpleName();
    /**
     * Used only to decide whether to show the warning dialog; the background task trims the list
     * on its own at the literal 100.
     */
    private static final int MAX_PHOTOS = 100;

    @BindView(R.id.calberel_checkout_webview) WebView m_webview;
    @BindView(R.id.calberel_checkout_loading) View m_loading;
    /**
     * The extra injector writes this from the PHOTO_URLS value when one is present;
     * initiateCalberelCheckout parses it as a JSON array of strings.
     */
    @Nullable String m_photoUrlJson;

    /**
     * Becomes true only inside the delayed runnable after the checkout URL starts loading; until
     * then handleBackPress swallows every back press.
     */
    private AtomicBoolean m_initialized = new AtomicBoolean();
    /**
     * Written by the location callback and polled by the task's wait loop. If no location arrives,
     * null is what postCart receives. If an earlier call already set it, the wait loop is skipped.
     */
    private Location m_lastLocation;
    /* NOTE: Store the checkout context here for clean up.
        Context and tasks are cleaned up when the fragment is stopped.*/
    WagCheckoutContext m_checkoutContext;
    /**
     * Created before the optional warning dialog, so onStop can cancel it even while the dialog is
     * still showing.
     */
    CalberelPrintingTask m_calberelPrintingTask;

    public static PPFragment newInstance(String photo_urls_json)
    {
        CalberelCheckoutFragment f = new CalberelCheckoutFragment();
        Bundle args = new Bundle();
        // Stored under the same key the activity reads and the extra injector looks up.
        args.putString(CalberelCheckoutActivity.ARG_PHOTO_URLS, photo_urls_json);
        f.setArguments(args);
        return f;
    }

    /**
     * Exposed to page JavaScript as "quickprint". All three callbacks funnel into onCompleted, so
     * a completed, failed or cancelled checkout each closes the screen the same way.
     */
    class JScriptInterface
    {
        @JavascriptInterface
        public void onCheckoutComplete() {
            Log.d("Calberel", "JScriptInterface:onCheckoutComplete");
            onCompleted();
        }

        @JavascriptInterface
        public void onCheckoutError(int errCode, String errMsg) {
            Log.d("Calberel", "JScriptInterface:onCheckoutError - " + errCode + " " + errMsg);
            onCompleted();
        }

        @JavascriptInterface
        public void onCheckoutCancel() {
            Log.d("Calberel", "JScriptInterface:onCheckoutCancel");
            onCompleted();
        }

        /**
         * Android invokes JavascriptInterface methods on a WebView background thread, so the
         * context teardown and finish are moved onto the UI thread here.
         */
        void onCompleted()
        {
            CalberelCheckoutFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    /**
                     * Context clean up:
                     */
                    if (m_checkoutContext != null ){
                        try {
                            // Destroyed before finish; the field is nulled afterwards so onStop,
                            // which runs as the activity closes, does not destroy it a second
                            // time.
                            m_checkoutContext.destroy();
                        } catch (WagCheckoutContextException e) {
                            e.printStackTrace();
                        }
                        m_checkoutContext = null;
                    }
                    getActivity().finish();
                }
            });
        }
    }


    @Override
    public void onStop()
    {
        super.onStop();

        // Leaving the screen ends the checkout session. Because the field is nulled here, later
        // cleanup paths that check for null skip a second destroy.
        if (m_checkoutContext != null )
        {
            try
            {
                /* Clean up:*/
                m_checkoutContext.destroy();
            }
            catch (WagCheckoutContextException e)
            {
                Timber.e("Error trying to destroy Calberel Checkout Context:" + e.getMessage());
            }
            m_checkoutContext = null;
        }

        if (m_calberelPrintingTask != null)
        {
            // Passing true interrupts the background thread. AsyncTask then delivers onCancelled
            // instead of onPostExecute, so the WebView is never set up for a cancelled task.
            m_calberelPrintingTask.cancel(true);
            m_calberelPrintingTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Without permissions, checkout waits for onPermissionResultReceived, which starts
        // checkout once they are granted or asks again.
        if (!getPPActivity().hasWalgreenPermissions())
            getPPActivity().requestCalberelPermissions();
        else
            initiateCalberelCheckout();
    }

    @Override
    public void onPermissionResultReceived()
    {
        if (getPPActivity().hasWalgreenPermissions())
            initiateCalberelCheckout();
        else
            getPPActivity().requestCalberelPermissions();
    }

    protected void initiateCalberelCheckout()
    {
        ToastUtil.show(getActivity(), "Initializing Calberel Printing Service\n" +
                "Please wait...");

        /* Upload photos to Walgreen's server */
        m_calberelPrintingTask = new CalberelPrintingTask();

        // Example: a JSON array of 150 URLs gives 150 entries, so the dialog reads "You have
        // selected 150 photos. Only the first 100…". Continue runs the task, and the task itself
        // trims the list to 100.
        final ArrayList<String> photos = (ArrayList<String>) GsonUtil.fromJson(m_photoUrlJson, new TypeToken<ArrayList<String>>(){}.getType());
        if (photos != null && photos.size() > MAX_PHOTOS)
        {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Warning!")
                    .setMessage(String.format("You have selected %d photos. Only the first %d will be printed in this Walgreen's order.", photos.size(), MAX_PHOTOS))
                    .setPositiveButton(getString(R.string.btn_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            m_calberelPrintingTask.execute(photos);
                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            // Cancel leaves through the activity's normal back handling without
                            // starting the task.
                            getActivity().onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        else
            m_calberelPrintingTask.execute(photos);
    }

    /**
     * Takes the photo list as its single argument and returns the posted cart. Null marks any
     * failure and sends onPostExecute down its error path.
     */
    private class CalberelPrintingTask extends AsyncTask<ArrayList<String>, Void, RemoteCart>
    {
        @Override
        protected RemoteCart doInBackground(ArrayList<String> ... real_photos)
        {
            ZenneRixApp app = (ZenneRixApp)CalberelCheckoutFragment.this.getApplicationContext();

            TelephonyManager tMgr = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            // The device line number becomes the customer phone. Dashes are stripped, then only
            // the last 10 characters are kept; for example "1-800-555-0100" becomes "18005550100"
            // and then "8005550100".
            String mPhoneNumber = tMgr.getLine1Number();
            if (mPhoneNumber != null)
            {
                /* Couple of checks for phone numbers > 10 digits */
                mPhoneNumber = mPhoneNumber.replace("-", "");
                if (mPhoneNumber.length() > 10)
                    mPhoneNumber = mPhoneNumber.substring(mPhoneNumber.length() - 10);
            }

            CustomerInfo customerInfo = new CustomerInfo();
            Responses.Account user = UserData.getUserAccount();
            customerInfo.setFirstName(user.first_name);
            customerInfo.setLastName(user.last_name);
            customerInfo.setEmail(user.email);
            customerInfo.setPhone(mPhoneNumber);

            // Reset first so that a failing createContext leaves null. If init fails instead, the
            // created context stays in the field and onPostExecute destroys it.
            m_checkoutContext = null;

            java.util.ArrayList<String> photos = real_photos[0];

            try
            {
                m_checkoutContext = WagCheckoutContextFactory.createContext(app);
                WagCheckoutContext.EnvironmentType envType = WagCheckoutContext.EnvironmentType.PRODUCTION;
                String partnerCode = "1.3.12";
                // Any SDK exception from create or init makes the task return null, which leads to
                // the "unavailable" toast and closing the activity.
                m_checkoutContext.init("YOUR_AFFILIATE_ID", "YOUR_API_KEY", app.getString(R.string.calberel_auth_url), customerInfo, "YOUR_PUBLISHER_ID", null, envType, partnerCode);

            }
            catch (WagCheckoutContextException e)
            {
                e.printStackTrace();
                return null;
            }

            /*Note: Calberel has a 100 image limit*/
            if (photos.size() > 100)
                photos = new ArrayList<>(photos.subList(0, 100));

            m_checkoutContext.addRemoteImageUrls(photos);
            int timeout = 5000;
            int loop_ms = 100;
            int loops   = 0;
            // The poll budget works out to 5000 / 100 = 50 sleeps of 100 ms, about five seconds at
            // most.
            int max_loops = timeout / loop_ms;
            getLastLocation(new GetLocationCallback()
            {
                @Override
                public void onLocationRetrieved(Location loc)
                {
                    m_lastLocation = loc;
                }

                @Override
                public void onLocationRetrieveFailed()
                {
                }
            });

            // Busy-waits on the background thread until the callback sets a location or the 50
            // polls run out.
            while (m_lastLocation == null && loops < max_loops)
            {
                try
                {
                    Thread.sleep(loop_ms);
                    ++loops;
                }
                catch (InterruptedException e)
                {
                    Log.e(TAG, "Thread interrupted:" + e.getLocalizedMessage());
                }
            }

            try
            {
                // The cart is posted with whatever location was obtained, possibly null; an SDK
                // exception yields a null cart.
                return m_checkoutContext.postCart(m_lastLocation);

            }
            catch (WagCheckoutContextException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onCancelled()
        {
            // Runs on the UI thread after cancel(true). When onStop cancelled the task, it has
            // already nulled the context, so this only destroys a context that is still held.
            if( m_checkoutContext != null ) {
                try {
                    m_checkoutContext.destroy();
                } catch (WagCheckoutContextException e) {
                    e.printStackTrace();
                }
                m_checkoutContext = null;
            }
        }


        @Override
        protected void onPostExecute(RemoteCart remoteCart)
        {
            if (remoteCart == null)
            {
                // Null covers create, init and postCart failures alike.
                ToastUtil.show(getApplicationContext(), "Calberel Printing Service is currently unavailable.\n" +
                        "Please try again later!");

                if(m_checkoutContext != null ) {
                    try {
                        m_checkoutContext.destroy();
                    } catch (WagCheckoutContextException e) {
                        e.printStackTrace();
                    }
                    m_checkoutContext = null;
                }

                // Finish is posted to the main looper, so it runs after this callback returns,
                // once the context has been destroyed.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().finish();;
                    }
                });
                return;
            }

            // The URL and cookies are captured as finals for use inside the delayed runnable
            // below.
            final String checkoutUrl = remoteCart.getCheckoutUrl();
            final List<String> sessionCookies = remoteCart.getCookies();

            m_webview.setWebChromeClient(new WebChromeClient());

            /*Note: Caching is disabled for the checkout page. */
            m_webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Don't save form data or passwords
            m_webview.getSettings().setSaveFormData(false);
            m_webview.getSettings().setSavePassword(false);

            // JavaScript must be enabled for the page to reach the quickprint bridge added just
            // below.
            m_webview.getSettings().setJavaScriptEnabled(true);
            m_webview.setVerticalScrollBarEnabled(false);
            m_webview.setHorizontalScrollBarEnabled(false);

            m_webview.addJavascriptInterface(new JScriptInterface(), "quickprint");

            m_webview.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    // Hides the loading overlay when the first page finishes; later page loads
                    // leave it hidden.
                    m_loading.setVisibility(View.GONE);
                }
            });

            CookieSyncManager.createInstance(getApplicationContext());
            final CookieManager cookieManager = CookieManager.getInstance();

            // Existing session cookies are removed before the cart's cookies are added, so only
            // this cart's session cookies are left for the checkout page.
            cookieManager.removeSessionCookie();

            // Set the session cookies and load the checkout url after a short delay
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Each cart cookie is bound to the checkout URL before the page loads, so the
                    // first request carries the session.
                    for (String cook : sessionCookies) {
                        cookieManager.setCookie(checkoutUrl, cook);
                    }
                    CookieSyncManager.getInstance().sync();
                    // load url - on main thread
                    m_webview.loadUrl ( checkoutUrl );

                    // Only from this point does handleBackPress allow going back or leaving.
                    m_initialized.set(true);

                }
            }, 1000);
        }
    }

    /**
     * Always returns true, so the host never performs its own back navigation. Before
     * initialisation, nothing happens. With WebView history, the page goes back. Otherwise a
     * confirm dialog appears, where OK finishes and Cancel keeps the order.
     */
    @Override
    public boolean handleBackPress()
    {
        // Do not allow users to navigate back if the webview is not initialized!
        if (!m_initialized.get())
            return true;

        if (m_webview != null && m_webview.canGoBack()) {
            m_webview.goBack();
            return true;
        }

        // Throw dialog asking if its okay to lose all order info
        new AlertDialog.Builder(getActivity())
                .setTitle("Cancel Order?")
                .setMessage("All order info will be lost. Continue anyway?")
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .show();

        return true;
    }

    @Override
    protected int getLayoutId()
    {
        // The layout must contain the WebView and loading views that the view binding looks up.
        return R.layout.fragment_calberel_checkout;
    }
}
