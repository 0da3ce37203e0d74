/*
 * Opens the SDK's dialogs under Robolectric and drives their buttons. It covers the config tip
 * dialog shown on resume when the launch intent carries the test tool extras, the update dialog
 * that sends the store listing to WebActivity, and the hint and loading dialogs. Dialog work is
 * posted to the main looper, so each step is followed by idle() before the window is read. text()
 * reads a TextView by id.
 */
package com.q1.sdk.abroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.ui.devconfig.ConfigTipDialog;
import com.q1.sdk.abroad.util.ViewManagerUtils;
import com.q1.sdk.abroad.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void theTestToolExtrasShowTheConfigTipDialogWhoseButtonRestarts() throws Exception {
        // checkId, debug open and thinkingDebug close each add one line to the dialog's status
        // text, which is checked below.
        Intent launch = new Intent().putExtra("checkId", "chk-42").putExtra("debug", "open")
                .putExtra("thinkingDebug", "close");
        TestGame.start(launch, new SdkConfig.Builder().build());
        idle();

        // The dialog appears on resume, not at start, so onResume is called explicitly and the
        // looper is drained again.
        Q1Sdk.sharedInstance().onResume();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfigTipDialog);
        String status = text(dialog, R.id.tv_hint);
        assertTrue(status, status.contains("checkid已开启：chk-42"));
        assertTrue(status, status.contains("内测工具已开启"));
        assertTrue(status, status.contains("数数debug模式已关闭"));
        // The restart button kills the app's own process. ShadowProcess records the pid instead of
        // ending the test JVM.
        dialog.findViewById(R.id.btn_restart).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theUpdateDialogOpensTheStoreListingAndCloses() throws Exception {
        TestGame game = TestGame.start();
        // An empty url with true: the listing opened is the app's own package page, and the close
        // button stays usable.
        updateApkDialog update = new updateApkDialog(game.activity, "", true);
        update.show();
        idle();

        // no store and no browser here: the listing opens in the SDK's web page
        update.findViewById(R.id.btn_update_apk).performClick();
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=com.q1.sdk.abroad", page.getStringExtra("url"));
        update.findViewById(R.id.close_update_apk).performClick();
        assertFalse(update.isShowing());

        // With false the close button is GONE, as asserted below, so this dialog offers no close.
        updateApkDialog required = new updateApkDialog(game.activity, "https://play.google.com/store/apps/details?id=x", false);
        required.show();
        idle();
        assertEquals(View.GONE, required.findViewById(R.id.close_update_apk).getVisibility());
    }

    @Test
    public void theHintAndLoadingDialogsShowAndClose() throws Exception {
        TestGame.start();
        idle();

        HintDialog hint = new HintDialog("Server maintenance at 10:00");
        hint.show();
        idle();
        assertEquals("Server maintenance at 10:00", text(hint, R.id.tv_hint));
        hint.findViewById(R.id.btn_confirm).performClick();
        assertFalse(hint.isShowing());

        ViewManagerUtils.showLoading();
        idle();
        // showLoading creates its own dialog, so the test takes the latest dialog and checks its
        // type.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertTrue(loading.isShowing());
        assertEquals("Loading…", text(loading, R.id.q1_loading));
        ViewManagerUtils.dismissLoading();
        idle();
        assertFalse(loading.isShowing());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
