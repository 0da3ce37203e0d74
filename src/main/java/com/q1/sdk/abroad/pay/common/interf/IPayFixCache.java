/*
 * Store of PaymentInfo records by string key, with listing of all records or only those in the
 * given states.
 */
package com.q1.sdk.abroad.pay.common.interf;

import com.q1.sdk.abroad.pay.common.PaymentInfo;

import java.util.List;

public interface IPayFixCache {
    void insert(String key, PaymentInfo info);

    void update(String key, PaymentInfo info);

    void delete(String key);

    PaymentInfo query(String key);

    List<PaymentInfo> queryAll();

    List<PaymentInfo> queryAll(PaymentInfo.State... state);
}
