/*
 * Named accessors over SpUtils for session and user state: tokens, ids, login time, launch count,
 * flags, email and a Firebase token. Each save/get pair shares one key, so a value written by one
 * accessor is read back only by its partner. clear() delegates to SpUtils.clear().
 */
package com.q1.sdk.abroad.util;

public class Q1SpUtils {

    private static final String KEY_GOOGLE_ID = "google_id";

    public static String getGoogleId() {
        // Passes an explicit "" default, while most other getters rely on SpUtils' one-argument
        // form.
        return SpUtils.getString(KEY_GOOGLE_ID, "");
    }

    public static void saveGoogleId(String googleId) {
        SpUtils.putString(KEY_GOOGLE_ID, googleId);
    }

    public static String getSession() {
        return SpUtils.getString("q1_access_token");
    }

    public static void saveSession(String session) {
        SpUtils.putString("q1_access_token", session);
    }

    public static String getRefreshToken() {
        return SpUtils.getString("q1_refresh_token");
    }

    public static void saveRefreshToken(String refreshToken) {
        SpUtils.putString("q1_refresh_token", refreshToken);
    }

    public static long getLoginTime() {
        return SpUtils.getLong("q1_login_time");
    }

    public static void saveLoginTime(long time) {
        SpUtils.putLong("q1_login_time", time);
    }

    public static int getStartNum() {
        return SpUtils.getInt("q1_start_num");
    }

    /**
     * Writes the stored count plus one, so a stored 4 becomes 5.
     */
    public static void incrementStartNum() {
        int num = getStartNum();
        num += 1;
        SpUtils.putInt("q1_start_num", num);
    }

    public static String getRoleId() {
        return SpUtils.getString("q1_role_id");
    }

    public static void saveRoleId(String roleId) {
        SpUtils.putString("q1_role_id", roleId);
    }

    public static String getOpenInfo() {
        return SpUtils.getString("q1_open_info");
    }

    public static void saveOpenInfo(String openInfo) {
        SpUtils.putString("q1_open_info", openInfo);
    }

    public static String getUserId() {
        return SpUtils.getString("q1_user_id");
    }

    public static void saveUserId(String userId) {
        SpUtils.putString("q1_user_id", userId);
    }

    public static void saveTrial(boolean trial) {
        SpUtils.putBoolean("q1_trial", trial);
    }

    public static boolean isTrial() {
        // Defaults to true, so a user counts as on trial until saveTrial(false) has been stored.
        return SpUtils.getBoolean("q1_trial", true);
    }

    public static void clear() {
        SpUtils.clear();
    }

    public static void saveIdAuth(int status){ SpUtils.putInt("q1_id_auth_status", status); }

    /**
     * Returns 0 when no status has been saved.
     */
    public static int getIdAuth() { return SpUtils.getInt("q1_id_auth_status", 0); }

    public static void saveEmail(String email){
        LogUtils.d("saveEmail:" + email);
        SpUtils.putString("q1_email", email);
    }

    public static  String getEmail(){
        return SpUtils.getString("q1_email");
    }

    public static int latestLoginPlatform() {
        // Returns 3 until saveLatestLoginPlatform stores another value.
        return SpUtils.getInt("q1_latest_login_platform", 3);
    }

    public static void saveLatestLoginPlatform(int type) {
        SpUtils.putInt("q1_latest_login_platform", type);
    }

    public static void saveUserTypeList(String userTypeList) {
        SpUtils.putString("q1_user_type_list", userTypeList);
    }

    public static String getUserTypeList() {
        return SpUtils.getString("q1_user_type_list");
    }

    public static boolean isFirstTimeStart() {
        // Returns true until saveFirstTimeStart(false) is stored, which lets callers detect the
        // first launch.
        return SpUtils.getBoolean("q1_first_time_start", true);
    }

    public static void saveFirstTimeStart(boolean start) {
        SpUtils.putBoolean("q1_first_time_start", start);
    }

    public static void saveFirebaseToken(String firebaseToken) {
        SpUtils.putString("q1_firebase_token", firebaseToken);
    }

    public static String getFirebaseToken() {
        return SpUtils.getString("q1_firebase_token");
    }
}
