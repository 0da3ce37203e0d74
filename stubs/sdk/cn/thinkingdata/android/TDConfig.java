/* Stand-in for the ThinkingData Android SDK (cn.thinkingdata.android), a small working replacement: one config per app id. */
package cn.thinkingdata.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TDConfig {

    public enum ModeEnum {
        NORMAL, DEBUG, DEBUG_ONLY
    }

    private static final Map<String, TDConfig> configs = new HashMap<>();

    final Context context;
    private final String appId;
    private final String serverUrl;
    private ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /** The first config made for an app id is kept and answered again for that id. */
    public static synchronized TDConfig getInstance(Context context, String appId, String serverUrl) {
        String key = appId == null ? "" : appId;
        TDConfig config = configs.get(key);
        if (config == null) {
            config = new TDConfig(context == null ? null : context.getApplicationContext(), key, serverUrl);
            configs.put(key, config);
        }
        return config;
    }

    public synchronized void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public synchronized ModeEnum getMode() {
        return mode;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    static synchronized void clearConfigs() {
        configs.clear();
    }
}
