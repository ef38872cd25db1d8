/*
 * Checks whether the store lists a newer app version and posts an update-required bus event at
 * most once. checkForUpdateRequired starts a background task unless one is already running. The
 * task fetches and parses the store page off the main thread, and onPostExecute passes the scraped
 * text to getAppStoreVersionFinished. That method clears the running task, compares the first two
 * dot-separated numbers of the store and local versions, and posts the event on the main thread.
 * The lazily created shared instance holds the running-task and message-shown state.
 */
package com.zennerix.util;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.zennerix.busevents.AppUpdateRequiredEvent;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class VersionCheckerUtil {

    private static final String TAG = VersionCheckerUtil.class.getSimpleName();

    /**
     * Set on the first detected update, so later checks never post the event again for this
     * instance.
     */
    private boolean mUpdateMessageShown;
    private static VersionCheckerUtil sVersionCheckerUtil;
    public static VersionCheckerUtil sharedInstance(){
        if (sVersionCheckerUtil == null){
            sVersionCheckerUtil = new VersionCheckerUtil();
        }
        return sVersionCheckerUtil;
    }
    private VersionCheckerUtil(){
    }


    private VersionCheckerTask m_versionCheckerTask;

    public void checkForUpdateRequired(){
        // Non-null while a task is in flight; it is reset only when getAppStoreVersionFinished
        // runs.
        if (m_versionCheckerTask != null){
            // the version checker is already running.  Don't bother.
            return;
        }
        m_versionCheckerTask = new VersionCheckerTask(VersionCheckerUtil.this);
        // doInBackground ignores its arguments, so the empty string only satisfies the call.
        m_versionCheckerTask.execute("");
    }

    private void getAppStoreVersionFinished(String storeVersion){
        // set this to null now that the task is finished.
        m_versionCheckerTask = null;
        // Null or empty when the fetch threw or the page had too few matching elements.
        if (TextUtils.isEmpty(storeVersion)){
            return;
        }
        final String currentVersion = "1.71.7";
        String[] currentVersionStrings = currentVersion.split("\\.");
        String[] playStoreVersionStrings = storeVersion.split("\\.");

        // A version such as "2" has no second part to compare, so the check stops without posting.
        if (playStoreVersionStrings.length < 2){
            // otherwise the parsing is going to fail and according to our rule this is a version post fix such as 1.3-a-1
            return;
        }
        if (currentVersionStrings.length < 2){
            // otherwise the parsing is going to fail and according to our rule this is a version post fix such as 1.3-a-1
            return;
        }

        // the only way to make this rule work is if we go by:  X.XX



        Long[] playStoreVersion = new Long[2];
        Long[] appVersion = new Long[2];
        // Only the first two parts are compared. For example, store "1.72.0" against "1.71.7"
        // gives [1,72] against [1,71]: the first parts are equal and 72 > 71, so an update is
        // required, and the third part is never read.
        for (int i = 0;i<2;i++) {
            // Any non-digit part, such as "3-a", aborts the whole check without posting.
            if (!TextUtils.isDigitsOnly(currentVersionStrings[i]) || !TextUtils.isDigitsOnly(playStoreVersionStrings[i])){
                Log.e(TAG, "Invalid version format");
                return;
            }
            appVersion[i] = Long.parseLong(currentVersionStrings[i]);
            playStoreVersion[i] = Long.parseLong(playStoreVersionStrings[i]);
        }
        boolean updateRequired = false;
        if (playStoreVersion[0] > appVersion[0]){
            updateRequired = true;
        }
        if (updateRequired == false && playStoreVersion[1] > appVersion[1]){
            updateRequired = true;
        }
        if (updateRequired){
            if (!mUpdateMessageShown) {
                mUpdateMessageShown = true;
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.get().post(new AppUpdateRequiredEvent());
                    }
                });

            }
        }
    }

    public static class VersionCheckerTask extends AsyncTask<String, Void, String> {

        private String m_newVersion;
        private VersionCheckerUtil m_versionCheckerUtil;
        public VersionCheckerTask(VersionCheckerUtil versionCheckerUtil) {
            m_versionCheckerUtil = versionCheckerUtil;
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                Document doc = Jsoup
                        .connect("https://play.google.com/store/apps/details?id=com.zennerix&hl=en")
                        .timeout(30000)
                        .get();

                // The version is taken from the eighth element matched by this CSS selector.
                Elements rows = doc.select(".hAyfc .htlgb");

                if (rows.size() > 7) {
                    Element currentVersion = rows.get(7);
                    // ownText keeps only the element's direct text and excludes text in child
                    // elements.
                    m_newVersion = currentVersion.ownText();
                }

            } catch (IOException e) {
                // On failure m_newVersion stays null, so getAppStoreVersionFinished returns early.
                e.printStackTrace();
            }
            return m_newVersion;
        }

        @Override
        protected void onPostExecute(String version) {
            // Runs on the main thread with doInBackground's result, which also frees
            // checkForUpdateRequired to start another task.
            m_versionCheckerUtil.getAppStoreVersionFinished(version);
        }
    }

}
