/*
 * Checks that Reporter's tracking calls become requests in the VendorServer's start and user logs
 * and events in the SDK's and the game's Thinking instances, and that the channel reporters and
 * the older ThinkingDataManager forward the same calls. Each test starts the game through
 * TestGame, makes its calls, then polls with await until the sends show up. Results are read back
 * through request and lastEvent, which take the newest match per path and action. Role state
 * carries across calls: a role login stores the role, a level-only event reuses it, and a role
 * logout clears it. The order of the track calls in each test therefore matters.
 */
package com.q1.sdk.abroad.events;

import static com.q1.sdk.abroad.TestGame.await;
import static com.q1.sdk.abroad.TestGame.lastEvent;
import static com.q1.sdk.abroad.TestGame.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.happyhour.mobilesdk.API;
import com.happyhour.mobilesdk.net.model.HhUserData;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.manager.ThinkingDataManager;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.ThirdSdkReporter;
import com.q1.sdk.abroad.report.entity.EventParams;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.tanwan.mobile.TwPlatform;
import com.tanwan.mobile.net.model.TwUserExtraData;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

    /**
     * The request helper matches received paths against this ending; lifecycle actions such as
     * onPause are logged under it.
     */
    private static final String START = "AppLog/AddAppStartLog";
    /**
     * Path ending under which user, role and pay actions are logged; the tests tell them apart by
     * their action param.
     */
    private static final String USER = "AppLog/AddAppLoginLog";

    @Test
    public void lifecycleRoleUserAndPayEventsReachTheBcLogsAndBothThinkingProjects() throws Exception {
        // only this run's events: the server's log and the Thinking projects start empty
        TestGame.server().received.clear();
        ThinkingAnalyticsSDK.reset();
        // Started after the clears, so the requests and events of this start are kept for this
        // run.
        TestGame.start();
        Reporter reporter = Reporter.getInstance();

        // (onCreate and onResume: Q1SdkStartTest, LifecycleTest) onPause also keeps the player's last active time
        reporter.onPause();
        // await polls the lambda until all four conditions hold at once. The last one needs
        // onPause to have set latest_appendtime as a user property on the game's Thinking
        // instance.
        await("onPause in the start log and the SDK's Thinking, on_pause and latest_appendtime in the game's",
                () -> request(START, "onPause") != null && lastEvent(TestGame.thinkingSdk(), "onPause") != null
                        && lastEvent(TestGame.thinkingGame(), "on_pause") != null
                        && TestGame.thinkingGame().getUserProperties().has("latest_appendtime"));
        // The onPause request carries the SDK's UUID in its UUID param, so it can be tied to this
        // install.
        assertEquals(Q1Sdk.sharedInstance().getUuid(), request(START, "onPause").param("UUID"));

        // role events: the role they carry is what the public params and Thinking properties show
        reporter.trackSelectServer(role(3, "4242", "Quill", 9));
        reporter.trackCreateRole(role(3, "4242", "Quill", 9));
        reporter.trackRoleLogin(role(3, "4242", "Quill", 9));
        await("the role events", () -> request(USER, "selectServer") != null && request(USER, "create") != null
                && request(USER, "login") != null);
        // Level 10 rather than the 9 sent before, so ActorLevel shows that the upgrade takes the
        // level from this call.
        reporter.trackLevelUp(role(3, "4242", "Quill", 10));
        await("upgrade", () -> request(USER, "upgrade") != null && lastEvent(TestGame.thinkingSdk(), "upgrade") != null);
        VendorServer.Request upgrade = request(USER, "upgrade");
        assertEquals("4242", upgrade.param("ActorID"));
        assertEquals("3", upgrade.param("ServerID"));
        assertEquals("Quill", upgrade.param("ActorName"));
        assertEquals("10", upgrade.param("ActorLevel"));
        // APPID is not part of the EventParams; the report is expected to carry 1001 for the game
        // TestGame starts.
        assertEquals("1001", upgrade.param("APPID"));
        // ExtInfo is a JSON string; only the presence of packageName is checked here.
        assertTrue(new JSONObject(upgrade.param("ExtInfo")).has("packageName"));
        // Thinking properties use their own keys (roleId, roleLevel, uuid), and roleLevel is a
        // number there while the server param is the string "10".
        JSONObject upgradeProps = lastEvent(TestGame.thinkingSdk(), "upgrade").properties;
        assertEquals("4242", upgradeProps.getString("roleId"));
        assertEquals(10, upgradeProps.getInt("roleLevel"));
        assertEquals(Q1Sdk.sharedInstance().getUuid(), upgradeProps.getString("uuid"));
        // a level-up that carries only the level keeps the stored role and server
        reporter.trackLevelUp(new EventParams.Builder().roleLevel(11).build());
        // request returns the newest upgrade, so waiting for ActorLevel "11" tells this second
        // upgrade apart from the first. Its ActorID, ServerID and ActorName must still be those of
        // role 4242 on server 3.
        await("the level-only upgrade", () -> "11".equals(request(USER, "upgrade").param("ActorLevel")));
        assertEquals("4242", request(USER, "upgrade").param("ActorID"));
        assertEquals("3", request(USER, "upgrade").param("ServerID"));
        assertEquals("Quill", request(USER, "upgrade").param("ActorName"));

        // the role logout clears the role: later events carry none
        reporter.trackRoleLogout(role(3, "4242", "Quill", 10));
        await("logout", () -> request(USER, "logout") != null);
        // The user and pay events are tracked without waits in between; the loops below wait for
        // each one. The extra string's key=value; pairs appear as JSON keys in ExtInfo, for
        // example loginType "guest".
        reporter.trackUserLogin(new EventParams.Builder().userId("u-1").extra("loginType=guest;").build());
        reporter.trackLogout();
        // Order O-1 is put in the extra as well, so payOf can find it in ExtInfo and thinkingPayOf
        // can find it in the Thinking properties.
        EventParams pay = new EventParams.Builder().amount("4.99").orderNo("O-1").payCurrencyType("USD")
                .extra("orderNo=O-1;amount=4.99;").build();
        reporter.trackPayBegin(pay);
        reporter.trackPayOrderSuc(pay);
        reporter.trackPayEnd(pay);
        reporter.trackPayCheckOk(pay);
        // Each pass gives a fresh, effectively final action, which the lambda can capture.
        for (String action : new String[]{"userLogin", "sdkLogout"}) {
            await(action, () -> request(USER, action) != null && lastEvent(TestGame.thinkingSdk(), action) != null);
        }
        // Pay events are looked up by order O-1 rather than as the newest, because pay events
        // tracked by other tests may be in the log too.
        for (String action : new String[]{"payBegin", "payOrderSuc", "payEnd", "payCheckOk"}) {
            await(action, () -> payOf(action) != null && thinkingPayOf(action) != null);
        }
        // The pay events come after the role logout, so ActorID is an empty string rather than
        // 4242.
        assertEquals("", payOf("payEnd").param("ActorID"));
        // The amount stays the string "4.99" in the Thinking properties.
        assertEquals("4.99", thinkingPayOf("payEnd").properties.getString("amount"));
        assertEquals("guest", new JSONObject(request(USER, "userLogin").param("ExtInfo")).getString("loginType"));
    }

    /**
     * The logout must carry the role it ends, while reports tracked after it carry an empty role.
     */
    @Test
    public void theRoleLogoutIsReportedWithItsRoleAndLaterReportsCarryNone() throws Exception {
        TestGame.start();
        // Cleared after the start, so only this test's calls are in the log.
        TestGame.server().received.clear();
        Reporter.getInstance().trackRoleLogin(role(44, "550066", "Nell", 7));
        Reporter.getInstance().trackRoleLogout(role(44, "550066", "Nell", 7));
        Reporter.getInstance().trackUserLogin(new EventParams.Builder().userId("u-2").build());
        // userLogin is tracked after the logout, so waiting for it too shows that the empty role
        // reached a report sent after the logout.
        await("logout and the next report", () -> request(USER, "logout") != null && request(USER, "userLogin") != null);

        VendorServer.Request logout = request(USER, "logout");
        assertEquals("550066", logout.param("ActorID"));
        assertEquals("44", logout.param("ServerID"));
        assertEquals("550066", lastEvent(TestGame.thinkingSdk(), "logout").properties.getString("roleId"));
        assertEquals("", request(USER, "userLogin").param("ActorID"));
        assertEquals("", lastEvent(TestGame.thinkingSdk(), "userLogin").properties.getString("roleId"));

        // a role that logs in before the logout was sent stays logged in
        Reporter.getInstance().trackRoleLogin(role(12, "880123", "Ode", 3));
        Reporter.getInstance().trackRoleLogout(role(12, "880123", "Ode", 3));
        Reporter.getInstance().trackRoleLogin(role(12, "880124", "Pim", 1));
        // The newest login having ActorID 880124 means Pim's login was sent. Ode's logout, tracked
        // in between, must not have cleared it: getRoleLogin stays true and GameDataManager still
        // holds 880124.
        await("the next role's login", () -> "880124".equals(request(USER, "login").param("ActorID")));
        assertTrue(Q1Sdk.sharedInstance().getRoleLogin());
        assertEquals("880124", GameDataManager.getInstance().getRoleId());
    }

    /**
     * Eight level-ups tracked back to back must reach the server in tracking order, with ExtInfo's
     * index rising strictly from one report to the next.
     */
    @Test
    public void reportsAreSentOneAtATimeInTheOrderTracked() throws Exception {
        TestGame.start();
        VendorServer server = TestGame.server();
        server.received.clear();
        // step runs from 2 to 9 inclusive, which is eight reports. Each report's extra holds its
        // step, so arrival order can be checked.
        for (int step = 2; step <= 9; step++) {
            Reporter.getInstance().trackLevelUp(new EventParams.Builder().serverId(1).roleId("770411")
                    .roleLevel(step).extra("step=" + step + ";").build());
        }
        List<VendorServer.Request> sent = new ArrayList<>();
        // Each poll rebuilds sent from all USER requests with ActorID 770411, so when the wait
        // ends it holds exactly those eight in received order.
        await("eight level-ups", () -> {
            sent.clear();
            for (VendorServer.Request request : server.received(USER)) {
                if ("770411".equals(request.param("ActorID"))) sent.add(request);
            }
            return sent.size() == 8;
        });
        // Starts below any index of 0 or more, so the first report passes the comparison.
        long lastIndex = -1;
        for (int i = 0; i < 8; i++) {
            JSONObject ext = new JSONObject(sent.get(i).param("ExtInfo"));
            assertEquals(String.valueOf(i + 2), ext.getString("step"));
            // The ExtInfo text is the failure message, so a failing step shows its whole ExtInfo.
            assertTrue(ext.toString(), ext.getLong("index") > lastIndex);
            lastIndex = ext.getLong("index");
        }
    }

    /**
     * channelType 3 sends role events to TwPlatform and 7 sends them to API. Each collects what
     * was submitted, and the test reads that back.
     */
    @Test
    public void onTheTanwanChannelsTheRoleEventsAlsoReachTheChannelSdk() throws Exception {
        // Emptied first, because its count is checked again after the switch to channel 7.
        TwPlatform.reset();
        startOnChannel(3);
        Reporter.getInstance().trackCreateRole(role(2, "77", "Ann", 1));
        Reporter.getInstance().trackLevelUp(role(2, "77", "Ann", 2));
        Reporter.getInstance().trackRoleLogout(role(2, "77", "Ann", 2));
        // Four calls but three submissions are expected, and the third is named game_logout.
        Reporter.getInstance().trackLogout();
        List<TwUserExtraData> tw = TwPlatform.getSubmittedData();
        assertEquals(3, tw.size());
        assertEquals("game_create_role", tw.get(0).getEvent_name());
        assertEquals("game_level_up", tw.get(1).getEvent_name());
        // Role level, role id and server id reach TwUserExtraData as strings.
        assertEquals("2", tw.get(1).getRoleLevel());
        assertEquals("77", tw.get(1).getRoleId());
        assertEquals("2", tw.get(1).getServerId());
        assertEquals("game_logout", tw.get(2).getEvent_name());

        API.reset();
        startOnChannel(7);
        // moneyNum=120 in the extra becomes the int moneyNum of HhUserData.
        Reporter.getInstance().trackRoleLogin(new EventParams.Builder().serverId(5).roleId("88").roleName("Bo")
                .roleLevel(30).extra("moneyNum=120;").build());
        Reporter.getInstance().trackRoleLogout(role(5, "88", "Bo", 30));
        List<HhUserData> hh = API.getSubmittedData();
        assertEquals(2, hh.size());
        assertEquals("game_enter", hh.get(0).getEvent_name());
        assertEquals(120, hh.get(0).getMoneyNum());
        assertEquals("Bo", hh.get(0).getRoleName());
        assertEquals("game_logout", hh.get(1).getEvent_name());
        // After the switch to channel 7, TwPlatform receives nothing more and keeps its three
        // submissions.
        assertEquals(3, TwPlatform.getSubmittedData().size());
    }

    /**
     * sharedInstance with the same app id as init returns the instance the manager tracks to, so
     * events and user properties can be read from it.
     */
    @Test
    public void legacyThinkingDataManagerCallsReachItsThinkingInstance() throws Exception {
        TestGame.start();
        ThinkingDataManager manager = ThinkingDataManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication(), "legacy-thinking-app", "https://legacy-receiver.example");
        ThinkingAnalyticsSDK thinking = ThinkingAnalyticsSDK.sharedInstance(RuntimeEnvironment.getApplication(),
                "legacy-thinking-app", "");
        // Account id is "1001_", then 100 plus the environment, then "_501". For example,
        // environment 2 gives "1001_102_501"; 501 is the role id passed to createRole.
        String account = "1001_" + (100 + Q1Sdk.sharedInstance().getEnvironment()) + "_501";

        // createRole sets the account id, tracks create_role and sets first_server_id 4 as a user
        // property.
        manager.createRole(4, "S4", 501, "Cid", 1, 0, 0, 9001, "player");
        assertEquals(account, thinking.getAccountId());
        assertNotNull(lastEvent(thinking, "create_role"));
        assertEquals(4, thinking.getUserProperties().getInt("first_server_id"));
        manager.login(4, 501, "Cid", 2, 1, 600);
        manager.trackLevelUp(3);
        // The JSON string becomes the event's properties, and PID 1 is added to them.
        manager.track("custom", "{\"k\":\"v\"}");
        JSONObject user = thinking.getUserProperties();
        assertEquals(501, user.getInt("first_role_id"));
        assertEquals("player", user.getString("first_user"));
        assertEquals(3, user.getInt("latest_level"));
        assertEquals(1, user.getInt("total_login"));
        assertEquals("Cid", lastEvent(thinking, "login").properties.getString("role_name"));
        assertEquals(3, lastEvent(thinking, "levelup").properties.getInt("current_level"));
        JSONObject custom = lastEvent(thinking, "custom").properties;
        assertEquals("v", custom.getString("k"));
        assertEquals(1, custom.getInt("PID"));

        // logout tracks logout and leaves the account id null.
        manager.logout();
        assertNotNull(lastEvent(thinking, "logout"));
        assertNull(thinking.getAccountId());
    }

    /**
     * Builds EventParams with all four role fields set, as the role events send them.
     */
    private static EventParams role(int serverId, String roleId, String roleName, int level) {
        return new EventParams.Builder().serverId(serverId).roleId(roleId).roleName(roleName).roleLevel(level).build();
    }

    /**
     * A game runs one channel per process: the channel reporters read the channel once, so the test starts them afresh.
     */
    private static void startOnChannel(int channelType) throws Exception {
        // sReporterSdk is static, so null is the target for both access and set. Clearing it makes
        // the next start build the reporter for the new channel.
        Field reporter = ThirdSdkReporter.class.getDeclaredField("sReporterSdk");
        reporter.setAccessible(true);
        reporter.set(null, null);
        // A config with only channelType set, started with an empty Intent.
        TestGame.start(new Intent(), new SdkConfig.Builder().channelType(channelType).build());
    }

    /** This test's pay event, of order O-1 (a pay test's late event may come in too). */
    private static VendorServer.Request payOf(String action) {
        try {
            for (VendorServer.Request request : TestGame.server().received(USER)) {
                // Matches the raw JSON text "orderNo":"O-1" inside ExtInfo, so it relies on no
                // space after the colon in that text.
                if (action.equals(request.param("action")) && request.param("ExtInfo").contains("\"orderNo\":\"O-1\"")) {
                    return request;
                }
            }
            return null;
        } catch (java.io.IOException e) {
            // The IOException is rethrown as an AssertionError, so payOf can run inside await's
            // lambda without a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Thinking counterpart of payOf. optString gives "" when orderNo is absent, so events without
     * an order fail the match instead of throwing.
     */
    private static ThinkingAnalyticsSDK.TrackedEvent thinkingPayOf(String action) {
        for (ThinkingAnalyticsSDK.TrackedEvent event : TestGame.thinkingSdk().getTrackedEvents()) {
            if (event.eventName.equals(action) && "O-1".equals(event.properties.optString("orderNo"))) {
                return event;
            }
        }
        return null;
    }

    /**
     * Wraps lastRequest for lambda use; the awaits treat a null result as not yet received.
     */
    private static VendorServer.Request request(String pathEnd, String action) {
        try {
            return lastRequest(pathEnd, action);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
