// Stand-in for Google Sign-In (no network). The app starts GoogleSignInClient.getSignInIntent() (action
// ACTION_SIGN_IN) for result; whoever answers it puts the account in the result's String extras EXTRA_ID
// (required), EXTRA_EMAIL, EXTRA_DISPLAY_NAME, EXTRA_PHOTO_URL. No data or no id: ApiException SIGN_IN_CANCELLED.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.standin.SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Options are ignored, so email is returned even without requestEmail, unlike Google Sign-In.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        return Task.forResult(new GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), photo == null ? null : Uri.parse(photo)));
    }
}
