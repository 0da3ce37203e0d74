/*
 * Callback contract for incoming push messages and for notice that pending messages were deleted.
 */
package com.q1.sdk.abroad.firebase;

import com.google.firebase.messaging.RemoteMessage;

public interface FirebaseMessageListener {
    /**
     * 信息回调
     * @param remoteMessage
     */
    void onMessageReceived(RemoteMessage remoteMessage);

    void onDeletedMessages();
}
