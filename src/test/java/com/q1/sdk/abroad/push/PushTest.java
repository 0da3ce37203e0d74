/*
 * Checks the SDK's Firebase push path under Robolectric. The token is fetched and stored in
 * Q1SpUtils, and when the next fetch fails it is served from that store. An incoming messaging
 * intent goes through the manifest-declared FirebasePushService to the game's
 * FirebaseMessageListener. A launch intent carrying MessageId and PushId is reported as an
 * open_push event to the game's Thinking project. Each test starts its own TestGame, and the
 * listener must be set before the service runs.
 */
package com.q1.sdk.abroad.push;

import static com.q1.sdk.abroad.TestGame.await;
import static com.q1.sdk.abroad.TestGame.lastEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.entity.SdkConfig;
import com.q1.sdk.abroad.firebase.FirebaseMessageListener;
import com.q1.sdk.abroad.firebase.FirebasePushManager;
import com.q1.sdk.abroad.firebase.FirebasePushService;
import com.q1.sdk.abroad.util.Q1SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void tokenIsSavedAndServedFromCacheWhenFcmFails() throws Exception {
        TestGame.start();
        List<String> tokens = new ArrayList<>();
        // The callback runs synchronously here, since the size is asserted right after the call
        // with no wait.
        FirebasePushManager.getInstance().getFirebaseToken(tokens::add);
        assertEquals(1, tokens.size());
        // Passes the token as the assertion message, so a failure shows the actual value.
        assertTrue(tokens.get(0), tokens.get(0).startsWith("fcm:"));
        assertEquals(tokens.get(0), Q1SpUtils.getFirebaseToken());

        // Only the next token request fails. The manager must then answer with the saved token and
        // not the error, so the second entry equals the first.
        FirebaseMessaging.setNextTokenError(new IOException("SERVICE_NOT_AVAILABLE"));
        FirebasePushManager.getInstance().getFirebaseToken(tokens::add);
        assertEquals(2, tokens.size());
        assertEquals(tokens.get(0), tokens.get(1));
    }

    @Test
    public void aMessageReachesTheListenerAndAnOpenedPushIsReported() throws Exception {
        // These extras become the activity's intent, which getFirebasePushData reads back at the
        // end of the test.
        Intent launch = new Intent().putExtra("MessageId", "m-1").putExtra("PushId", "p-1");
        TestGame game = TestGame.start(launch, new SdkConfig.Builder().build());
        List<String> heard = new ArrayList<>();
        FirebasePushManager.getInstance().setFirebaseMessageListener(new FirebaseMessageListener() {
            @Override
            public void onMessageReceived(RemoteMessage remoteMessage) {
                heard.add(remoteMessage.getFrom() + " " + remoteMessage.getData());
            }

            @Override
            public void onDeletedMessages() {
                heard.add("deleted");
            }
        });

        // FCM starts the service the manifest declares for its messaging action
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(game.activity.getPackageName())
                .putExtra("from", "sender-1").putExtra("gift", "gems");
        // Resolving the intent against the manifest proves that exactly one service handles the
        // messaging action. A second declared service would fail the size check.
        List<ResolveInfo> services = game.activity.getPackageManager().queryIntentServices(message, 0);
        assertEquals(1, services.size());
        assertEquals(FirebasePushService.class.getName(), services.get(0).serviceInfo.name);
        Service service = Robolectric.buildService(FirebasePushService.class, message).create().get();
        // Calls onStartCommand directly with distinct start ids. The first intent is a data
        // message whose extras other than from arrive as data, giving "sender-1 {gift=gems}". The
        // second is a deleted_messages notice that reaches onDeletedMessages.
        service.onStartCommand(message, 0, 1);
        service.onStartCommand(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message_type", "deleted_messages"), 0, 2);
        assertEquals(2, heard.size());
        assertEquals("sender-1 {gift=gems}", heard.get(0));
        assertEquals("deleted", heard.get(1));

        // the player opens the game from the notification
        FirebasePushManager.getInstance().getFirebasePushData(game.activity.getIntent());
        // The open event is reported asynchronously, so the test polls for it before reading its
        // properties.
        await("open_push in the game's Thinking", () -> lastEvent(TestGame.thinkingGame(), "open_push") != null);
        JSONObject opened = lastEvent(TestGame.thinkingGame(), "open_push").properties;
        assertEquals("m-1", opened.getString("MessageId"));
        assertEquals("p-1", opened.getString("PushId"));
    }
}
