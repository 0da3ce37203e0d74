/*
 * Helpers for the login tests. start returns only once the server's texts are loaded. login runs
 * an action and returns the first login result the game receives after it. lastThirdLogin returns
 * the newest thirdlogin request.
 */
package com.q1.sdk.abroad.login;

import static com.q1.sdk.abroad.TestGame.await;

import android.content.Intent;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.util.TextManager;

import java.util.List;

import vendorserver.VendorServer;

/** What the login tests share: the game started, and its next login result after an action. */
final class LoginTests {

    private LoginTests() {
    }

    static TestGame start() throws Exception {
        return start(new SdkConfig.Builder().build());
    }

    /** The game started with the config, once the server's settings and texts are in. */
    static TestGame start(SdkConfig config) throws Exception {
        TestGame game = TestGame.start(new Intent(), config);
        // login_response_0 reads "Welcome back!" only after the server's texts are in.
        await("the settings and texts", () -> "Welcome back!".equals(TextManager.getTextByResId(R.string.login_response_0)));
        return game;
    }

    /** Runs the action and waits for the login result it brings the game. */
    static LoginResult login(final TestGame game, Runnable action) {
        // The count taken before the action is the index of the first new result, even if more
        // results arrive while waiting.
        final int before = game.logins.size();
        action.run();
        await("a login result", () -> game.logins.size() > before);
        return game.logins.get(before);
    }

    /** The last third-party login the server received. */
    static VendorServer.Request lastThirdLogin() throws Exception {
        List<VendorServer.Request> requests = TestGame.server().received("accounts/action/thirdlogin");
        // Throws if no thirdlogin was received, since get(-1) is out of range.
        return requests.get(requests.size() - 1);
    }
}
