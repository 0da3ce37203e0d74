/*
 * Tests the dialogs around Google payments, pay type 1 on channel 0. setUp starts the game and
 * registers gem100 with the BillingClient double, and orderedPayment builds a PaymentInfo as if
 * its SDK order already exists. The error tests pass a billing response code to
 * BillingClientUtils.dispatchPurchaseState, advance the main looper past the retry button's delay,
 * then either retry or refuse. The unconnected test calls GooglePay.pay before the billing
 * connection is up and idles the looper to let the connection finish. The game's payments list,
 * read through PayGame.last, shows what each path finally reports.
 */
package com.q1.sdk.abroad.pay;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.PaymentUtils;
import com.q1.sdk.abroad.pay.google.BillingClientUtils;
import com.q1.sdk.abroad.pay.google.GooglePay;
import com.q1.sdk.abroad.ui.googlePayErrorDialog.GooglePayErrorUtil;
import com.q1.sdk.abroad.webview.H5WebViewActivity;
import com.q1.sdk.abroad.widget.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The Google pay dialogs: the guide dialogs, and the retry dialogs of a failed or unconnected Google payment. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayDialogsTest {

    private TestGame game;

    @Before
    public void setUp() throws Exception {
        game = PayGame.start(1, 0);
        BillingClient.addProduct("gem100", BillingClient.ProductType.INAPP, "Gem", "100 gems", 990_000L, "USD");
    }

    /** A Google payment whose SDK order was made (ApplyOrder's part). */
    private static PaymentInfo orderedPayment() {
        PaymentInfo info = PaymentUtils.createPaymentInfo(PayGame.params("1*Gem*gem100", 1));
        info.setPayType(1);
        // nanoTime gives each payment a new order id, so payments in one run never share one.
        info.setSdkOrderID("90000" + System.nanoTime());
        // Built last so it wraps the info after its pay type and SDK order id are set.
        info.setExtra(PaymentUtils.wrapperOrderInfo(info));
        return info;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return game.activity.getString(id);
    }

    @Test
    public void guideDialogs() throws Exception {
        // Runs the main-looper work that start left pending before any dialog is opened.
        shadowOf(Looper.getMainLooper()).idle();
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        // Mode 2 shows the given message with a plain confirm button, which only closes the
        // dialog.
        GooglePayErrorUtil.showGoogleGuideDialog(game.activity, 2, params, "Service unavailable");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Service unavailable", text(confirm, R.id.tv_hint));
        assertEquals(string(R.string.str_confirm), text(confirm, R.id.btn_confirm));
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertFalse(confirm.isShowing());

        // Mode 3 ignores the message, shows the update text, and its button opens a store intent
        // for the gms package.
        GooglePayErrorUtil.showGoogleGuideDialog(game.activity, 3, params, "Billing unavailable");
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.google_pay_service_lower), text(update, R.id.tv_hint));
        assertEquals(string(R.string.google_pay_service_update), text(update, R.id.btn_confirm));
        update.findViewById(R.id.btn_confirm).performClick();
        assertFalse(update.isShowing());
        Intent store = shadowOf(game.activity).getNextStartedActivity();
        // Accepts the package id escaped or not, because toUri may encode the query.
        assertTrue(store.toUri(0), store.toUri(0).contains("id%3Dcom.google.android.gms")
                || store.toUri(0).contains("id=com.google.android.gms"));

        // With googlePayGuide off nothing is shown, so the latest dialog is still the update
        // dialog.
        params.googlePayGuide = false;
        GooglePayErrorUtil.showGoogleGuideDialog(game.activity, 2, params, "not shown");
        assertEquals(update, ShadowDialog.getLatestDialog());
    }

    @Test
    public void paymentErrorOffersARetryThatPaysAgain() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        PaymentInfo info = orderedPayment();
        // ERROR opens the retry dialog at once, and no result reaches the game while it is
        // showing.
        BillingClientUtils.dispatchPurchaseState(info, BillingClient.BillingResponseCode.ERROR, "error");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.text_31010), text(dialog, R.id.tv_hint));
        shadowOf(Looper.getMainLooper()).idle();
        // The retry button starts disabled and shows the retry label only after about four seconds
        // of looper time.
        assertFalse(dialog.findViewById(R.id.btn_confirm).isEnabled());
        assertTrue(game.payments.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(string(R.string.pay_retry), text(dialog, R.id.btn_confirm));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        await("the retried payment's result", () -> !game.payments.isEmpty());
        // The retry runs a new payment, and the game receives that payment's result instead of the
        // original error.
        assertEquals("1 1", PayGame.last(game));
    }

    @Test
    public void paymentErrorRefusedFailsWithItsCode() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Code 12 with its message opens the same retry dialog.
        BillingClientUtils.dispatchPurchaseState(orderedPayment(), 12, "network error");
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ((TitleView) dialog.findViewById(R.id.title_view)).getChildAt(2).performClick();
        // The title view's third child closes the dialog without retrying, and the game gets the
        // original code, 12.
        assertFalse(dialog.isShowing());
        await("the result", () -> !game.payments.isEmpty());
        assertEquals("1 12", PayGame.last(game));
    }

    @Test
    public void unconnectedServiceIsConnectedFromTheDialogThenRetried() throws Exception {
        // the payment starts before the billing service is connected
        ((GooglePay) Q1Sdk.sharedInstance().getManager("googlePay")).pay(orderedPayment());
        // With no billing connection, pay opens the connect dialog instead of failing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.text_31003), text(dialog, R.id.tv_hint));
        // a tap on the help link (the first clickable span under it, as the movement method takes) opens the feedback page
        TextView service = dialog.findViewById(R.id.tv_service);
        ((Spanned) service.getText()).getSpans(0, service.length(), ClickableSpan.class)[0].onClick(service);
        // The span's click opens H5WebViewActivity and leaves the dialog open.
        assertEquals(H5WebViewActivity.class.getName(),
                shadowOf(game.activity).getNextStartedActivity().getComponent().getClassName());

        // Idling lets the billing connection finish; the same dialog then switches to the success
        // text and offers a retry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.google_pay_service_connect_success), text(dialog, R.id.tv_hint));
        assertEquals(string(R.string.pay_retry), text(dialog, R.id.tv_retry));
        // In this dialog the retry row, not btn_confirm, is the tap target, and tapping it closes
        // the dialog and pays again.
        dialog.findViewById(R.id.retry_ll).performClick();
        assertFalse(dialog.isShowing());
        await("the retried payment's result", () -> !game.payments.isEmpty());
        assertEquals("1 1", PayGame.last(game));
    }
}
