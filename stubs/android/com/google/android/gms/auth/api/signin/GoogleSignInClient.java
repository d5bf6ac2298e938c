// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in Intent targets GoogleSignIn.ACTION_SIGN_IN.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    /** Nothing is kept signed in here, so signing out only reports success. */
    public com.google.android.gms.tasks.Task<Void> signOut() {
        return com.google.android.gms.tasks.Task.forResult(null);
    }
}
