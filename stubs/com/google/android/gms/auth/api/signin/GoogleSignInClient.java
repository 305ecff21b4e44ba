// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInClient); not the real library.
// The sign-in intent resolves to no activity; the caller's onActivityResult hands it to
// GoogleSignIn.getSignedInAccountFromIntent, which signs in the configured account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.fenlatro.hochat.standin.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
