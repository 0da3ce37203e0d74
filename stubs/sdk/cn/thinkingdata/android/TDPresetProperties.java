/* Stand-in for the ThinkingData Android SDK (cn.thinkingdata.android), a small working replacement: the preset
 * properties of the device and app, read from the running system. */
package cn.thinkingdata.android;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

public class TDPresetProperties {

    private final String bundleId;
    private final String deviceId;

    TDPresetProperties(String bundleId, String deviceId) {
        this.bundleId = bundleId;
        this.deviceId = deviceId;
    }

    /**
     * Only these eight keys are filled here; the ThinkingData SDK also reports others such as
     * screen size, network type and carrier.
     */
    public JSONObject toEventPresetProperties() {
        JSONObject json = new JSONObject();
        try {
            json.put("#bundle_id", bundleId);
            json.put("#device_id", deviceId);
            json.put("#os", "Android");
            json.put("#os_version", Build.VERSION.RELEASE);
            json.put("#device_model", Build.MODEL);
            json.put("#manufacturer", Build.MANUFACTURER);
            json.put("#system_language", Locale.getDefault().getLanguage());
            json.put("#zone_offset", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which none of these are
        }
        return json;
    }
}
