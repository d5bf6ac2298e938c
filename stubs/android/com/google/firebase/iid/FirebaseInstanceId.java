// Stand-in for Firebase's FirebaseInstanceId: a random token made once and kept in SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private SharedPreferences prefs;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Binds the token store to the app; true when the token was made just now. */
    public boolean attach(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        if (prefs.contains("token")) return false;
        prefs.edit().putString("token", UUID.randomUUID().toString()).apply();
        return true;
    }

    /** Null until a messaging service has attached the store. */
    public String getToken() {
        return prefs == null ? null : prefs.getString("token", null);
    }
}
