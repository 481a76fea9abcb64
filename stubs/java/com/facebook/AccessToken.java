// Stand-in for the Facebook SDK (sign-in and social service): only the members this project calls.
// Signed out until the caller (a test, the start example) sets a current token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class AccessToken {
    private static AccessToken current = null;
    static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    private final String token;
    private final String userId;
    private final long expiresAtMillis;

    public AccessToken(String token, String applicationId, String userId) {
        this(token, applicationId, userId, Long.MAX_VALUE);
    }

    public AccessToken(String token, String applicationId, String userId, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        // Trackers are called at once, even when the token is unchanged. Facebook's SDK notifies
        // them by broadcast.
        for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(trackers)) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }
}
