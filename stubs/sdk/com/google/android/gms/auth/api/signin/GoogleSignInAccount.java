/* Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin): a signed-in local account.
 * The id is derived from the account's email, the id token is an unsigned JWT naming the client id (aud),
 * the id (sub) and, when granted, the email. */
package com.google.android.gms.auth.api.signin;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String serverClientId, String accountEmail, boolean emailGranted) {
        id = String.valueOf(UUID.nameUUIDFromBytes(accountEmail.getBytes(StandardCharsets.UTF_8))
                .getMostSignificantBits() & Long.MAX_VALUE);
        email = emailGranted ? accountEmail : null;
        idToken = TextUtils.isEmpty(serverClientId) ? null : makeIdToken(serverClientId, id, email);
    }

    private static String makeIdToken(String audience, String subject, String email) {
        try {
            JSONObject payload = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .put("aud", audience)
                    .put("sub", subject);
            if (email != null) payload.put("email", email);
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
