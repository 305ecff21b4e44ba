// Stand-in for the Facebook Android SDK (com.facebook.CallbackManager); not the real library.
// Sign-in completes directly through LoginManager, so there is no activity result to route.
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
