/*
 * Keeps the dialogs in static fields. Every method reads or writes them only inside runnables
 * passed through runOnMain, so all access happens on the main thread and needs no lock. The
 * loading view is created lazily and reused until the game's activity changes. The force-binding
 * question is kept so close can dismiss it, and its confirm button feeds back into
 * HttpHelper.binding.
 */
package com.q1.sdk.abroad.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.base.BaseDialog;
import com.q1.sdk.abroad.callback.DefaultBindingCallbackImpl;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.ui.LoadingDialog;
import com.q1.sdk.abroad.ui.VisitorLoginHintDialog;

/**
 * Shows and closes the SDK's views on the game's activity, always on the main thread: the loading view of
 * requests, the visitor's bind hint and the force-binding question.
 */
public class ViewManagerUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reused across show and dismiss calls; sLoadingActivity records which activity it was built
     * for.
     */
    private static LoadingDialog sLoadingDialog;
    private static Activity sLoadingActivity;
    /**
     * Holds only the most recent force-binding dialog; a newer one replaces the reference.
     */
    private static AlertDialog sForceBindingDialog;

    public static void showLoading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = Q1Sdk.sharedInstance().getActivity();
                // Shows no loading view for a missing or finishing activity, since a dialog needs
                // a live window.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // A dialog belongs to the activity it was created with, so a new activity gets a
                // new one.
                if (sLoadingDialog == null || sLoadingActivity != activity) {
                    sLoadingDialog = new LoadingDialog(activity);
                    sLoadingActivity = activity;
                }
                // The isShowing check keeps overlapping requests from showing it twice.
                if (!sLoadingDialog.isShowing()) {
                    sLoadingDialog.show();
                }
            }
        });
    }

    public static void dismissLoading() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The instance is kept after dismissal so the next showLoading can reuse it.
                if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                    sLoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Closes every SDK view (dialogs, the force-binding question, the loading view).
     */
    public static void close() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Closes the dialogs first, then the force-binding question, then the loading
                // view; each step checks for null, so close also works before anything was shown.
                BaseDialog.dismissAll();
                if (sForceBindingDialog != null && sForceBindingDialog.isShowing()) {
                    sForceBindingDialog.dismiss();
                }
                if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
                    sLoadingDialog.dismiss();
                }
            }
        });
    }

    public static void showVisitorLoginHint() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                new VisitorLoginHintDialog().show();
            }
        });
    }

    /**
     * The account is bound elsewhere: asks whether to bind it here anyway, and if so sends the bind again
     * with force set.
     */
    public static void showForceBindingHint(final String appId, final String token, final String userId,
            final String userType) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                sForceBindingDialog = new AlertDialog.Builder(Q1Sdk.sharedInstance().getActivity())
                        .setMessage(TextManager.getTextByResId(R.string.binding_force_hint))
                        .setPositiveButton(TextManager.getTextByResId(R.string.binding_force_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the same bind again with the force flag true. The
                                        // result goes to a DefaultBindingCallbackImpl built from
                                        // the same four values, and "ForceBindingHint" is passed
                                        // as the last argument.
                                        HttpHelper.binding(appId, token, userId, userType, true,
                                                new DefaultBindingCallbackImpl(appId, token, userId, userType),
                                                "ForceBindingHint");
                                    }
                                })
                        .setNegativeButton(TextManager.getTextByResId(R.string.binding_force_cancel), null)
                        .show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread it runs inline, so the change takes effect before the call returns;
        // from any other thread it is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
