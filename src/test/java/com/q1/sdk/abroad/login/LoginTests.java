package com.q1.sdk.abroad.login;

import static com.q1.sdk.abroad.TestGame.await;

import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.entity.LoginResult;

/** What the login tests share: the game started, and its next login result after an action. */
final class LoginTests {

    private LoginTests() {
    }

    static TestGame start() throws Exception {
        return TestGame.start();
    }

    /** Runs the action and waits for the login result it brings the game. */
    static LoginResult login(final TestGame game, Runnable action) {
        final int before = game.logins.size();
        action.run();
        await("a login result", () -> game.logins.size() > before);
        return game.logins.get(before);
    }
}
