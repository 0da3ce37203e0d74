/* Stand-in for the simplesdk channel SDK (com.simplesdk): receives the Google Play billing response code of a payment (0 paid, 1 cancelled). */
package com.simplesdk.base.userpayment;

public interface GoogleListenerCallback {
    void callbackCode(int responseCode);
}
