/*
 * Tests the bind hint a guest sees when bind tips are on, and the guest bind request it leads to.
 * Each test starts on a new ANDROID_ID so the server sees a new device and creates a new guest,
 * turns the bind-tip flag on in SpUtils, makes a guest login, then waits for
 * VisitorLoginHintDialog and taps its Google button. The Google sign-in is completed by passing
 * the started sign-in intent back through onActivityResult, with the account email set on the
 * GoogleSignIn double. In the second test another user already owns that Google account, so the
 * bind needs confirming and goes out with force true.
 */
package com.q1.sdk.abroad.login;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BindingResult;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.manager.UserManager;
import com.q1.sdk.abroad.ui.VisitorLoginHintDialog;
import com.q1.sdk.abroad.util.SpUtils;
import com.q1.sdk.abroad.util.TextManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import vendorserver.VendorServer;

/** A guest with bind tips on: the hint, a Google sign-in, the guest bind; one bound elsewhere is force bound. */
@RunWith(RobolectricTestRunner.class)
public class VisitorBindingTest {

    @After
    public void tearDown() {
        // The account email is static on the GoogleSignIn double; clearing it keeps it from
        // reaching later tests.
        GoogleSignIn.setAccountEmail(null);
    }

    @Test
    public void visitorBindsGoogleFromTheHint() throws Exception {
        final TestGame game = startOnNewDevice("visitor-device-1", false);
        final UserManager users = users();
        GoogleSignIn.setAccountEmail("visitor1@example.com");

        LoginResult guest = LoginTests.login(game, users::guestLogin);
        // isTry 1 marks the guest, the state the bind hint appears for.
        assertEquals("1", guest.getUserInfo().getIsTry());

        BindingResult bound = bind(game, visitorHint());
        assertEquals(0, bound.getResult());
        assertEquals(TextManager.getTextByStrName("binding_response_0"), bound.getMessage());
        assertEquals(guest.getUserInfo().getUserId(), bound.getUserInfo().getUserId());
        // After the bind the latest platform is 1 while the user id stays the guest's, so the
        // guest is upgraded and not swapped for another account.
        assertEquals(1, users.getLatestLoginPlatform());
        VendorServer.Request request = lastRequest("accounts/action/guestbind");
        // With no other owner of the Google account, the bind goes out unforced.
        assertEquals("2", request.param("type"));
        assertEquals("false", request.param("force"));
    }

    @Test
    public void accountBoundElsewhereIsForceBoundAfterConfirming() throws Exception {
        final TestGame game = startOnNewDevice("visitor-device-2", true);
        final UserManager users = users();
        GoogleSignIn.setAccountEmail("owned@example.com");
        // another user owns the Google account
        LoginTests.login(game, () -> {
            // This Google login comes first so the account belongs to a separate user before the
            // guest exists.
            users.googleLogin();
            Q1Sdk.sharedInstance().onActivityResult(9001, Activity.RESULT_OK, nextSignIn(game));
        });
        // The guest created here is the user the forced bind must end up on.
        LoginResult guest = LoginTests.login(game, users::guestLogin);

        VisitorLoginHintDialog hint = visitorHint();
        // Taken before the tap so the check below proves no binding result arrives while the
        // confirmation dialog waits.
        int before = game.bindings.size();
        hint.findViewById(R.id.iv_google).performClick();
        Q1Sdk.sharedInstance().onActivityResult(9001, Activity.RESULT_OK, nextSignIn(game));
        // The ownership conflict shows up as an alert dialog and not as a failed binding result.
        await("the force-binding hint", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(before, game.bindings.size());

        // Confirming sends the bind again with force true, which attaches the account to the
        // guest's user id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the bind result", () -> game.bindings.size() > before);
        BindingResult bound = game.bindings.get(before);
        assertEquals(0, bound.getResult());
        assertEquals(guest.getUserInfo().getUserId(), bound.getUserInfo().getUserId());
        assertEquals("true", lastRequest("accounts/action/guestbind").param("force"));
    }

    /** A device the server has not seen (its own ANDROID_ID), bind tips on. */
    private static TestGame startOnNewDevice(String androidId, boolean canForceBinding) throws Exception {
        // Each test uses its own id, so the server treats the start as a new device with a new
        // guest.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
        TestGame game = LoginTests.start(new SdkConfig.Builder().canForceBinding(canForceBinding).build());
        // The flag is set after start and still takes effect, so it is read when the guest logs in
        // and not at start.
        SpUtils.putInt("GJ_TryUserBindTip", 1);
        return game;
    }

    private static VisitorLoginHintDialog visitorHint() {
        // Only a showing VisitorLoginHintDialog on top satisfies the wait; a hidden hint or
        // another dialog above it does not.
        await("the visitor's bind hint", () -> ShadowDialog.getLatestDialog() instanceof VisitorLoginHintDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (VisitorLoginHintDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps Google on the hint and signs in; the bind result the game gets. */
    private static BindingResult bind(final TestGame game, Dialog hint) {
        // The size before the tap marks where the new result lands, so the first result after the
        // tap is returned even if more follow.
        int before = game.bindings.size();
        hint.findViewById(R.id.iv_google).performClick();
        Q1Sdk.sharedInstance().onActivityResult(9001, Activity.RESULT_OK, nextSignIn(game));
        await("the bind result", () -> game.bindings.size() > before);
        return game.bindings.get(before);
    }

    private static Intent nextSignIn(TestGame game) {
        // Takes the next started activity and removes it from the shadow's queue, so each call
        // returns each sign-in intent once.
        Intent intent = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        assertNotNull(intent);
        return intent;
    }

    private static UserManager users() {
        return (UserManager) Q1Sdk.sharedInstance().getManager("userManager");
    }

    private static VendorServer.Request lastRequest(String path) throws Exception {
        java.util.List<VendorServer.Request> requests = TestGame.server().received(path);
        // Returns the newest request to that path; earlier requests from other logins stay in the
        // list.
        return requests.get(requests.size() - 1);
    }
}
