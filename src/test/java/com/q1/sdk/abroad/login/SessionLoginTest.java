/*
 * Drives the user manager through full login flows against the test server and checks what
 * AccountUtils stores afterwards. The first test makes a guest login, then an auto login that must
 * bring back the same user id with a new refresh token. The second signs in through Facebook, logs
 * out, and checks that a later auto login fails without sending any refresh request. Each test
 * starts its own TestGame with LoginTests.start and gets back the LoginResult the game receives
 * for each action through LoginTests.login.
 */
package com.q1.sdk.abroad.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.AccessToken;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.UserInfo;
import com.q1.sdk.abroad.manager.UserManager;
import com.q1.sdk.abroad.util.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Guest login, the auto login with its session, logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionLoginTest {

    @Test
    public void guestLoginStoresTheSessionAndAutoLoginBringsTheSameUserBack() throws Exception {
        TestGame game = LoginTests.start();
        UserManager users = (UserManager) Q1Sdk.sharedInstance().getManager("userManager");

        // The guest result carries login type 3, and getLatestLoginPlatform must report the same 3
        // once it is done.
        LoginResult guest = LoginTests.login(game, users::guestLogin);
        assertEquals(0, guest.getResult());
        assertEquals(3, guest.getLoginType());
        UserInfo user = guest.getUserInfo();
        assertNotNull(user.getUserId());
        assertEquals("1", user.getIsTry());
        assertEquals(user.getSession(), AccountUtils.getSession());
        assertEquals(user.getUserId(), AccountUtils.getUserId());
        assertEquals(3, users.getLatestLoginPlatform());

        // Read before the auto login so the check below shows the session was refreshed and not
        // only replayed.
        String oldRefresh = AccountUtils.getRefreshToken();
        LoginResult auto = LoginTests.login(game, users::autoLogin);
        assertEquals(0, auto.getResult());
        // Auto login reports its own type, 4, while the latest platform stays 3, because it
        // resumes the guest session instead of making a new platform login.
        assertEquals(4, auto.getLoginType());
        assertEquals(user.getUserId(), auto.getUserInfo().getUserId());
        assertTrue(!oldRefresh.equals(AccountUtils.getRefreshToken()));
        assertEquals(3, users.getLatestLoginPlatform());
    }

    @Test
    public void logoutForgetsTheSessionAndSignsOutSoAutoLoginHasNothingToRefresh() throws Exception {
        // Clears any Facebook token left by an earlier test, so the non-null check below passes
        // only if this login set it.
        AccessToken.setCurrentAccessToken(null);
        final TestGame game = LoginTests.start();
        final UserManager users = (UserManager) Q1Sdk.sharedInstance().getManager("userManager");
        LoginResult facebook = LoginTests.login(game, () -> {
            users.facebookLogin();
            // The Facebook login starts an activity for result; passing that started intent
            // straight back through onActivityResult with RESULT_OK completes the sign-in with no
            // UI.
            Q1Sdk.sharedInstance().onActivityResult(64206, Activity.RESULT_OK,
                    shadowOf(game.activity).getNextStartedActivityForResult().intent);
        });
        assertEquals(0, facebook.getResult());
        assertNotNull(AccessToken.getCurrentAccessToken());

        users.logout();
        assertEquals("", AccountUtils.getSession());
        assertEquals("", AccountUtils.getRefreshToken());
        assertNull(AccountUtils.getUserInfo().getUserId());
        assertNull(AccessToken.getCurrentAccessToken());
        // Logout clears the session, refresh token and user id but leaves the latest platform at
        // 2, the Facebook login just made.
        assertEquals(2, users.getLatestLoginPlatform());

        // Counts refresh requests before the auto login; the same count afterwards shows the 1001
        // failure came with no refresh round trip.
        int refreshes = TestGame.server().received("tokens/action/refresh").size();
        LoginResult auto = LoginTests.login(game, users::autoLogin);
        assertEquals(1001, auto.getResult());
        assertEquals(4, auto.getLoginType());
        assertEquals(game.activity.getString(R.string.third_login_response_1001), auto.getMessage());
        assertEquals(refreshes, TestGame.server().received("tokens/action/refresh").size());
    }
}
