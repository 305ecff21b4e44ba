/*
 * Wraps a Google sign-in client built for one activity that requests the id, email and profile.
 * Use it in this order: construct it with the host, set the callback, call signIn, then forward
 * the result task from onActivityResult. onDestroy drops the callback and the host.
 */
package com.fenlatro.hochat.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

/**
 * Google sign-in: signIn() starts the sign-in screen with request code RC_SIGN_IN; the host's
 * onActivityResult passes the task to handleSignInResult, which reports the account (or null).
 */
public class ExternalloginUtil {
    private static final String TAG = "ExternalloginUtil";
    /**
     * The host must match this code in onActivityResult before passing the task on.
     */
    private static final int RC_SIGN_IN = 1001;

    /**
     * Held weakly so that this helper does not keep a destroyed activity alive.
     */
    private WeakReference<? extends Activity> mActivity;
    private GoogleSignInClient mGoogleSignInClient;
    private WarrantCallBack mWarrantCallBack;

    public interface WarrantCallBack {
        void updateUI(GoogleSignInAccount account);
    }

    public ExternalloginUtil(WeakReference<? extends Activity> activity) {
        mActivity = activity;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .build();
        Activity host = activity.get();
        // If the activity is already gone, no client is made, and signIn and signOut then do
        // nothing.
        if (host != null) {
            mGoogleSignInClient = GoogleSignIn.getClient(host, gso);
        }
    }

    public void setWarrantCallBack(WarrantCallBack callBack) {
        mWarrantCallBack = callBack;
    }

    public void signIn() {
        // Also returns early after onDestroy, because onDestroy clears mActivity.
        Activity host = mActivity == null ? null : mActivity.get();
        if (host == null || mGoogleSignInClient == null) return;
        host.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        GoogleSignInAccount account = null;
        try {
            // getResult throws ApiException for a failed or cancelled sign-in. account then stays
            // null, and the callback still runs.
            account = completedTask.getResult(ApiException.class);
        } catch (ApiException e) {
            Log.w(TAG, "signInResult failed code=" + e.getStatusCode());
        }
        if (mWarrantCallBack != null) {
            mWarrantCallBack.updateUI(account);
        }
    }

    public void signOut() {
        if (mGoogleSignInClient != null) {
            // The returned task is not observed, so sign-out completes in the background.
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * Call this from the host's onDestroy. After it, signIn does nothing and results are no longer
     * reported.
     */
    public void onDestroy() {
        mWarrantCallBack = null;
        mActivity = null;
    }
}
