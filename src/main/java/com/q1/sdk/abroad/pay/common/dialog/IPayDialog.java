/*
 * Callbacks for the cancel and next buttons of BasePayDialog.
 */
package com.q1.sdk.abroad.pay.common.dialog;

public interface IPayDialog {
    void onCancel();

    void onNext();
}
