/*
 * Checks that the SDK's url openers land in its own web pages. Q1Sdk.openUrl and
 * WebViewManager.openUrl start WebActivity, and H5WebViewActivity.launch starts the feedback page.
 * Each started intent is taken from the game activity's shadow and built into a live activity by
 * open(). The page is then checked for its loaded url, user agent, orientation, full-screen flag
 * and title.
 */
package com.q1.sdk.abroad.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.manager.WebViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenUrlTest {

    @Test
    public void q1SdkAndTheWebViewManagerShowTheUrlInTheSdkWebPage() throws Exception {
        TestGame game = TestGame.start();

        // no browser on this device: the custom-tab form falls back to the SDK's page too
        Q1Sdk.sharedInstance().openUrl("https://news.vendor.example/notice", true);
        WebActivity page = open(game, WebActivity.class);
        assertEquals("https://news.vendor.example/notice", shadowOf(page.mWebView).getLastLoadedUrl());
        assertTrue(page.mWebView.getSettings().getUserAgentString().endsWith("Q1SDK/2.14.0.2309-beta"));

        WebViewManager webViewManager = (WebViewManager) Q1Sdk.sharedInstance().getManager("webViewManager");
        // These flags yield a sensor-landscape, full-screen page, as the asserts below require.
        webViewManager.openUrl("https://events.vendor.example/", true, true);
        WebActivity landscape = open(game, WebActivity.class);
        assertEquals("https://events.vendor.example/", shadowOf(landscape.mWebView).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape.getRequestedOrientation());
        assertTrue((landscape.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        H5WebViewActivity.launch(game.activity, "https://support.vendor.example/feedback?type=3", WebType.FEEDBACK);
        H5WebViewActivity feedback = open(game, H5WebViewActivity.class);
        assertEquals("https://support.vendor.example/feedback?type=3", shadowOf(feedback.mWebView).getLastLoadedUrl());
        assertTrue(texts(feedback.mTitleView).contains("Feedback"));

        // the title bar's close button ends the page
        ViewGroup bar = feedback.mTitleView;
        // The close button is the bar's third child, so a change in the bar's child order breaks
        // this index.
        bar.getChildAt(2).performClick();
        assertTrue(feedback.isFinishing());
    }

    /**
     * Fails if the next started activity is not the expected page. setup() runs the lifecycle
     * through resume, so mWebView has loaded the url by the time it is read.
     */
    private static <T extends WebActivity> T open(TestGame game, Class<T> page) {
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Joins the text of direct TextView children only. Nested views are skipped, so the title must
     * be a direct child of the group.
     */
    private static String texts(ViewGroup group) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                texts.append(((TextView) child).getText());
            }
        }
        return texts.toString();
    }
}
