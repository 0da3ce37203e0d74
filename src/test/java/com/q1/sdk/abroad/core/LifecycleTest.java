/*
 * Covers the SDK's lifecycle hooks. The first test logs a role in, calls onResume and onPause
 * around a sleep, and waits for the onlineTime request at the login-log path; it checks the role
 * and server ids and that GameOnline counts at least 2 seconds. After the role logs out, a second
 * resume and pause must report GameOnline as 0 and count the time as AppOnline instead. The second
 * test registers two Resultable managers and checks that onActivityResult reaches both, in the
 * order they were registered.
 */
package com.q1.sdk.abroad.core;

import static com.q1.sdk.abroad.TestGame.await;
import static com.q1.sdk.abroad.TestGame.lastEvent;
import static com.q1.sdk.abroad.TestGame.lastRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.manager.Resultable;
import com.q1.sdk.abroad.report.Reporter;
import com.q1.sdk.abroad.report.entity.EventParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void resumeAndPauseAreReportedWithTheOnlineTimeOfTheRole() throws Exception {
        TestGame.start();
        Reporter.getInstance().trackRoleLogin(new EventParams.Builder().serverId(3).roleId("9001")
                .roleName("Hero").roleLevel(12).build());

        // The timing starts only once onResume has produced both the game's on_resume Thinking
        // event and the onResume start-log request.
        Q1Sdk.sharedInstance().onResume();
        await("on_resume", () -> lastEvent(TestGame.thinkingGame(), "on_resume") != null
                && startLog("onResume") != null);
        Thread.sleep(1500);
        Q1Sdk.sharedInstance().onPause();

        await("the online time", () -> userLog("onlineTime") != null);
        VendorServer.Request onlineTime = userLog("onlineTime");
        assertEquals("9001", onlineTime.param("ActorID"));
        assertEquals("3", onlineTime.param("ServerID"));
        JSONObject ext = new JSONObject(onlineTime.param("ExtInfo"));
        // ExtInfo arrives as a JSON string whose counters are strings, hence getString and
        // parseInt; the JSON is the failure message.
        assertTrue(ext.toString(), Integer.parseInt(ext.getString("GameOnline")) >= 2);
        await("on_pause", () -> lastEvent(TestGame.thinkingGame(), "on_pause") != null);

        // after the role logout the app's time is counted, the role's no more
        Reporter.getInstance().trackRoleLogout(new EventParams.Builder().serverId(3).roleId("9001").build());
        // Waits until no role counts as logged in, so the next resume and pause measure app time
        // only.
        await("the role logged out", () -> !Q1Sdk.sharedInstance().getRoleLogin());
        // Clearing the shared server's record drops the first onlineTime request, so userLog below
        // can only find the one from the second pause.
        TestGame.server().received.clear();
        Q1Sdk.sharedInstance().onResume();
        // 2500 ms so that AppOnline reaches the 2 asserted below.
        Thread.sleep(2500);
        Q1Sdk.sharedInstance().onPause();
        await("the next online time", () -> userLog("onlineTime") != null);
        ext = new JSONObject(userLog("onlineTime").param("ExtInfo"));
        assertEquals("0", ext.getString("GameOnline"));
        assertTrue(ext.toString(), Integer.parseInt(ext.getString("AppOnline")) >= 2);
    }

    @Test
    public void activityResultsReachEveryManagerThatTakesThem() throws Exception {
        TestGame.start();
        final List<String> results = new ArrayList<>();
        Q1Sdk sdk = Q1Sdk.sharedInstance();
        // The cast gives the lambda a functional interface to target.
        sdk.registerManager("firstResultable", (Resultable) (requestCode, resultCode, data) ->
                results.add("first " + requestCode + " " + resultCode + " " + data.getStringExtra("token")));
        sdk.registerManager("secondResultable", (Resultable) (requestCode, resultCode, data) ->
                results.add("second " + requestCode));

        // RESULT_OK is -1, which is why the expected first entry reads "-1".
        sdk.onActivityResult(9001, Activity.RESULT_OK, new Intent().putExtra("token", "t1"));

        assertEquals("[first 9001 -1 t1, second 9001]", results.toString());
    }

    /**
     * Wraps the IOException from lastRequest so this can run inside await's BooleanSupplier
     * lambdas, which cannot throw checked exceptions.
     */
    private static VendorServer.Request startLog(String action) {
        try {
            return lastRequest("AppLog/AddAppStartLog", action);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static VendorServer.Request userLog(String action) {
        try {
            return lastRequest("AppLog/AddAppLoginLog", action);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
