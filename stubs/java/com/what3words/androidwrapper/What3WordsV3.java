// Stand-in for the what3words Android wrapper, which no registry serves: the served Java wrapper it
// extends makes the calls, to the service at https:// + string resource w3w_environment (the stub
// server here, which names each small square with three words).
package com.what3words.androidwrapper;

import android.content.Context;

import com.zennerix.R;

public class What3WordsV3 extends com.what3words.javawrapper.What3WordsV3 {
    public What3WordsV3(String apiKey, Context context) {
        super(apiKey, "https://" + context.getString(R.string.w3w_environment) + "/v3/");
    }
}
