// Stand-in for the Facebook SDK's CallbackManager (facebook-core; see com.facebook.FacebookSdk): it hands a
// Facebook login's result on to the callbacks that LoginManager registered.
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
