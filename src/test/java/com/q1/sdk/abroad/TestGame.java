package com.q1.sdk.abroad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.q1.sdk.abroad.callback.Callback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BindingResult;
import com.q1.sdk.abroad.entity.LoginResult;
import com.q1.sdk.abroad.entity.PaymentResult;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.reportV2.ReportManager;
import com.q1.sdk.apm.base.Q1InitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import vendorserver.VendorServer;

/**
 * The game's part in the tests: one vendor server stand-in for the whole run (the JVM's proxy pointed at it),
 * a plain activity, Q1Sdk.init with a callback that keeps what it gets.
 */
public final class TestGame {

    private static VendorServer sServer;

    public final Activity activity;
    public final List<LoginResult> logins = new CopyOnWriteArrayList<>();
    public final List<BindingResult> bindings = new CopyOnWriteArrayList<>();

    private TestGame(Activity activity) {
        this.activity = activity;
    }

    public static synchronized VendorServer server() throws IOException {
        if (sServer == null) {
            sServer = VendorServer.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.port()));
        return sServer;
    }

    public static TestGame start() throws IOException {
        return start(new Intent(), new SdkConfig.Builder().build());
    }

    /** Starts the game's process (APM's start-up provider), its activity with the launch intent, and the SDK. */
    public static TestGame start(Intent launch, SdkConfig config) throws IOException {
        server();
        Robolectric.setupContentProvider(Q1InitProvider.class);
        final TestGame game = new TestGame(Robolectric.buildActivity(Activity.class, launch).setup().get());
        Q1Sdk.sharedInstance().init(game.activity, config, new Callback() {
            @Override
            public void onLoginCallback(LoginResult result) {
                game.logins.add(result);
            }

            @Override
            public void onPaymentCallback(PaymentResult result) {
            }

            @Override
            public void onBindingCallback(BindingResult result) {
                game.bindings.add(result);
            }
        });
        return game;
    }

    /** Runs the main looper until the condition holds (5 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SDK's own Thinking project. */
    public static ThinkingAnalyticsSDK thinkingSdk() {
        return ThinkingAnalyticsSDK.sharedInstance(RuntimeEnvironment.getApplication(),
                ReportManager.THINKING_SDK_APP_ID, ReportManager.THINKING_SDK_SERVER_URL);
    }

    /** The game's Thinking project (meta-data Q1_THINKING_APPID). */
    public static ThinkingAnalyticsSDK thinkingGame() {
        return ThinkingAnalyticsSDK.sharedInstance(RuntimeEnvironment.getApplication(), "game-thinking-app", "");
    }

    /** The last event the instance tracked under that name, or null. */
    public static ThinkingAnalyticsSDK.TrackedEvent lastEvent(ThinkingAnalyticsSDK thinking, String name) {
        List<ThinkingAnalyticsSDK.TrackedEvent> events = thinking.getTrackedEvents();
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).eventName.equals(name)) {
                return events.get(i);
            }
        }
        return null;
    }

    /** The last request received at the path end whose "action" param is action, or null. */
    public static VendorServer.Request lastRequest(String pathEnd, String action) throws IOException {
        List<VendorServer.Request> requests = server().received(pathEnd);
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (action.equals(requests.get(i).param("action"))) {
                return requests.get(i);
            }
        }
        return null;
    }
}
