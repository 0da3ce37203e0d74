/*
 * Checks what Q1Sdk.init sets up, then the meta-data and language helpers. The first test asserts
 * the managers registered under their names and the bound activity. It then waits for the start
 * log at the server and the matching onCreate event in the SDK's Thinking project, both carrying
 * the SDK's UUID. Last, it waits for the settings and texts from the server to reach SpUtils,
 * ConfigRepository and TextManager. The second test edits the package meta-data in place, checks
 * how radid and rsid merge, and checks that a Chinese lookup leaves the app's language unchanged.
 */
package com.q1.sdk.abroad.core;

import static com.q1.sdk.abroad.TestGame.await;
import static com.q1.sdk.abroad.TestGame.lastEvent;
import static com.q1.sdk.abroad.TestGame.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.manager.DeviceManager;
import com.q1.sdk.abroad.manager.GoogleIdManager;
import com.q1.sdk.abroad.manager.OnlineTimeManager;
import com.q1.sdk.abroad.manager.PropertiesManager;
import com.q1.sdk.abroad.manager.WebViewManager;
import com.q1.sdk.abroad.manager.impl.ThinkingReportManager;
import com.q1.sdk.abroad.repository.ConfigRepository;
import com.q1.sdk.abroad.service.ServiceFactory;
import com.q1.sdk.abroad.util.LanguageUtil;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.SpUtils;
import com.q1.sdk.abroad.util.TextManager;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class Q1SdkStartTest {

    @Test
    public void initRegistersManagersReportsTheStartAndLoadsSettingsAndTexts() throws Exception {
        TestGame game = TestGame.start();
        Q1Sdk sdk = Q1Sdk.sharedInstance();

        // Managers are looked up by their exact registration names, including case; a wrong name
        // fails the instanceof check.
        assertTrue(sdk.getManager("ThinkingReportManager") instanceof ThinkingReportManager);
        assertTrue(sdk.getManager("deviceManager") instanceof DeviceManager);
        assertTrue(sdk.getManager("propertiesManager") instanceof PropertiesManager);
        assertTrue(sdk.getManager("webViewManager") instanceof WebViewManager);
        assertTrue(sdk.getManager("onlineTimeManager") instanceof OnlineTimeManager);
        assertTrue(sdk.getManager("googleIdManager") instanceof GoogleIdManager);
        assertEquals(game.activity, sdk.getActivity());

        // Reporter.onCreate: the start log with the public params, and the same event in the SDK's Thinking project
        await("the BC start log of onCreate", () -> request("onCreate") != null
                && sdk.getUuid().equals(request("onCreate").param("UUID")));
        // The await also matched the UUID because the server is shared across the run, and an
        // onCreate request from an earlier test could otherwise be the newest match.
        VendorServer.Request start = request("onCreate");
        assertEquals("1001", start.param("APPID"));
        assertEquals(sdk.getUuid(), start.param("UUID"));
        // ExtInfo is a JSON string; only the presence of startNum is checked, not its value.
        assertTrue(start.param("ExtInfo"), new JSONObject(start.param("ExtInfo")).has("startNum"));
        // The null check comes first, so && stops before .properties is read; optString returns a
        // default for a missing uuid, so equals fails instead of throwing.
        await("onCreate in Thinking", () -> lastEvent(TestGame.thinkingSdk(), "onCreate") != null
                && sdk.getUuid().equals(lastEvent(TestGame.thinkingSdk(), "onCreate").properties.optString("uuid")));
        JSONObject properties = lastEvent(TestGame.thinkingSdk(), "onCreate").properties;
        assertEquals("1001", properties.getString("APPID"));
        assertEquals(sdk.getUuid(), properties.getString("uuid"));
        assertTrue(properties.has("area_id"));
        await("on_start in the game's Thinking", () -> lastEvent(TestGame.thinkingGame(), "on_start") != null);

        // the app settings (ext keys), the developer settings' custom params, the server's texts
        await("the settings", () -> "-1,2,3,6,12".equals(SpUtils.getString("retryCode"))
                && "https://pay-web.vendor.example/pay".equals(ServiceFactory.obtain(ConfigRepository.class).getExtKeys("webPage"))
                && "Welcome back!".equals(TextManager.getTextByResId(R.string.login_response_0)));
        // Checked without a further wait, since the await above has already seen the settings and
        // texts arrive.
        assertEquals("https://login-ea.vendor.example/h5/logout.html?token=", SpUtils.getString("logoutAccountUrl"));
        assertEquals("Login failed", TextManager.getTextByStrName("login_response_failure"));
        // The settings load is also expected to log q1_get_setting_suc in the game's Thinking
        // project.
        await("q1_get_setting_suc", () -> lastEvent(TestGame.thinkingGame(), "q1_get_setting_suc") != null);
    }

    @Test
    public void metaDataIdsAndTextsOfAnotherLanguage() throws Exception {
        TestGame game = TestGame.start();
        // The shadow package manager exposes the installed package's metaData bundle for changes
        // in place; the MetaUtils calls right after must see the new values, so they read it at
        // call time.
        Bundle meta = shadowOf(game.activity.getPackageManager())
                .getInternalMutablePackageInfo(game.activity.getPackageName()).applicationInfo.metaData;
        meta.putString("Q1_TOUTIAO_APPID", "tt-app");
        meta.putString("Q1_SENSORS_SERVER_URL", "https://sensors.vendor.example");
        assertEquals("tt-app", MetaUtils.toutiaoAppId());
        assertEquals("https://sensors.vendor.example", MetaUtils.sensorsServerUrl());

        // the attribution ids: each one given is kept, an empty one keeps the one before
        MetaUtils.setRadidAndRsid("radid-1", "rsid-1");
        // The empty rsid keeps rsid-1, while radid-2 replaces radid-1.
        MetaUtils.setRadidAndRsid("radid-2", "");
        assertEquals("radid-2", MetaUtils.radid());
        assertEquals("rsid-1", MetaUtils.rsid());

        // a text in Chinese leaves the app's own texts in the device's language
        assertEquals("用户取消支付", LanguageUtil.getStringToZN(R.string.text_31005));
        // Both the SDK's context and the activity must still return the English text, so
        // getStringToZN must leave neither set to Chinese.
        assertEquals("Payment cancelled", Q1Sdk.sharedInstance().getContext().getString(R.string.text_31005));
        assertEquals("Payment cancelled", game.activity.getString(R.string.text_31005));
    }

    /**
     * Wraps the IOException so the await lambdas above can call this.
     */
    private static VendorServer.Request request(String action) {
        try {
            return lastRequest("AppLog/AddAppStartLog", action);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
