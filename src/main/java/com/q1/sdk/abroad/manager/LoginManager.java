/*
 * Also a Resultable, so a sign-in that opens another activity gets its answer through
 * onActivityResult before it calls back.
 */
package com.q1.sdk.abroad.manager;

import com.q1.sdk.abroad.callback.LoginCallback;

/**
 * One platform's sign-in: signIn answers its LoginCallback with the platform token, signOut forgets it.
 */
public interface LoginManager extends Resultable {
    void signIn(LoginCallback callback);

    void signOut();
}
