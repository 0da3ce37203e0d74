/*
 * Resume and pause hooks that pay implementations receive through IPay.
 */
package com.q1.sdk.abroad.pay.common.interf;

public interface ILifeCycle {
    void onResume();

    void onPause();
}
