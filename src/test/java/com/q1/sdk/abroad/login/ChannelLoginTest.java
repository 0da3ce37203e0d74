/*
 * Drives UserManager's snLogin and shenhunLogin through LoginTests.login. It checks the
 * LoginResult and the thirdlogin request the server got for a success, a failure armed on the
 * channel SDK, and a sign-in while the manager's mInit is false. A setNext...Fails call affects
 * the next login only, since later logins succeed again. mInit is cleared last because the test
 * does not restore it.
 */
package com.q1.sdk.abroad.login;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;

import com.android.game.sdk.GameSdk;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.manager.UserManager;
import com.q1.sdk.abroad.manager.impl.ShenHunLoginManagerImpl;
import com.q1.sdk.abroad.manager.impl.SnLoginManagerImpl;
import com.simplesdk.simplenativeandroidsdk.SimpleNativeAndroidSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendorserver.VendorServer;

/** The channel SDKs' logins: their managers sign in and do the server's third-party login themselves. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

    @Test
    public void snWithGooglePlay() throws Exception {
        // Started with loginType 1 in the config; both the success and the failure results report
        // 1 as their login type.
        final TestGame game = LoginTests.start(new SdkConfig.Builder().loginType(1).build());
        final UserManager users = users();
        final SnLoginManagerImpl sn = (SnLoginManagerImpl) Q1Sdk.sharedInstance().getManager("snLoginManager");
        // The sign-in must wait for mInit, because a sign-in before it fails, as the last case
        // shows.
        await("the Sn SDK's init", () -> sn.mInit);

        LoginResult ok = LoginTests.login(game, users::snLogin);
        assertEquals(0, ok.getResult());
        assertEquals(1, ok.getLoginType());
        assertEquals("2", ok.getUserInfo().getUserTypeList());
        assertEquals(1, users.getLatestLoginPlatform());
        VendorServer.Request request = LoginTests.lastThirdLogin();
        // The server's thirdlogin request gets type 16 and the Sn openAppId.
        assertEquals("16", request.param("type"));
        assertEquals("Arena_Clash", request.param("openAppId"));

        SimpleNativeAndroidSDK.setNextLoginFails(-2, "user cancelled");
        LoginResult failed = LoginTests.login(game, users::snLogin);
        // The SDK's own code (-2) is not passed through: the result is 1002 with the
        // login_response_failure text.
        assertEquals(1002, failed.getResult());
        assertEquals(1, failed.getLoginType());
        assertEquals(game.activity.getString(R.string.login_response_failure), failed.getMessage());

        SimpleNativeAndroidSDK.setNextUserInfoFails(-3, "network error"); // the linked platforms stay unknown
        assertEquals(0, LoginTests.login(game, users::snLogin).getResult());

        // With mInit false, the manager answers at once with 1002 instead of signing in.
        sn.mInit = false; // a sign-in before the Sn SDK's init finished
        LoginResult early = LoginTests.login(game, users::snLogin);
        assertEquals(1002, early.getResult());
        assertEquals(1, early.getLoginType());
    }

    @Test
    public void shenHun() throws Exception {
        final TestGame game = LoginTests.start();
        final UserManager users = users();

        LoginResult ok = LoginTests.login(game, users::shenhunLogin);
        assertEquals(0, ok.getResult());
        assertEquals(10, ok.getLoginType());
        assertEquals(11, users.getLatestLoginPlatform());
        VendorServer.Request request = LoginTests.lastThirdLogin();
        assertEquals("18", request.param("type"));
        assertEquals("SH000010001", request.param("openAppId"));

        GameSdk.setNextLoginFails(-1, "closed");
        LoginResult failed = LoginTests.login(game, users::shenhunLogin);
        assertEquals(1002, failed.getResult());
        assertEquals(10, failed.getLoginType());
        assertEquals(game.activity.getString(R.string.login_response_failure), failed.getMessage());

        ShenHunLoginManagerImpl shenHun = (ShenHunLoginManagerImpl) Q1Sdk.sharedInstance().getManager("shenhunLoginManager");
        shenHun.mInit = false; // GameSdk not initialised
        LoginResult early = LoginTests.login(game, users::shenhunLogin);
        assertEquals(1002, early.getResult());
        assertEquals(10, early.getLoginType());
    }

    /**
     * Managers are looked up by name and cast to their type.
     */
    private static UserManager users() {
        return (UserManager) Q1Sdk.sharedInstance().getManager("userManager");
    }
}
