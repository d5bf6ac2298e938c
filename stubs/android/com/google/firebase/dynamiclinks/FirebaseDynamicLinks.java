// Stand-in for Firebase Dynamic Links (no network): the link comes from the opening Intent's data, unwrapped
// from a long link's "link" parameter; links are built locally (DynamicLink).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();
    private static Exception failure;

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** Test hook: non-null makes later look-ups fail with it, as with no network; null: answer from the Intent. */
    public static void failForTest(Exception e) {
        failure = e;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (failure != null) return Task.forException(failure);
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return Task.forResult(null);
        String link = data.isHierarchical() ? data.getQueryParameter("link") : null;
        return Task.forResult(new PendingDynamicLinkData(link == null ? data : Uri.parse(link)));
    }
}
