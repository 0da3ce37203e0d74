/*
 * Deprecated dialog whose constructor hands only the context to Dialog and ignores the error
 * details.
 */
package com.q1.sdk.abroad.ui.googlePayErrorDialog;

import android.app.Dialog;
import android.content.Context;

@Deprecated
public class AIHelperDialog extends Dialog {

    public AIHelperDialog(Context context,int errorCode,AIHelperParams params,String errorMsg) {
        super(context);
    }

}
