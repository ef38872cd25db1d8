// Stand-in for the Facebook SDK's CallbackManager (facebook-core; see com.facebook.FacebookSdk): no
// Facebook login runs here (LoginManager reports each one cancelled itself), so it handles no result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
