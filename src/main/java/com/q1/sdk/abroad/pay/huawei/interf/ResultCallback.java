/*
 * Async callback: onResult gets the value, and onError gets the failure.
 */
package com.q1.sdk.abroad.pay.huawei.interf;

public interface ResultCallback<T> {
	void onResult(T result);
	void onError(Exception e);
}
