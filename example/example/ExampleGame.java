/*
 * Runs the SDK end to end inside Robolectric and prints one line per checked step. VendorServer
 * records every request the SDK sends, and each check reads those records, the SDK's repositories
 * or the shadowed activity. Every check goes through print, which keeps idling the main looper
 * until the check's value is non-null or five seconds pass. Callbacks that the SDK posts to the
 * main thread therefore run during those waits. The server is stopped in a finally block, so a
 * failing step still releases it.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.q1.common.reporter.ReportApi;
import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.Callback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BindingResult;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.manager.GoogleIdManager;
import com.q1.sdk.abroad.reportV2.ReportManager;
import com.q1.sdk.abroad.repository.ConfigRepository;
import com.q1.sdk.abroad.service.ServiceFactory;
import com.q1.sdk.abroad.util.TextManager;
import com.q1.sdk.apm.base.Q1InitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Supplier;

import vendorserver.VendorServer;

/**
 * A game using the SDK: its process starts (APM's start-up provider), its activity starts the SDK against the vendor server stand-in, then reports, opens a
 * notice page and goes to the background, printing what each step gave.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void play() throws Exception {
        // The server is started before init, so the SDK's first start and config requests already
        // have something to reach.
        VendorServer server = VendorServer.start();
        try {
            // The provider is set up before the activity is built, which matches the order of a
            // real process start.
            Robolectric.setupContentProvider(Q1InitProvider.class);
            // setup() drives the activity through create, start and resume, so lifecycle callbacks
            // registered during process start see it.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Q1Sdk sdk = Q1Sdk.sharedInstance();
            // The callback only prints, so a login, payment or binding result that never arrives
            // leaves no trace and does not fail the run.
            sdk.init(activity, new SdkConfig.Builder().environment(0).build(), new Callback() {
                @Override
                public void onLoginCallback(LoginResult result) {
                    System.out.println("[game] login " + result.getResult() + " " + result.getUserInfo());
                }

                @Override
                public void onPaymentCallback(PaymentResult result) {
                    System.out.println("[game] payment " + result.getResult());
                }

                @Override
                public void onBindingCallback(BindingResult result) {
                    System.out.println("[game] binding " + result.getResult());
                }
            });
            print("start: device", sdk::getUuid);
            // Returning null while the list is empty makes print keep waiting until the start log
            // arrives.
            print("start: BC start log", () -> server.received("AppLog/AddAppStartLog").isEmpty() ? null
                    : server.received("AppLog/AddAppStartLog").get(0).param("action"));
            print("start: setting webPage", () -> ServiceFactory.obtain(ConfigRepository.class).getExtKeys("webPage"));
            // The supplier yields null until the server-provided text has replaced the built-in
            // one, so this waits for the text download.
            print("start: server text", () -> TextManager.getTextByResId(R.string.login_response_0).equals("Welcome back!")
                    ? "Welcome back!" : null);
            // The quotes make the value non-null even when the id is null, so print returns on its
            // first try and shows the raw value.
            print("start: advertising id (none on this device)",
                    () -> "'" + ((GoogleIdManager) sdk.getManager("googleIdManager")).getGoogleId() + "'");

            // A single track is sent to two targets, and the BC_USER part is expected to arrive as
            // an AddAppLoginLog request that carries the step param.
            ReportApi.action("tutorial_done").params("step", 3)
                    .target(ReportTarget.BC_USER).target(ReportTarget.THINKING_SDK).track();
            ReportManager.getInstance().thinkingAttributesBuilder().setUserSet("vip", 2)
                    .addThinking(ReportTarget.THINKING_GAME).userSet();
            print("report: BC user log", () -> server.received("AppLog/AddAppLoginLog").isEmpty() ? null
                    : server.received("AppLog/AddAppLoginLog").get(0).param("action")
                    + " step=" + server.received("AppLog/AddAppLoginLog").get(0).param("step"));

            sdk.openUrl("https://news.vendor.example/notice");
            // The shadow records the Intent that openUrl started, and this reads the next one that
            // has not been taken yet.
            Intent page = shadowOf(activity).getNextStartedActivity();
            print("open URL", () -> page.getComponent().getShortClassName() + " " + page.getStringExtra("url"));

            sdk.onResume();
            sdk.onPause();
            // Resume followed by pause should produce an onlineTime record, and its ExtInfo field
            // is the JSON that the BC strategy builds from ext maps.
            print("lifecycle: online time", () -> server.received("AppLog/AddAppLoginLog").stream()
                    .filter(r -> "onlineTime".equals(r.param("action"))).map(r -> r.param("ExtInfo"))
                    .findFirst().orElse(null));
        } finally {
            // Stopping in finally frees the server even when an earlier step throws.
            server.stop();
        }
    }

    /** Waits (running the main looper, 5 s at most) for the step's result and prints it. */
    private static void print(String step, Supplier<String> result) throws InterruptedException {
        // The deadline is measured once, so the whole wait is capped at 5000 ms whatever the
        // supplier costs.
        long end = System.currentTimeMillis() + 5000;
        String value = null;
        while (value == null && System.currentTimeMillis() < end) {
            // Idling runs everything posted to the main looper, such as RequestCall's callbacks,
            // before the value is read again.
            shadowOf(Looper.getMainLooper()).idle();
            value = result.get();
            if (value == null) {
                // The short sleep gives background threads, like the report dispatcher and OkHttp,
                // time to finish. A value that appears after about 300 ms is seen after roughly
                // fifteen rounds.
                Thread.sleep(20);
            }
        }
        // After the deadline, value is still null and "null" is printed.
        System.out.println("[example] " + step + ": " + value);
    }
}
