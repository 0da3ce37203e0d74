package com.q1.sdk.abroad.pay;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.manager.PaymentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import vendorserver.PayRoutes;

/** Pay type 1 through paymentManager: the server order, then Google Play with GooglePayManagerImpl. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayLegacyTest {

    private TestGame game;
    private final PayGame.Recorder callback = new PayGame.Recorder();

    @Before
    public void setUp() throws Exception {
        game = PayGame.start(1, 0);
        BillingClient.addProduct("gem100", BillingClient.ProductType.INAPP, "Gem", "100 gems", 990_000L, "USD");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static PaymentManager paymentManager() {
        return (PaymentManager) Q1Sdk.sharedInstance().getManager("paymentManager");
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        paymentManager().pay(params, callback);

        await("the pay result", () -> callback.last() != null && !game.payments.isEmpty());
        assertEquals("cancel", callback.last());
        assertEquals("1 1", PayGame.last(game));
        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        assertEquals(19, order.orderId.length());
        assertEquals("gem100", order.productId());
        assertNull(order.confirmedPurchase);
    }

    @Test
    public void paidPurchaseSucceedsAndIsConfirmedAndConsumedOnTheNextQuery() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        BillingClient.setNextPurchasePaid(true);
        paymentManager().pay(params, callback);
        await("the pay result", () -> callback.last() != null && !game.payments.isEmpty());
        assertEquals("succeed", callback.last());
        assertEquals("1 0", PayGame.last(game));

        ((PayManager) Q1Sdk.sharedInstance().getManager("googlePayManager")).queryPurchase();
        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        await("the confirm", () -> order.confirmedPurchase != null);
        assertEquals("GooglePlay/PayOrderConfirmV2", order.confirmedBy);
        assertTrue(order.confirmedPurchase.contains("\"productId\":\"gem100\""));

        // consumed: the next purchase of the product is not "already owned"
        paymentManager().pay(PayGame.params("1*Gem*gem100", 1), callback);
        await("the second result", () -> callback.results.size() == 2);
        assertEquals("cancel", callback.last());
    }

    @Test
    public void invalidParamsAreRefusedBeforeAnyRequest() throws Exception {
        int orders = TestGame.server().received("MOrderAdd").size();
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        params.orderNo = "";
        paymentManager().pay(params, callback);

        assertEquals("failed 2001 pay params not valid.", callback.last());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(orders, TestGame.server().received("MOrderAdd").size());
        assertTrue(game.payments.isEmpty());
    }

    @Test
    public void orderRefusedByTheServerFailsWithItsCode() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        paymentManager().pay(params, callback);
        await("the first result", () -> callback.last() != null);

        PayParams again = PayGame.params("1*Gem*gem100", 1);
        again.orderNo = params.orderNo;
        paymentManager().pay(again, callback);
        await("the refusal", () -> callback.results.size() == 2 && game.payments.size() == 2);
        assertEquals("failed 4 " + Q1Sdk.sharedInstance().getContext().getString(com.q1.sdk.abroad.R.string.order_response_4),
                callback.last());
        assertEquals("1 2001", PayGame.last(game));
    }
}
