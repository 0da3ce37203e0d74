package com.q1.sdk.abroad.http;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import bolts.CancellationTokenSource;

import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.callback.DefaultBindingCallbackImpl;
import com.q1.sdk.abroad.callback.DefaultLoginCallbackImpl;
import com.q1.sdk.abroad.entity.BindingResult;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.entity.UserInfo;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;
import com.q1.sdk.abroad.util.TextManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

    @Test
    public void aGuestLoginGivesTheGameTheUserOfItsToken() throws Exception {
        TestGame game = TestGame.start();
        await("the server's texts", () -> "Welcome back!".equals(TextManager.getTextByStrName("login_response_0")));

        HttpHelper.guestLogin(new DefaultLoginCallbackImpl(3), new CancellationTokenSource());
        await("the login result", () -> !game.logins.isEmpty());

        LoginResult login = game.logins.get(0);
        assertEquals(0, login.getResult());
        assertEquals(3, login.getLoginType());
        UserInfo user = login.getUserInfo();
        assertEquals("1", user.getIsTry());
        assertTrue(user.getUserId().matches("\\d+"));
        assertEquals(user.getUserId(), AccountUtils.getUserId());
        assertTrue(AccountUtils.isVisitor());
        assertEquals(3, Q1SpUtils.latestLoginPlatform());
        assertEquals("overseas_" + user.getUserId(), TestGame.thinkingSdk().getAccountId());
        assertEquals("Welcome back!", ShadowToast.getTextOfLatestToast());

        // the refresh token gives new tokens of the same user
        HttpHelper.refreshToken(AccountUtils.getRefreshToken(), new DefaultLoginCallbackImpl(4), new CancellationTokenSource());
        await("the refreshed login", () -> game.logins.size() == 2);
        assertEquals(4, game.logins.get(1).getLoginType());
        assertEquals(user.getUserId(), game.logins.get(1).getUserInfo().getUserId());
        assertNotEquals(user.getSession(), AccountUtils.getSession());
    }

    @Test
    public void bindingAnAccountOfAnotherUserAsksWhetherToForceIt() throws Exception {
        TestGame game = TestGame.start(new Intent(), new SdkConfig.Builder().canForceBinding(true).build());
        // the Google account g-7 signs in first and becomes a user of its own
        HttpHelper.thirdLogin("google-client", "google-token", "2", "g-7", new DefaultLoginCallbackImpl(1),
                new CancellationTokenSource());
        await("the Google login", () -> game.logins.size() == 1);
        String googleUser = game.logins.get(0).getUserInfo().getUserId();
        HttpHelper.guestLogin(new DefaultLoginCallbackImpl(3), new CancellationTokenSource());
        await("the guest login", () -> game.logins.size() == 2);
        String guest = game.logins.get(1).getUserInfo().getUserId();
        assertNotEquals(googleUser, guest);

        HttpHelper.binding("google-client", "google-token-2", "g-7", "2", false,
                new DefaultBindingCallbackImpl("google-client", "google-token-2", "g-7", "2"), "test");
        await("the force-binding question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(game.bindings.isEmpty());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the binding result", () -> !game.bindings.isEmpty());
        BindingResult binding = game.bindings.get(0);
        assertEquals(0, binding.getResult());
        assertEquals(guest, binding.getUserInfo().getUserId());
        assertEquals(1, Q1SpUtils.latestLoginPlatform());
    }
}
