/* Stand-in for the awin SDK (com.awin.sdk.callback). */
package com.awin.sdk.callback;

public interface PayListener {
    void onSuccess(String techId, String orderNum, String orderNo);

    void onFail(String techId, String orderNum, String goodsId, String error);

    void onCancel(String techId);
}
