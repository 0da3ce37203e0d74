/* Stand-in for the Facebook Android SDK (com.facebook): the token of the signed-in local account, kept as the
 * current token until set to null. */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;
    final Set<String> permissions;
    private final Date expires;
    final String accountName;
    final String accountEmail;

    public AccessToken(String token, String userId, Collection<String> permissions,
                       Date expires, String accountName, String accountEmail) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
        this.accountName = accountName;
        this.accountEmail = accountEmail;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // The token is held only in this static field. The Facebook SDK also caches the current
        // token across launches and broadcasts each change.
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
