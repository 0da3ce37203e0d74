/*
 * Drives the SDK's pay type 2 through the payment manager against the test vendor server and the
 * stubbed store clients. It checks what reaches the game's PaymentCallback, which PaymentResult
 * the TestGame records, and the order state on the server. Each test starts a fresh game in setUp
 * with the stores reset. It then sets up the store stubs (a paid next purchase, a lost service or
 * a dismissed sign-in) before calling pay, and waits for the asynchronous outcome with await.
 */
package com.q1.sdk.abroad.pay;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.gaa.sdk.auth.GaaSignInClient;
import com.gaa.sdk.iap.PurchaseClient;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.manager.PaymentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import vendorserver.PayRoutes;

/** Pay type 2 through paymentManager: the server order, ONE store, the confirm and the consumption. */
@RunWith(RobolectricTestRunner.class)
public class OneStorePayTest {

    private TestGame game;
    private final PayGame.Recorder callback = new PayGame.Recorder();

    @Before
    public void setUp() throws Exception {
        // Pay type 2 with channel type 0. PayGame.start resets all three store stubs first, so a
        // flag such as a paid next purchase cannot carry over from an earlier test.
        game = PayGame.start(2, 0);
        // Runs the main looper's queued tasks so the SDK's start-up work is finished before a test
        // pays.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the manager by its registered name on every call and casts it. Any other type under
     * that name fails here with a ClassCastException.
     */
    private static void pay(PayParams params, PayGame.Recorder callback) {
        ((PaymentManager) Q1Sdk.sharedInstance().getManager("paymentManager")).pay(params, callback);
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        pay(params, callback);

        // Waits for both the callback and the game's payment record because they can arrive
        // separately. Asserting after only one of them could find the other still empty.
        await("the pay result", () -> callback.last() != null && !game.payments.isEmpty());
        assertEquals("cancel", callback.last());
        // PayGame.last joins the pay type and the result code. Here "2 1" is type 2 with result 1,
        // the pair this flow records for a cancelled purchase; "2 0" in the next test is the pair
        // for success.
        assertEquals("2 1", PayGame.last(game));
        assertNull(PayGame.server().orderOfGameOrder(params.orderNo).confirmedPurchase);
    }

    @Test
    public void paidPurchaseIsConfirmedThenConsumed() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        // Makes the stub's next purchase a paid one. Without it the store returns an unpaid
        // purchase, as in the test above.
        PurchaseClient.setNextPurchasePaid(true);
        pay(params, callback);

        await("the pay result", () -> callback.last() != null && !game.payments.isEmpty());
        assertEquals("succeed", callback.last());
        assertEquals("2 0", PayGame.last(game));
        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        // The confirm reaches the server after the game's callback, so it is polled. confirmedBy
        // names the server route that confirmed the order.
        await("the confirm", () -> order.confirmedPurchase != null);
        assertEquals("OneStore/PayOrderConfirm", order.confirmedBy);

        // consumed after the confirm: the product can be bought again
        await("the consumption", () -> TestGame.lastEvent(TestGame.thinkingSdk(), "os_purchase_consume_suc") != null);
        // A new order for the same product, sent only after the consumption event has been seen.
        // results keeps every outcome, so a size of 2 means this second pay has finished.
        pay(PayGame.params("1*Gem*gem100", 1), callback);
        await("the second result", () -> callback.results.size() == 2);
        assertEquals("cancel", callback.last());
    }

    /** A lost store service is connected again; a sign-in prompt the user dismisses is not shown again. */
    @Test
    public void lostServiceReconnectsAndADismissedSignInIsNotPromptedAgain() throws Exception {
        // Drops the store connection. Idling the looper lets the SDK reconnect before pay, so the
        // pay ends in a normal cancel and not a service failure.
        PurchaseClient.disconnectService();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        pay(PayGame.params("1*Gem*gem100", 1), callback);
        await("the pay result", () -> callback.last() != null);
        assertEquals("cancel", callback.last());

        GaaSignInClient.signOut();
        GaaSignInClient.setNextSignInDismissed(true);
        PurchaseClient.disconnectService();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The dismissed prompt counts as exactly one sign-in flow, checked before paying. The
        // "failed 100" result that follows shows the next pay fails instead of prompting again.
        assertEquals(1, GaaSignInClient.signInFlows());
        pay(PayGame.params("1*Gem*gem100", 1), callback);
        await("the second result", () -> callback.results.size() == 2);
        assertTrue(callback.last().startsWith("failed 100 "));
    }
}
