/*
 * Runs each platform's UserManager login inside LoginTests.login. For Google, Facebook and Huawei
 * the SDK starts an activity for a result, and the test hands its intent back through
 * Q1Sdk.onActivityResult with the same request code. For Twitter the test walks the web page and
 * the redirect activities instead. Each test then checks the result code and text, the latest
 * login platform, and the thirdlogin type and openAppId. Failures are armed with setNext... before
 * the call they affect.
 */
package com.q1.sdk.abroad.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.manager.UserManager;
import com.q1.sdk.abroad.ui.twitter.TwitterCallbackActivity;
import com.q1.sdk.abroad.ui.twitter.TwitterLoginActivity;
import com.q1.sdk.abroad.util.AccountUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vendorserver.VendorServer;

/** Google, Facebook, Twitter and Huawei: the platform's sign-in, then the server's third-party login. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {

    @Test
    public void google() throws Exception {
        final TestGame game = LoginTests.start();
        final UserManager users = users();

        LoginResult ok = LoginTests.login(game, () -> {
            users.googleLogin();
            // The started sign-in intent is returned as the result data with RESULT_OK.
            Intent signIn = startedForResult(game, 9001);
            Q1Sdk.sharedInstance().onActivityResult(9001, Activity.RESULT_OK, signIn);
        });
        assertEquals(0, ok.getResult());
        assertEquals(1, ok.getLoginType());
        // isTry is "0" for a platform login.
        assertEquals("0", ok.getUserInfo().getIsTry());
        assertEquals(1, users.getLatestLoginPlatform());
        VendorServer.Request request = LoginTests.lastThirdLogin();
        assertEquals("2", request.param("type"));
        assertEquals("123456789-example.apps.googleusercontent.com", request.param("openAppId"));

        LoginResult cancelled = LoginTests.login(game, () -> {
            users.googleLogin();
            startedForResult(game, 9001);
            Q1Sdk.sharedInstance().onActivityResult(9001, Activity.RESULT_CANCELED, null);
        });
        // A cancelled screen with null data gives code 12501 and the login_response_cancel text.
        assertEquals(12501, cancelled.getResult());
        assertEquals(1, cancelled.getLoginType());
        assertEquals(game.activity.getString(R.string.login_response_cancel), cancelled.getMessage());

        // The armed code 7 becomes the result code, with the google_response_network_error text.
        GoogleSignIn.setNextFailure(7);
        LoginResult failed = LoginTests.login(game, () -> {
            users.googleLogin();
            Q1Sdk.sharedInstance().onActivityResult(9001, Activity.RESULT_OK, startedForResult(game, 9001));
        });
        assertEquals(7, failed.getResult());
        assertEquals(game.activity.getString(R.string.google_response_network_error), failed.getMessage());
    }

    @Test
    public void facebook() throws Exception {
        // The current token is cleared before the run and again before the cancel, so no token
        // from an earlier sign-in is present.
        AccessToken.setCurrentAccessToken(null);
        final TestGame game = LoginTests.start();
        final UserManager users = users();

        LoginResult ok = LoginTests.login(game, () -> {
            users.facebookLogin();
            Q1Sdk.sharedInstance().onActivityResult(64206, Activity.RESULT_OK, startedForResult(game, 64206));
        });
        assertEquals(0, ok.getResult());
        assertEquals(2, ok.getLoginType());
        assertEquals(2, users.getLatestLoginPlatform());
        VendorServer.Request request = LoginTests.lastThirdLogin();
        assertEquals("1", request.param("type"));
        // openId is the user id of the token the sign-in set.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), request.param("openId"));
        assertEquals(game.activity.getString(R.string.facebook_app_id), request.param("openAppId"));

        AccessToken.setCurrentAccessToken(null);
        LoginResult cancelled = LoginTests.login(game, () -> {
            users.facebookLogin();
            startedForResult(game, 64206);
            Q1Sdk.sharedInstance().onActivityResult(64206, Activity.RESULT_CANCELED, null);
        });
        // A cancel gives 1001, while an armed error gives 1002 with the fb_response_failure text.
        assertEquals(1001, cancelled.getResult());
        assertEquals(game.activity.getString(R.string.login_response_cancel), cancelled.getMessage());

        com.facebook.login.LoginManager.setNextError("network down");
        LoginResult failed = LoginTests.login(game, () -> {
            users.facebookLogin();
            Q1Sdk.sharedInstance().onActivityResult(64206, Activity.RESULT_OK, startedForResult(game, 64206));
        });
        assertEquals(1002, failed.getResult());
        assertEquals(game.activity.getString(R.string.fb_response_failure), failed.getMessage());
    }

    @Test
    public void twitterThroughItsPageAndTheRedirect() throws Exception {
        final TestGame game = LoginTests.start();
        final UserManager users = users();
        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = "com.twitter.android";
        // With the Twitter package installed, the sign-in still opens TwitterLoginActivity, as
        // redirect asserts.
        shadowOf(game.activity.getPackageManager()).installPackage(twitterApp);

        LoginResult ok = LoginTests.login(game, () -> {
            users.twitterLogin();
            // ${state} is replaced by the page URL's state, so this redirect answers this sign-in.
            redirect(game, "bctw://com.q1.sdk.abroad.callback?state=${state}&code=tw-code-1");
        });
        assertEquals(0, ok.getResult());
        assertEquals(11, ok.getLoginType());
        assertEquals(14, users.getLatestLoginPlatform());
        VendorServer.Request request = LoginTests.lastThirdLogin();
        assertEquals("20", request.param("type"));
        // The token is the redirect's query: a state shaped like a 36-character UUID, then the
        // code.
        assertTrue(request.param("token"), request.param("token").matches("state=[0-9a-f-]{36}&code=tw-code-1"));
        assertEquals("example-twitter-client", request.param("openAppId"));

        // left without a code: the redirect has no query
        LoginResult failed = LoginTests.login(game, () -> {
            users.twitterLogin();
            redirect(game, "bctw://com.q1.sdk.abroad.callback");
        });
        assertEquals(1002, failed.getResult());
        assertEquals(11, failed.getLoginType());
        assertEquals(game.activity.getString(R.string.login_response_failure), failed.getMessage());

        // a redirect that is not the answer to this sign-in (another state) is refused
        LoginResult forged = LoginTests.login(game, () -> {
            users.twitterLogin();
            redirect(game, "bctw://com.q1.sdk.abroad.callback?state=state&code=tw-code-2");
        });
        // The literal state "state" differs from the page's state, so the login fails with 1002.
        assertEquals(1002, forged.getResult());
    }

    @Test
    public void huawei() throws Exception {
        final TestGame game = LoginTests.start();
        final UserManager users = users();

        LoginResult ok = LoginTests.login(game, () -> {
            users.hwLogin();
            Q1Sdk.sharedInstance().onActivityResult(8888, Activity.RESULT_OK, startedForResult(game, 8888));
        });
        assertEquals(0, ok.getResult());
        assertEquals(5, ok.getLoginType());
        assertEquals(4, users.getLatestLoginPlatform());
        // After a Huawei login, AccountUtils holds the same user id the result carries.
        assertEquals(ok.getUserInfo().getUserId(), AccountUtils.getUserId());
        VendorServer.Request request = LoginTests.lastThirdLogin();
        assertEquals("8", request.param("type"));
        assertEquals("10086", request.param("openAppId"));

        // The armed code 6003 becomes the result code, with the hw_response_fingerprint_error
        // text.
        HuaweiIdAuthManager.setNextFailure(6003);
        LoginResult failed = LoginTests.login(game, () -> {
            users.hwLogin();
            Q1Sdk.sharedInstance().onActivityResult(8888, Activity.RESULT_OK, startedForResult(game, 8888));
        });
        assertEquals(6003, failed.getResult());
        assertEquals(game.activity.getString(R.string.hw_response_fingerprint_error), failed.getMessage());
    }

    private static UserManager users() {
        return (UserManager) Q1Sdk.sharedInstance().getManager("userManager");
    }

    /** The intent the SDK started for a result with that request code. */
    private static Intent startedForResult(TestGame game, int requestCode) {
        // Takes the next for-result start off the queue; the assertion message names the expected
        // request code if nothing was started.
        ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        assertNotNull("nothing started for " + requestCode, started);
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Twitter's page (TwitterLoginActivity) is open; the page sends the browser to the redirect, which the
     * manifest gives TwitterCallbackActivity. ${state} in the redirect stands for the state of the page's URL.
     */
    private static void redirect(TestGame game, String redirectUrl) {
        // The Twitter page is started plainly, not for a result, so it is read from the plain
        // started-activity queue.
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(TwitterLoginActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The state comes from the page URL's state query param; the URL must also carry the
        // client id and redirect URI.
        redirectUrl = redirectUrl.replace("${state}", Uri.parse(url).getQueryParameter("state"));
        assertTrue(url, url.contains("client_id=example-twitter-client")
                && url.contains("redirect_uri=bctw://com.q1.sdk.abroad.callback"));
        // setup runs the page's lifecycle, so its WebView and WebViewClient exist before the
        // redirect is fed to them.
        TwitterLoginActivity loginPage = Robolectric.buildActivity(TwitterLoginActivity.class, page).setup().get();
        WebView webView = loginPage.findViewById(R.id.iv_web);
        // Calls the client as the WebView would when the page navigates to the redirect; the page
        // answers by starting an intent whose data is the redirect.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirectUrl);
        Intent view = shadowOf(loginPage).getNextStartedActivity();
        assertEquals(Uri.parse(redirectUrl), view.getData());
        // The manifest's filters resolve that intent to a component, and the copy is pointed at it
        // explicitly so it can be built.
        Intent callback = new Intent(view).setComponent(
                game.activity.getPackageManager().resolveActivity(view, 0).getComponentInfo().getComponentName());
        assertEquals(TwitterCallbackActivity.class.getName(), callback.getComponent().getClassName());
        // Building the callback activity delivers the redirect to the SDK, which ends the login
        // and finishes the page.
        Robolectric.buildActivity(TwitterCallbackActivity.class, callback).setup();
        assertTrue(loginPage.isFinishing());
    }
}
