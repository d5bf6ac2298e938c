// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread, with the
// requested "fields" of the profile that came with the login result (see LoginManager).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        String fields = parameters.getString("fields");
        Set<String> wanted = new HashSet<>();
        if (fields != null) {
            for (String f : fields.split(",")) wanted.add(f.trim().split("[.{]")[0]);
        }
        Map<String, String> me = new HashMap<>();
        for (Map.Entry<String, String> e : token.profile.entrySet()) {
            // Fields missing from the login profile are left out, and with no "fields" parameter
            // the whole profile comes back, where the Graph API returns only its default fields.
            if (fields == null || wanted.contains(e.getKey())) me.put(e.getKey(), e.getValue());
        }
        JSONObject json = new JSONObject(me);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(json, new GraphResponse(json)));
    }
}
