package com.zennerix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zennerix.busevents.data_retrieved_events.DropboxGotTokenEvent;

/**
 * Signs in to Dropbox in the browser with the OAuth 2 token flow. Dropbox sends the browser back
 * to "db-<app key>://2/token#access_token=...&..."; when the parent activity resumes with that
 * redirect as its intent's data, the token is posted as a DropboxGotTokenEvent.
 */
public class DropboxHelper {

    private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private static final String REDIRECT_URI = "db-" + APP_KEY + "://2/token";

    public void loginToDropbox(Activity activity) {
        Uri uri = Uri.parse("https://www.dropbox.com/oauth2/authorize").buildUpon()
                .appendQueryParameter("client_id", APP_KEY)
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void onParentActivityResumed(Activity activity) {
        Uri data = activity.getIntent().getData();
        if (data == null || !data.toString().startsWith(REDIRECT_URI) || data.getFragment() == null)
            return;
        // Handled once: the redirect is dropped from the intent.
        activity.getIntent().setData(null);
        for (String parameter : data.getFragment().split("&")) {
            if (parameter.startsWith("access_token=")) {
                BusProvider.get().post(new DropboxGotTokenEvent(Uri.decode(parameter.substring(13))));
                return;
            }
        }
    }
}
