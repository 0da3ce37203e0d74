/* Stand-in for Huawei ID sign-in (com.huawei.hms.support.hwid): signs in a local account derived from the
 * sign-in intent (the app's package name): open id and, when asked for, an id token. A test's own call
 * (setNextFailure) makes the next sign-in fail or cancel with that status code; no intent data is a cancel. */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HuaweiIdAuthManager {

    /** Status code of a sign-in the user cancelled. */
    private static final int SIGN_IN_CANCELLED = 2012;
    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private static int nextFailure;

    private HuaweiIdAuthManager() {
    }

    /** Test hook: the next parseAuthResultFromIntent fails with this status code (e.g. 2012 cancelled); reset by that call. */
    public static void setNextFailure(int statusCode) {
        nextFailure = statusCode;
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(activity, params);
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        int failure = nextFailure;
        nextFailure = 0;
        if (failure != 0) {
            return Task.forException(new ApiException(new Status(failure, "sign in failed")));
        }
        if (data == null || !data.hasExtra("packageName")) {
            return Task.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled")));
        }
        String packageName = data.getStringExtra("packageName");
        // The open id is the first 32 hex digits of a SHA-256 of "openId|" and the package name,
        // so every sign-in from one app gets the same id, whereas the SDK returns the open id of
        // the real signed-in Huawei ID.
        String openId = String.format("%064x", new BigInteger(1, sha256("openId|" + packageName))).substring(0, 32);
        String idToken = null;
        if (data.getBooleanExtra("idToken", false)) {
            try {
                String header = new JSONObject().put("alg", "HS256").put("typ", "JWT").toString();
                String claims = new JSONObject().put("iss", "https://accounts.huawei.com")
                        .put("aud", packageName).put("sub", openId).toString();
                String body = encode(header.getBytes(StandardCharsets.UTF_8)) + "."
                        + encode(claims.getBytes(StandardCharsets.UTF_8));
                // The third part is only an unkeyed SHA-256 of the first two, not a signature from
                // the Huawei account server as in the SDK's id token.
                idToken = body + "." + encode(sha256(body));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return Task.forResult(new AuthHuaweiId(openId, idToken));
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, B64);
    }

    private static byte[] sha256(String data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
