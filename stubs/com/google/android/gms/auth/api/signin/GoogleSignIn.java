// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn); not the real library.
// Signing in always succeeds with the account from the system properties hochat.google.id ("g-1001"),
// hochat.google.name ("Google User") and hochat.google.email ("user@example.com"); no photo.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Tasks.forResult(new GoogleSignInAccount(
                System.getProperty("hochat.google.id", "g-1001"),
                System.getProperty("hochat.google.name", "Google User"),
                System.getProperty("hochat.google.email", "user@example.com"),
                null));
    }
}
