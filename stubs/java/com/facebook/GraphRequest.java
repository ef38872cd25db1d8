// Stand-in for the Facebook SDK's GraphRequest (see com.facebook.FacebookSdk): Facebook's Graph API can't be
// had here, so a request completes with no profile.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback m_callback;

    private GraphRequest(GraphJSONObjectCallback callback) {
        m_callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        m_callback.onCompleted(null, new GraphResponse());
    }
}
