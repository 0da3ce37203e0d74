/*
 * Built either empty, with setters filling each field, or from a token pair, in which case the
 * constructor reads the user's fields out of the access token. getUserTypeList and setUserTypeList
 * treat openInfo as a JSON string and rewrite it whole on each set, so the other keys of the open
 * info survive a set. extra is never taken from the token; only callers set it.
 */
package com.q1.sdk.abroad.entity;

import android.text.TextUtils;

import com.q1.sdk.abroad.jwt.JwtDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user. The access token (session) is a JWT: the user id, the trial and new-user flags and the open
 * info (a JSON object with the bound platform types under "usertypelist") are its claims userId, isTry,
 * isNewUser and openInfo. An open info given to the constructor replaces the claim.
 */
public class UserInfo {

    private String session;
    private String refreshToken;
    private String userId;
    private String openInfo;
    private String isTry;
    private String isNewUser;
    private String extra;

    /**
     * Empty user for callers that fill the fields through setters; every field starts null.
     */
    public UserInfo() {
    }

    public UserInfo(String session, String refreshToken) {
        this(session, refreshToken, null);
    }

    public UserInfo(String session, String refreshToken, String openInfo) {
        this.session = session;
        this.refreshToken = refreshToken;
        // All four claims come from the same decoder, so the fields describe the token stored in
        // session. The refresh token is kept as given and never decoded.
        JwtDecoder decoder = new JwtDecoder(session);
        this.userId = decoder.getPayload("userId").asString();
        this.isTry = decoder.getPayload("isTry").asString();
        this.isNewUser = decoder.getPayload("isNewUser").asString();
        // Only a null argument falls back to the claim. An empty string passed in is kept as the
        // open info, and getUserTypeList then reads it as having no list.
        this.openInfo = openInfo != null ? openInfo : decoder.getPayload("openInfo").asString();
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenInfo() {
        return openInfo;
    }

    public void setOpenInfo(String openInfo) {
        this.openInfo = openInfo;
    }

    /**
     * "1" for a trial (guest) account.
     */
    public String getIsTry() {
        return isTry;
    }

    /**
     * "1" when the login registered the account.
     */
    public String getIsNewUser() {
        return isNewUser;
    }

    /**
     * The "usertypelist" of the open info, "" when it has none.
     */
    public String getUserTypeList() {
        if (TextUtils.isEmpty(openInfo)) {
            return "";
        }
        try {
            // optString gives "" for a missing key, and a value that is not a string comes back as
            // its text, e.g. a JSON array [1,2] as "[1,2]".
            return new JSONObject(openInfo).optString("usertypelist");
        } catch (JSONException e) {
            // Open info that is not JSON reads as having no list instead of failing the caller.
            return "";
        }
    }

    /**
     * Sets the "usertypelist" of the open info (a new open info when it has none or it is not JSON).
     */
    public void setUserTypeList(String userTypeList) {
        JSONObject json;
        try {
            // Parsing the current open info first keeps its other keys, so only usertypelist is
            // replaced.
            json = TextUtils.isEmpty(openInfo) ? new JSONObject() : new JSONObject(openInfo);
        } catch (JSONException e) {
            // Open info that is not JSON is dropped and replaced by a new object that holds only
            // the list.
            json = new JSONObject();
        }
        try {
            // put overwrites an earlier usertypelist. A null list removes the key, since Android's
            // JSONObject.put with a null value removes the name.
            openInfo = json.put("usertypelist", userTypeList).toString();
        } catch (JSONException e) {
            // put only throws for a null name or a non-finite number, and neither can happen with
            // a fixed key and a String value.
            throw new IllegalStateException(e);
        }
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Leaves out session and refreshToken, so logging a user does not print the tokens.
        return "UserInfo{userId='" + userId + "', isTry='" + isTry + "', isNewUser='" + isNewUser
                + "', openInfo='" + openInfo + "', extra='" + extra + "'}";
    }
}
