// Stand-in for the Facebook Android SDK (com.facebook.login.LoginManager); not the real library.
// There is no Facebook app or web dialog: logging in succeeds at once (posted to the main thread) with an
// AccessToken for the user hochat.fb.id ("fb-1001"), token hochat.fb.token ("fb-token"), delivered to the
// callback registered through LoginButton.registerCallback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> cb = callback;
        if (cb == null) {
            return;
        }
        AccessToken token = new AccessToken(System.getProperty("hochat.fb.token", "fb-token"),
                System.getProperty("hochat.fb.id", "fb-1001"));
        new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(new LoginResult(token)));
    }
}
