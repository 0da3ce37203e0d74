/*
 * Purchase strategy: buy runs a purchase on a BillingClient with a Boolean LiveData given to the
 * implementation, and product lookups come from IProductDetails.
 */
package com.q1.sdk.abroad.pay.google;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.interf.IProductDetails;

public interface BillingClientStrategy extends IProductDetails {

    void buy(BillingClient client, PaymentInfo info, MutableLiveData<Boolean> liveData);

}
