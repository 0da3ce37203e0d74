/* Stand-in for the AIHelp customer-support SDK (net.aihelp): init succeeds when key, domain and app id are given and
 * reports to the init callback; show(...) opens a session and close() ends it (session callbacks fire); a network
 * check answers at once for the host it is given; unread counts and clicked URLs come from a test's own call. */
package net.aihelp.init;

import android.content.Context;
import android.text.TextUtils;

import net.aihelp.config.ApiConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.config.enums.PushPlatform;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;
import net.aihelp.ui.listener.OnAIHelpSessionCloseCallback;
import net.aihelp.ui.listener.OnAIHelpSessionOpenCallback;
import net.aihelp.ui.listener.OnMessageCountArrivedCallback;
import net.aihelp.ui.listener.OnNetworkCheckResultCallback;
import net.aihelp.ui.listener.OnSpecificUrlClickedCallback;

public class AIHelpSupport {

    private static final String SDK_VERSION = "1.0.0";

    private static Boolean sInitResult;
    private static String sInitMessage;
    private static boolean sShowing;
    private static ApiConfig sLastShown;
    private static PublishCountryOrRegion sAdditionalSupport;
    private static int sUnreadCount;
    private static OnAIHelpInitializedCallback sInitCallback;
    private static OnAIHelpSessionOpenCallback sOpenCallback;
    private static OnAIHelpSessionCloseCallback sCloseCallback;
    private static OnSpecificUrlClickedCallback sUrlCallback;
    private static OnMessageCountArrivedCallback sCountCallback;

    // ---- test hooks ----

    /** Sets the unread message count and hands it to the polling callback. */
    public static void setUnreadMessageCount(int count) {
        sUnreadCount = count;
        if (sCountCallback != null) {
            sCountCallback.onMessageCountArrived(count);
        }
    }

    /** The user clicks {@code url} in the support window. */
    public static void clickSpecificUrl(String url) {
        if (sShowing && sUrlCallback != null) {
            sUrlCallback.onSpecificUrlClicked(url);
        }
    }

    /** The region given to additionalSupportFor, or null. */
    public static PublishCountryOrRegion getAdditionalSupport() {
        return sAdditionalSupport;
    }

    /** What the last show(...) opened, or null. */
    public static ApiConfig getLastShownConfig() {
        return sLastShown;
    }

    // ---- SDK ----

    public static void init(Context context, String appKey, String domain, String appId, String language) {
        boolean ok = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(appId);
        sInitResult = ok;
        sInitMessage = ok ? "initialized " + appId + "@" + domain + " (" + language + ")" : "appKey, domain or appId is empty";
        if (sInitCallback != null) {
            sInitCallback.onAIHelpInitialized(sInitResult, sInitMessage);
        }
    }

    /** Registered after init, it still hears the init result. */
    public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback callback) {
        sInitCallback = callback;
        if (callback != null && sInitResult != null) {
            callback.onAIHelpInitialized(sInitResult, sInitMessage);
        }
    }

    public static void additionalSupportFor(PublishCountryOrRegion region) {
        sAdditionalSupport = region;
    }

    public static void show(String entranceId) {
        show(new ApiConfig.Builder().setEntranceId(entranceId).build());
    }

    public static void show(ApiConfig config) {
        if (!Boolean.TRUE.equals(sInitResult)) {
            return;
        }
        sLastShown = config;
        sShowing = true;
        if (sOpenCallback != null) {
            sOpenCallback.onAIHelpSessionOpened();
        }
    }

    public static void close() {
        if (!sShowing) {
            return;
        }
        sShowing = false;
        if (sCloseCallback != null) {
            sCloseCallback.onAIHelpSessionClosed();
        }
    }

    public static boolean isAIHelpShowing() {
        return sShowing;
    }

    /**
     * Fixed value here; AIHelp returns the version of its own release.
     */
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Empty here; AIHelp registers the token for push notifications.
     */
    public static void setPushTokenAndPlatform(String token, PushPlatform platform) {
    }

    /**
     * Empty here; AIHelp switches the support window's language.
     */
    public static void updateSDKLanguage(String language) {
    }

    /**
     * Empty here; AIHelp records the user's details for support.
     */
    public static void updateUserInfo(UserConfig userConfig) {
    }

    /**
     * Empty here; AIHelp keeps this path to upload the log file from.
     */
    public static void setUploadLogPath(String path) {
    }

    /**
     * Empty here; AIHelp turns its own logging on or off.
     */
    public static void enableLogging(boolean enable) {
    }

    public static void setNetworkCheckHostAddress(String hostAddress, OnNetworkCheckResultCallback callback) {
        if (callback != null) {
            callback.onNetworkCheckResult("network check done: " + hostAddress);
        }
    }

    public static void setOnSpecificUrlClickedCallback(OnSpecificUrlClickedCallback callback) {
        sUrlCallback = callback;
    }

    public static void setOnAIHelpSessionOpenCallback(OnAIHelpSessionOpenCallback callback) {
        sOpenCallback = callback;
    }

    public static void setOnAIHelpSessionCloseCallback(OnAIHelpSessionCloseCallback callback) {
        sCloseCallback = callback;
    }

    /** Hands the current unread count at once, and again whenever it changes. */
    public static void startUnreadMessageCountPolling(OnMessageCountArrivedCallback callback) {
        sCountCallback = callback;
        if (callback != null) {
            callback.onMessageCountArrived(sUnreadCount);
        }
    }
}
