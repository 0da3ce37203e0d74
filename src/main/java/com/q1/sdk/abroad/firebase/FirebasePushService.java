/*
 * Keeps no state of its own. Each callback looks up the listener on the FirebasePushManager
 * singleton when the message arrives, so the listener must be set before messages come, and a
 * later replacement takes over for the next message.
 */
package com.q1.sdk.abroad.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * FCM 消息服务: hands each message to the listener set on FirebasePushManager.
 */
public class FirebasePushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        FirebasePushManager.getInstance().getFirebaseMessageListener().onMessageReceived(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        FirebasePushManager.getInstance().getFirebaseMessageListener().onDeletedMessages();
    }
}
