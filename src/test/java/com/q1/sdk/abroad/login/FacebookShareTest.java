/*
 * ShareManager's shareUrl and shareImage each start a share screen for a result. finishShare
 * returns that screen's content and feeds the chosen result code back through
 * Q1Sdk.onActivityResult. The callback's outcome is appended to results, so the final assertion
 * checks all four outcomes in call order.
 */
package com.q1.sdk.abroad.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.share.widget.ShareDialog;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.callback.ShareCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.manager.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Sharing a link and a picture on Facebook: the share screen's result reaches the ShareCallback. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    /**
     * One list per test instance, filled by every callback this test creates.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void shareUrlAndImage() throws Exception {
        TestGame game = LoginTests.start();
        ShareManager share = (ShareManager) Q1Sdk.sharedInstance().getManager("shareManager");

        share.shareUrl("https://example.com/event", callback());
        // The share screen's content is "link:" followed by the URL.
        assertEquals("link:https://example.com/event", finishShare(game, Activity.RESULT_OK));

        share.shareImage(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888), callback());
        // A picture is described as "photos:" then width x height and ";", which gives 64x32 here.
        assertEquals("photos:64x32;", finishShare(game, Activity.RESULT_OK));

        share.shareUrl("https://example.com/event", callback());
        finishShare(game, Activity.RESULT_CANCELED);

        // The next share fails with this message even though its result is RESULT_OK.
        ShareDialog.setNextError("no network");
        share.shareImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), callback());
        finishShare(game, Activity.RESULT_OK);

        assertEquals("[success, success, cancel, failed: no network]", results.toString());
    }

    /** The share screen was started for request code 200; its result goes back through the host. */
    private static String finishShare(TestGame game, int resultCode) {
        // getNextStartedActivityForResult takes the started intent off the queue, so each
        // finishShare consumes one share.
        ShadowActivity.IntentForResult started = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        // No data intent is needed: the result code alone decides the outcome, apart from an armed
        // error.
        Q1Sdk.sharedInstance().onActivityResult(200, resultCode, null);
        return started.intent.getStringExtra("content");
    }

    private ShareCallback callback() {
        return new ShareCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onFailed(String msg) {
                results.add("failed: " + msg);
            }
        };
    }
}
