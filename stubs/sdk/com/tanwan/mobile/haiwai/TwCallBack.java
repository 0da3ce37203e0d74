/* Stand-in for the Tanwan channel SDK (com.tanwan.mobile): the listener TwPlatform reports init, login, pay and bind results to. */
package com.tanwan.mobile.haiwai;

import com.tanwan.mobile.net.status.TwUserInfo;

public class TwCallBack {

    public interface TwCallBackListener {
        void onInitResult(boolean b);

        void onLoginResult(TwUserInfo userInfo);

        void onLogoutResult();

        void onAccountUpgrade(TwUserInfo userInfo);

        void onSwitchAccount();

        void onPayResult(int resultCode, String msg);

        void onBindResult(String msg);
    }
}
