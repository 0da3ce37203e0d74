/* Stand-in for the ShenHun channel SDK (com.android.game.sdk): receives the result of GameSdk.startLogin and logouts. */
package com.android.game.sdk;

import com.android.game.sdk.entity.User;

import org.json.JSONObject;

public interface GameLoginListener {
    void onLoginSuccess(User user);

    void onLoginFail(JSONObject error);

    void onLogout(int code);
}
