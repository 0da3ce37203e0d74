/* Stand-in for Huawei IAP (com.huawei.hms.iap.entity). */
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/**
 * Only the status is kept in this stub, while Huawei's class also gives a return code and an error
 * message.
 */
public class PurchaseIntentResult {

    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
