/* Stand-in for Huawei IAP (com.huawei.hms.iap.entity). */
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
}
