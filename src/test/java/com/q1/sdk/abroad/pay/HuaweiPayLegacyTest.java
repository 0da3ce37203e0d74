/*
 * Drives pay type 4 through "paymentManager" into the Huawei cashier, which runs as an activity
 * started for result. cashierResult waits for that activity and feeds its intent back through
 * Q1Sdk.onActivityResult the way the game would. Purchases succeed only after
 * Iap.setNextPurchasePaid(true). A paid purchase is confirmed with the server and then consumed
 * right away, and the tests check that no loading dialog is left showing afterwards. If the server
 * refuses the confirm, the product stays owned and buying it again fails with code 60051.
 */
package com.q1.sdk.abroad.pay;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.huawei.hms.iap.Iap;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.manager.PaymentManager;
import com.q1.sdk.abroad.ui.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import vendorserver.PayRoutes;

/** Pay type 4 through paymentManager: the server order, then Huawei IAP with HwPayManagerImpl. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPayLegacyTest {

    private TestGame game;
    private final PayGame.Recorder callback = new PayGame.Recorder();

    @Before
    public void setUp() throws Exception {
        // Pay type 4 selects the Huawei route, and the game records it as the first number of
        // PayGame.last.
        game = PayGame.start(4, 0);
        // The price is given as the string "0.99" with its currency, rather than in micros.
        Iap.addProduct("gem100", 0, "Gem", "0.99", "USD");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pay(PayParams params) {
        ((PaymentManager) Q1Sdk.sharedInstance().getManager("paymentManager")).pay(params, callback);
    }

    /** Hands the cashier's result back the way the game's activity does. */
    private void cashierResult() {
        // Nothing runs the cashier in these tests, so the flow would stop at the started activity
        // unless its result is handed back.
        ShadowActivity activity = shadowOf(game.activity);
        await("the cashier", () -> activity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult cashier = activity.getNextStartedActivityForResult();
        // The cashier is started with request code 6666, and the result must come back under that
        // same code for the SDK to route it.
        assertEquals(6666, cashier.requestCode);
        Q1Sdk.sharedInstance().onActivityResult(cashier.requestCode, Activity.RESULT_OK, cashier.intent);
    }

    private static int loadingViews() {
        // Idling first lets pending show and dismiss calls run, so the count reflects what is
        // actually on screen.
        shadowOf(Looper.getMainLooper()).idle();
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts only loading dialogs that are still showing, because getShownDialogs also
            // returns dialogs that were shown and later dismissed.
            if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                showing++;
            }
        }
        return showing;
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        pay(params);
        cashierResult();

        await("the pay result", () -> callback.last() != null);
        assertEquals("cancel", callback.last());
        assertEquals("4 1", PayGame.last(game));
        // Exactly one payment is recorded, so the result reached the game once and not a second
        // time.
        assertEquals("one result, from this route", 1, game.payments.size());
        // The event logged for the platform order carries the roleId "r1" that PayGame.params
        // supplies.
        assertEquals("r1", TestGame.lastEvent(TestGame.thinkingSdk(), "q1_request_platform_order_suc").properties
                .getString("roleId"));
        assertNull(PayGame.server().orderOfGameOrder(params.orderNo).confirmedPurchase);
    }

    @Test
    public void paidPurchaseSucceedsAndIsConfirmedThenConsumed() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        Iap.setNextPurchasePaid(true);
        // Takes a baseline count first, so that dialogs left from startup don't count against the
        // pay flow.
        int loadingViews = loadingViews();
        pay(params);
        cashierResult();
        await("the pay result", () -> callback.last() != null);
        assertEquals("succeed", callback.last());
        assertEquals("4 0", PayGame.last(game));

        // the purchase is confirmed, then consumed, right away (not at the next pay)
        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        await("the confirm", () -> order.confirmedPurchase != null);
        assertEquals("HuaWei/PayOrderConfirm", order.confirmedBy);
        // Consumption and the end of the confirm are logged as events, which is the only way the
        // test sees them finish.
        await("the consumption", () -> TestGame.lastEvent(TestGame.thinkingSdk(), "hw_purchase_consume_suc") != null);
        await("the confirm's end", () -> TestGame.lastEvent(TestGame.thinkingSdk(), "q1_request_order_confirm_finish") != null);
        // The count matches the baseline, so every loading view opened during pay and confirm was
        // dismissed.
        assertEquals("no loading view left over the game", loadingViews, loadingViews());
        // This purchase is unpaid and ends as a cancel rather than an owned failure, so the first
        // purchase was consumed.
        pay(PayGame.params("1*Gem*gem100", 1));
        cashierResult();
        await("the second result", () -> callback.results.size() == 2);
        assertEquals("cancel", callback.last());
        assertEquals(2, game.payments.size());
    }

    /** A purchase the server has not confirmed stays owned: buying it again fails with the owned code. */
    @Test
    public void ownedProductFailsWithItsCode() throws Exception {
        // The refusal is switched off again in finally, so it does not outlive this test even when
        // an assertion fails.
        PayGame.server().setRefuseConfirms(true);
        try {
            Iap.setNextPurchasePaid(true);
            pay(PayGame.params("1*Gem*gem100", 1));
            cashierResult();
            await("the pay result", () -> callback.last() != null);
            pay(PayGame.params("1*Gem*gem100", 1));
            cashierResult();
            await("the second result", () -> callback.results.size() == 2);
            // The second purchase fails with code 60051 and the store's message, and the game
            // records the same code.
            assertEquals("failed 60051 product already owned", callback.last());
            assertEquals("4 60051", PayGame.last(game));
        } finally {
            PayGame.server().setRefuseConfirms(false);
        }
    }
}
