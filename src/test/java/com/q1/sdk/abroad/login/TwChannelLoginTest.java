/*
 * Checks the two channel logins end to end: TwLoginManagerImpl on channel type 3 and
 * TwV3LoginManagerImpl on channel type 7, with TwPlatform and API as their SDK doubles. Each test
 * builds an SdkConfig, starts a game, logs in through the user manager, and checks the parameters
 * of the last third-login request that LoginTests recorded. The account switch tests depend on the
 * game getting two results in order: a 1003 notice for the old account, then a fresh success. Both
 * doubles keep static state, so setUp resets them before every test.
 */
package com.q1.sdk.abroad.login;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.happyhour.mobilesdk.API;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BindingResult;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.manager.UserManager;
import com.q1.sdk.abroad.manager.impl.TwLoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.TwV3LoginManagerImpl;
import com.tanwan.mobile.TwPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The Tanwan (TW) and Happyhour (TWV3) channel logins, their account switch and bind. */
@RunWith(RobolectricTestRunner.class)
public class TwChannelLoginTest {

    @Before
    public void setUp() {
        // TwPlatform and API hold static flags such as a pending failure; resetting them here
        // keeps one test's setNext calls from reaching the next test.
        TwPlatform.reset();
        API.reset();
    }

    @Test
    public void twLoginSwitchAndBind() throws Exception {
        final TestGame game = LoginTests.start(new SdkConfig.Builder().channelType(3).loginType(9).build());
        final UserManager users = users();
        final TwLoginManagerImpl tw = (TwLoginManagerImpl) Q1Sdk.sharedInstance().getManager("twLoginManager");

        LoginResult ok = LoginTests.login(game, users::twLogin);
        assertEquals(0, ok.getResult());
        assertEquals(9, ok.getLoginType());
        // The TW login reports type 9 to the game but records 10 as the latest platform, and it
        // sends type 17 and the manifest app id 123 to the server.
        assertEquals(10, users.getLatestLoginPlatform());
        assertEquals("17", LoginTests.lastThirdLogin().param("type"));
        assertEquals("123", LoginTests.lastThirdLogin().param("openAppId"));

        // the switch is told to the game, then the account chosen logs in
        int before = game.logins.size();
        // The switch is asynchronous, so the results are read only after the await below.
        tw.switchAccount();
        // Counts only from the index taken before the switch, so logins already in the list never
        // satisfy the wait.
        await("the switch and the new login", () -> game.logins.size() >= before + 2);
        assertEquals(1003, game.logins.get(before).getResult());
        assertEquals(9, game.logins.get(before).getLoginType());
        assertEquals(0, game.logins.get(before + 1).getResult());

        // The last binding is read right after the call with no await, so the bind result must
        // already be reported when bindGoogle returns.
        tw.bindGoogle();
        BindingResult bound = game.bindings.get(game.bindings.size() - 1);
        assertEquals(0, bound.getResult());
        assertEquals("1", bound.getUserInfo().getUserTypeList());

        // Arms a failure for the next TW login; the game gets 1002 with the generic login failure
        // text, still tagged with type 9.
        TwPlatform.setNextLoginFails(true);
        LoginResult failed = LoginTests.login(game, users::twLogin);
        assertEquals(1002, failed.getResult());
        assertEquals(9, failed.getLoginType());
        assertEquals(game.activity.getString(R.string.login_response_failure), failed.getMessage());

        // an app id the manifest declares as a string value is sent as it is
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName())
                .applicationInfo.metaData.putString("TPLAY_APP_ID", "tw-app");
        // The login after the metadata edit sends the new value, so the app id is read at login
        // time and not kept from start.
        LoginTests.login(game, users::twLogin);
        assertEquals("tw-app", LoginTests.lastThirdLogin().param("openAppId"));
    }

    @Test
    public void twV3LoginSwitchAndBind() throws Exception {
        // Channel type 7 alone selects the V3 manager; this config sets no loginType.
        final TestGame game = LoginTests.start(new SdkConfig.Builder().channelType(7).build());
        final UserManager users = users();

        LoginResult ok = LoginTests.login(game, users::twV3Login);
        assertEquals(0, ok.getResult());
        assertEquals(12, ok.getLoginType());
        // The V3 login sends type 12 to the game, records 15 as the latest platform, and sends
        // type 21 with app id 456 to the server.
        assertEquals(15, users.getLatestLoginPlatform());
        assertEquals("21", LoginTests.lastThirdLogin().param("type"));
        assertEquals("456", LoginTests.lastThirdLogin().param("openAppId"));

        TwV3LoginManagerImpl twV3 = (TwV3LoginManagerImpl) Q1Sdk.sharedInstance().getManager("twV3LoginManager");
        int before = game.logins.size();
        twV3.switchAccount();
        await("the switch and the new login", () -> game.logins.size() >= before + 2);
        assertEquals(1003, game.logins.get(before).getResult());
        assertEquals(12, game.logins.get(before).getLoginType());
        assertEquals(0, game.logins.get(before + 1).getResult());

        // the player binds the account in the channel's own user center
        twV3.showUserCenter(game.activity);
        // Fires the bind inside the user center opened just above; the game gets it as a binding
        // with user type list 1, and the test reads it right away.
        API.bindInUserCenter();
        BindingResult bound = game.bindings.get(game.bindings.size() - 1);
        assertEquals(0, bound.getResult());
        assertEquals("1", bound.getUserInfo().getUserTypeList());
    }

    @Test
    public void twAfterThePermissionDialogAndOnASecondStart() throws Exception {
        // the Tanwan SDK's init waits for the player's answer to its start-up permission dialog
        com.tanwan.mobile.permission.PermissionApply.setNextStartPermissions(Manifest.permission.READ_PHONE_STATE);
        SdkConfig config = new SdkConfig.Builder().channelType(3).loginType(9).build();
        TestGame game = LoginTests.start(config);
        // The permission request the double made during start is read back, so it can be answered
        // with its own request code and permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(game.activity).getLastRequestedPermission();
        ((TwLoginManagerImpl) Q1Sdk.sharedInstance().getManager("twLoginManager")).onRequestPermissionsResult(
                asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // Granting lets the TW SDK finish its init, so the login succeeds.
        assertEquals(0, LoginTests.login(game, users()::twLogin).getResult());

        // the game starts the SDK again; the Tanwan SDK is initialised already
        TestGame again = LoginTests.start(config);
        // The second start on the same config is not answered with any permission result, yet its
        // login still succeeds.
        assertEquals(0, LoginTests.login(again, users()::twLogin).getResult());
    }

    @Test
    public void loginsBeforeTheirSdksAreReady() throws Exception {
        TwPlatform.setNextInitFails(true); // the Tanwan SDK's init fails
        com.happyhour.mobilesdk.permission.PermissionApply.setNextStartPermissions(Manifest.permission.READ_PHONE_STATE);
        TestGame game = LoginTests.start(new SdkConfig.Builder().channelType(7).build());
        // the player denies the HappyHour SDK's start-up permission: it is never initialised
        ShadowActivity.PermissionsRequest asked = shadowOf(game.activity).getLastRequestedPermission();
        ((TwV3LoginManagerImpl) Q1Sdk.sharedInstance().getManager("twV3LoginManager")).onRequestPermissionsResult(
                asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});

        // With V3 never initialised and the TW init failed, both logins fail with 1002 but still
        // report their own login types, 12 and 9.
        LoginResult twV3 = LoginTests.login(game, users()::twV3Login);
        assertEquals(1002, twV3.getResult());
        assertEquals(12, twV3.getLoginType());
        LoginResult tw = LoginTests.login(game, users()::twLogin);
        assertEquals(1002, tw.getResult());
        assertEquals(9, tw.getLoginType());
        LoginResult twitter = LoginTests.login(game, users()::twitterLogin); // Twitter starts on channel 0 only
        assertEquals(1002, twitter.getResult());
        assertEquals(11, twitter.getLoginType());
        LoginResult facebook = LoginTests.login(game, users()::facebookLogin); // so does Facebook
        assertEquals(1002, facebook.getResult());
        assertEquals(2, facebook.getLoginType());
    }

    /**
     * Fetched on every call instead of stored, so it always reads the manager the shared Q1Sdk
     * holds after the latest start.
     */
    private static UserManager users() {
        return (UserManager) Q1Sdk.sharedInstance().getManager("userManager");
    }
}
