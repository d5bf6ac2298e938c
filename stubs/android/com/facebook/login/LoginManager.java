// Stand-in for the Facebook SDK's LoginManager (no network). logInWithReadPermissions starts an Intent with
// action ACTION_LOGIN (permissions in EXTRA_PERMISSIONS) for result with REQUEST_CODE. Whoever answers it
// returns RESULT_OK with the account as String extras: "id" (required), "first_name", "last_name", "email",
// "name"; every String extra becomes the Graph "me" profile. RESULT_CANCELED or no "id" means cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.standin.LOGIN";
    public static final int REQUEST_CODE = 0xFACE;
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ID = "id";

    private static final LoginManager INSTANCE = new LoginManager();
    private ArrayList<String> requested = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** No session is kept between logins, so there is nothing to clear. */
    public void logOut() {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = new ArrayList<>(permissions);
        activity.startActivityForResult(
                new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, requested), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler((requestCode, resultCode, data) -> {
            if (requestCode != REQUEST_CODE) return false;
            Bundle extras = data == null ? null : data.getExtras();
            if (resultCode != Activity.RESULT_OK || extras == null || extras.getString(EXTRA_ID) == null) {
                callback.onCancel();
                return true;
            }
            Map<String, String> profile = new HashMap<>();
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof String) profile.put(key, extras.getString(key));
            }
            // Every requested permission counts as granted and none as denied, unlike the SDK,
            // which reports what the user allowed.
            callback.onSuccess(new LoginResult(new AccessToken(profile), new HashSet<>(requested), new HashSet<>()));
            return true;
        });
    }
}
