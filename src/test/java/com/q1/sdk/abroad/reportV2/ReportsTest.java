/*
 * Checks how the SDK routes analytics. ReportHelper.track sends SDK events to the SDK's Thinking
 * project and, for some names, also to the game's. ReportApi.action sends game events to the
 * targets it names, including the BC user log on the vendor server. ReportHelper.login and
 * GameDataManager set the account id and game user id that later events carry. The second test
 * drives ReportManager's thinkingAttributesBuilder against the game's Thinking instance for user
 * properties, super properties, login and distinct id.
 */
package com.q1.sdk.abroad.reportV2;

import static com.q1.sdk.abroad.TestGame.await;
import static com.q1.sdk.abroad.TestGame.lastEvent;
import static com.q1.sdk.abroad.TestGame.lastRequest;
import static com.q1.sdk.abroad.TestGame.thinkingGame;
import static com.q1.sdk.abroad.TestGame.thinkingSdk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.q1.common.reporter.ReportApi;
import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.helper.ParamsHelper;
import com.q1.sdk.abroad.helper.ReportHelper;
import com.q1.sdk.abroad.reportV2.data.GameData;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Test
    public void sdkEventsGoToThinkingAndGameEventsToTheBcLogs() throws Exception {
        TestGame.start();

        // an SDK event the game's project also wants, and a core event only the SDK's project gets
        ReportHelper.track("q1_user_login_suc", ParamsHelper.createParams("platform", "Guest"));
        // Sent with no params. The SDK itself adds eventCore 1 and eventType pay, as asserted
        // below, and keeps this event out of the game's project.
        ReportHelper.track("gl_pay_called");
        await("both events", () -> lastEvent(thinkingSdk(), "q1_user_login_suc") != null
                && lastEvent(thinkingGame(), "q1_user_login_suc") != null
                && lastEvent(thinkingSdk(), "gl_pay_called") != null);
        assertEquals("Guest", lastEvent(thinkingGame(), "q1_user_login_suc").properties.getString("platform"));
        JSONObject payCalled = lastEvent(thinkingSdk(), "gl_pay_called").properties;
        assertEquals(1, payCalled.getInt("eventCore"));
        assertEquals("pay", payCalled.getString("eventType"));
        // Checked only after the awaits above, so this event had the same time to arrive in the
        // game's project as the others did.
        assertNull(lastEvent(thinkingGame(), "gl_pay_called"));

        // a game event to the BC user log (it must also go to the SDK's Thinking project)
        ReportApi.action("enter_dungeon").params("dungeon", "D7").target(ReportTarget.BC_USER)
                .target(ReportTarget.THINKING_SDK).track();
        await("the BC user log", () -> request("enter_dungeon") != null);
        VendorServer.Request log = request("enter_dungeon");
        assertEquals("D7", log.param("dungeon"));
        assertEquals("1", log.param("fromGame"));
        assertEquals("1001", log.param("APPID"));
        await("the Thinking event", () -> lastEvent(thinkingSdk(), "enter_dungeon") != null);

        // The account id is the game's id with an overseas_ prefix, so 42 gives overseas_42. It is
        // checked at once, with no await, so login sets it synchronously.
        ReportHelper.login("42");
        assertEquals("overseas_42", thinkingSdk().getAccountId());

        // a game user id beyond the int range still goes with the game's events
        GameDataManager.getInstance().save(GameData.GameDataBuilder.aGameData().gameUserId("3000000000").build());
        ReportApi.action("big_user").target(ReportTarget.THINKING_GAME).track();
        await("the game's event", () -> lastEvent(thinkingGame(), "big_user") != null);
        assertEquals(3000000000L, lastEvent(thinkingGame(), "big_user").properties.getLong("game_user_id"));
    }

    @Test
    public void thinkingAttributesBuilderSetsTheProfileSuperPropertiesAndIds() throws Exception {
        TestGame.start();
        ThinkingAnalyticsSDK game = thinkingGame();
        // Reads the starting coins first so the userAdd check is a delta and holds whatever coins
        // already held.
        long coins = game.getUserProperties().optLong("coins");

        // Each setter only stores a value and addThinking picks the target project. The final
        // calls userSet, userAdd and userSetOnce send the values in that order.
        ReportManager.getInstance().thinkingAttributesBuilder()
                .setUserSet("vip", 3).setUserAdd("coins", 5).setUserSetOnce("first_server", 7)
                .addThinking(ReportTarget.THINKING_GAME)
                .userSet().userAdd().userSetOnce();
        // A second set-once of first_server with 8 must not replace the 7 already set, which the
        // assert below checks.
        ReportManager.getInstance().thinkingAttributesBuilder().setUserSetOnce("first_server", 8)
                .addThinking(ReportTarget.THINKING_GAME).userSetOnce();
        JSONObject profile = game.getUserProperties();
        assertEquals(3, profile.getInt("vip"));
        assertEquals(coins + 5, profile.getLong("coins"));
        assertEquals(7, profile.getInt("first_server"));

        ReportManager.getInstance().thinkingAttributesBuilder().setSetSuperPropertiesJson("{\"channel\":\"web\"}")
                .addThinking(ReportTarget.THINKING_GAME).setSuperProperties();
        assertEquals("web", game.getSuperProperties().getString("channel"));
        ReportManager.getInstance().thinkingAttributesBuilder().addThinking(ReportTarget.THINKING_GAME)
                .clearSuperProperties();
        assertFalse(game.getSuperProperties().has("channel"));

        ReportManager.getInstance().thinkingAttributesBuilder().setLoginData("overseas_7")
                .addThinking(ReportTarget.THINKING_GAME).login();
        assertEquals("overseas_7", game.getAccountId());
        ReportManager.getInstance().thinkingAttributesBuilder().addThinking(ReportTarget.THINKING_GAME).logout();
        assertNull(game.getAccountId());
        // The builder's distinct id must match the one the game's instance reports, checked here
        // after logout.
        assertEquals(game.getDistinctId(), ReportManager.getInstance().thinkingAttributesBuilder()
                .addThinking(ReportTarget.THINKING_GAME).getThinkingDistinctId());
    }

    /**
     * Wraps the IOException that lastRequest can throw so the helper fits inside the await
     * lambdas. It returns the latest AppLog/AddAppLoginLog request for the action, or null.
     */
    private static VendorServer.Request request(String action) {
        try {
            return lastRequest("AppLog/AddAppLoginLog", action);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
