/* Stand-in for Huawei HMF Tasks (com.huawei.hmf.tasks). */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
