// Stand-in for the Facebook SDK's CallbackManager: hands activity results to the handler LoginManager registers.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public interface ResultHandler {
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Holds one handler; registering again replaces it, unlike the SDK's per-request-code map.
     */
    private ResultHandler handler;

    public void registerHandler(ResultHandler handler) {
        this.handler = handler;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return handler != null && handler.onActivityResult(requestCode, resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
