/* Stand-in for the HappyHour channel SDK (com.happyhour.mobilesdk): the listener API reports init, login, pay and bind results to. */
package com.happyhour.mobilesdk.haiwai;

import com.happyhour.mobilesdk.net.status.TwUserInfo;

public class HhCallBack {

    public interface HhCallBackListener {
        void onInitResult(boolean b);

        void onLoginResult(TwUserInfo userInfo);

        void onLogoutResult();

        void onAccountUpgrade(TwUserInfo userInfo);

        void onSwitchAccount();

        void onPayResult(int payResultCode);

        void onBindResult(String bindResult);
    }
}
