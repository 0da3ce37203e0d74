/*
 * Wraps Firebase Cloud Messaging for the SDK through one lazily created shared instance. Token
 * requests run asynchronously, cache a fresh token through Q1SpUtils and fall back to the cached
 * value on failure. It also holds the app's message listener and turns the MessageId and PushId
 * extras of an opening intent into an open_push report.
 */
package com.q1.sdk.abroad.firebase;

import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.q1.common.reporter.ReportApi;
import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.Q1SpUtils;

public class FirebasePushManager {

    /**
     * Created on the first getInstance call; the lock with a second null check keeps two threads
     * from each building one.
     */
    private static FirebasePushManager firebasePushManager;

    public static FirebasePushManager getInstance() {
        if (firebasePushManager == null) {
            synchronized (FirebasePushManager.class) {
                if (firebasePushManager == null) {
                    firebasePushManager = new FirebasePushManager();
                }
            }
        }
        return firebasePushManager;
    }

    /**
     * 获取Firebase token
     *
     * @param firebaseTokenListener
     */
    public void getFirebaseToken(final FirebaseTokenListener firebaseTokenListener) {

        // If the FirebaseMessaging class cannot be loaded, the method returns without ever calling
        // the listener, so callers must not wait on it then.
        try {
            Class.forName("com.google.firebase.messaging.FirebaseMessaging");
        } catch (Exception e) {
            return;
        }

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed task reaches both this listener and the failure listener below;
                // returning here leaves the reply to the failure path.
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
                Q1SpUtils.saveFirebaseToken(token);
                firebaseTokenListener.onComplete(token);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                LogUtils.d("getFirebaseToken fail,return Q1SpUtils.getFirebaseToken()");
                // Reports the token saved by the most recent earlier success instead of the
                // failure itself.
                firebaseTokenListener.onComplete(Q1SpUtils.getFirebaseToken());
            }
        });
    }

    private FirebaseMessageListener firebaseMessageListener;


    public FirebaseMessageListener getFirebaseMessageListener() {
        // Lazily builds a placeholder that only logs an error, so callers always get a non-null
        // listener; after setting null, the next call builds a fresh placeholder.
        if (firebaseMessageListener == null) {
            firebaseMessageListener = new FirebaseMessageListener() {
                @Override
                public void onMessageReceived(RemoteMessage message) {
                    LogUtils.e("未调用setFirebaseMessageListener");
                }

                @Override
                public void onDeletedMessages() {
                    LogUtils.e("未调用setFirebaseMessageListener");
                }
            };
        }
        return firebaseMessageListener;
    }

    /**
     * setFirebaseMessageListener
     *
     * @param firebaseMessageListener
     */
    public void setFirebaseMessageListener(FirebaseMessageListener firebaseMessageListener) {
        this.firebaseMessageListener = firebaseMessageListener;
    }


    /**
     * getFirebasePushData
     * @param intent
     */
    public void getFirebasePushData(Intent intent){
        // Both extras must be present; an intent carrying only one of them produces no report.
        if (intent== null|| !intent.hasExtra("MessageId") || !intent.hasExtra("PushId")) {
            return;
        }
        String messageId = intent.getStringExtra("MessageId");        //消息id
        String pushId = intent.getStringExtra("PushId");              //推送id
        LogUtils.d("FirebasePushManager:getFirebasePushData,  MessageId = " + messageId + "; PushId = " + pushId);
        ReportApi.action("open_push").params("MessageId",messageId).params("PushId",pushId).target(ReportTarget.THINKING_GAME).track();
    }


}
