/* Stand-in for the simplesdk channel SDK (com.simplesdk): tells that the purchase flow started; the result comes to the GoogleListenerCallback. */
package com.simplesdk.base.userpayment;

public class StartPaymentResult {
}
