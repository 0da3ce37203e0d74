/*
 * Retry dialog answers: onRetry reruns the payment and onRefuse fails it.
 */
package com.q1.sdk.abroad.pay.common.interf;

public interface PayRetryListener {
    void onRetry();

    void onRefuse();
}
