package com.q1.sdk.abroad.login;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

/** The Tanwan (TW) and Happyhour (TWV3) channel logins, their account switch and bind. */
@RunWith(RobolectricTestRunner.class)
public class TwChannelLoginTest {

    @Before
    public void setUp() {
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
        assertEquals(10, users.getLatestLoginPlatform());
        assertEquals("17", LoginTests.lastThirdLogin().param("type"));
        assertEquals("123", LoginTests.lastThirdLogin().param("openAppId"));

        // the switch is told to the game, then the account chosen logs in
        int before = game.logins.size();
        tw.switchAccount();
        await("the switch and the new login", () -> game.logins.size() >= before + 2);
        assertEquals(1003, game.logins.get(before).getResult());
        assertEquals(9, game.logins.get(before).getLoginType());
        assertEquals(0, game.logins.get(before + 1).getResult());

        tw.bindGoogle();
        BindingResult bound = game.bindings.get(game.bindings.size() - 1);
        assertEquals(0, bound.getResult());
        assertEquals("1", bound.getUserInfo().getUserTypeList());

        TwPlatform.setNextLoginFails(true);
        LoginResult failed = LoginTests.login(game, users::twLogin);
        assertEquals(1002, failed.getResult());
        assertEquals(9, failed.getLoginType());
        assertEquals(game.activity.getString(R.string.login_response_failure), failed.getMessage());

        // an app id the manifest declares as a string value is sent as it is
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName())
                .applicationInfo.metaData.putString("TPLAY_APP_ID", "tw-app");
        LoginTests.login(game, users::twLogin);
        assertEquals("tw-app", LoginTests.lastThirdLogin().param("openAppId"));
    }

    @Test
    public void twV3LoginSwitchAndBind() throws Exception {
        final TestGame game = LoginTests.start(new SdkConfig.Builder().channelType(7).build());
        final UserManager users = users();

        LoginResult ok = LoginTests.login(game, users::twV3Login);
        assertEquals(0, ok.getResult());
        assertEquals(12, ok.getLoginType());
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
        API.bindInUserCenter();
        BindingResult bound = game.bindings.get(game.bindings.size() - 1);
        assertEquals(0, bound.getResult());
        assertEquals("1", bound.getUserInfo().getUserTypeList());
    }

    private static UserManager users() {
        return (UserManager) Q1Sdk.sharedInstance().getManager("userManager");
    }
}
