/*
 * Receives the Firebase token once a token request finishes.
 */
package com.q1.sdk.abroad.firebase;

public interface FirebaseTokenListener {
    void onComplete(String firebaseToken);
}
