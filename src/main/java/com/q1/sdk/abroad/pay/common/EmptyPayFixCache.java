/*
 * Provides a do-nothing IPayFixCache singleton for pay types that keep no local record of
 * unfinished orders. Writes are ignored and every query returns null. PayCheck uses it for every
 * pay type except 4.
 */
package com.q1.sdk.abroad.pay.common;

import com.q1.sdk.abroad.pay.common.interf.IPayFixCache;

import java.util.List;

/**
 * 空掉单修复实现
 */
public class EmptyPayFixCache implements IPayFixCache {

    private static EmptyPayFixCache emptyPayFixCache;

    public static EmptyPayFixCache getInstance() {
        // Checks once without the lock and again inside it, so only calls racing on the first
        // creation contend for the lock.
        if (emptyPayFixCache == null) {
            synchronized (EmptyPayFixCache.class) {
                if (emptyPayFixCache == null) {
                    emptyPayFixCache = new EmptyPayFixCache();
                }
            }
        }
        return emptyPayFixCache;
    }

    @Override
    public void insert(String orderId, PaymentInfo info) {

    }

    @Override
    public void delete(String orderId) {

    }

    @Override
    public void update(String orderId, PaymentInfo info) {

    }

    @Override
    public PaymentInfo query(String orderId) {
        return null;
    }

    @Override
    public List<PaymentInfo> queryAll() {
        // Returns null rather than an empty list, so callers that iterate the result must check
        // for null first.
        return null;
    }

    @Override
    public List<PaymentInfo> queryAll(PaymentInfo.State... state) {
        return null;
    }
}
