// Stand-in for the Facebook SDK's AccessToken: carries the profile that came with the login result.
package com.facebook;

import java.util.Map;

public class AccessToken {
    final Map<String, String> profile;

    public AccessToken(Map<String, String> profile) {
        this.profile = profile;
    }
}
