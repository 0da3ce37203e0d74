/* Stand-in for the simplesdk channel SDK (com.simplesdk): the callback of an asynchronous user/payment call. */
package com.simplesdk.base.userpayment;

public interface SDKCallback<T> {
    void success(T result);

    void fail(State state);
}
