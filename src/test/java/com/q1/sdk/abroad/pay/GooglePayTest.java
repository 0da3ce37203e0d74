/*
 * Drives pay type 1 through ApplyOrder.order, which builds the server order and hands off to the
 * "googlePay" manager, with no SDK callback: results are read from game.payments through
 * PayGame.last as "payType code". Paid in-app purchases are confirmed with the server after the
 * result, and that confirm lets the same product be bought again. Paid subscriptions are
 * acknowledged with the store instead. Purchases whose confirm the server refuses are confirmed
 * again on onResume. The last test queries products through GooglePay and reads its cache.
 */
package com.q1.sdk.abroad.pay;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.pay.common.ApplyOrder;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.PaymentUtils;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;
import com.q1.sdk.abroad.pay.google.BillingClientUtils;
import com.q1.sdk.abroad.pay.google.GooglePay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import vendorserver.PayRoutes;

/** Pay type 1 through ApplyOrder: the server order, GooglePay (BillingClientV4), the confirm or acknowledgement. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    private TestGame game;

    @Before
    public void setUp() throws Exception {
        game = PayGame.start(1, 0);
        BillingClient.addProduct("gem100", BillingClient.ProductType.INAPP, "Gem", "100 gems", 990_000L, "USD");
        // A subscription product alongside the in-app gem100; the tests select it with product
        // type 2.
        BillingClient.addProduct("vip", BillingClient.ProductType.SUBS, "VIP", "VIP month", 4_990_000L, "USD");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the PaymentInfo from the params, forces pay type 1, and starts the order; info is
     * returned because fields such as the product type are filled in as the flow runs.
     */
    static PaymentInfo order(PayParams params) {
        PaymentInfo info = PaymentUtils.createPaymentInfo(params);
        info.setPayType(1);
        ApplyOrder.order(info);
        return info;
    }

    private static GooglePay googlePay() {
        return (GooglePay) Q1Sdk.sharedInstance().getManager("googlePay");
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        order(params);
        // This route has no callback, so the game's recorded payment is the only sign that the
        // flow ended.
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("1 1", PayGame.last(game));
        assertNull(PayGame.server().orderOfGameOrder(params.orderNo).confirmedPurchase);
    }

    @Test
    public void paidPurchaseEndsAndIsConfirmed() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        BillingClient.setNextPurchasePaid(true);
        PaymentInfo info = order(params);
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("1 0", PayGame.last(game));
        // The flow filled the product type into the PaymentInfo it was given.
        assertEquals("inapp", info.getProductType());

        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        // The confirm follows the pay result asynchronously, so it is awaited separately.
        await("the confirm", () -> order.confirmedPurchase != null);
        assertEquals("GooglePlay/PayOrderConfirmV2", order.confirmedBy);

        // the server consumed the in-app purchase it accepted: it can be bought again
        BillingClient.setNextPurchasePaid(true);
        // A second paid purchase of the same in-app product succeeds only because the confirm
        // consumed the first.
        order(PayGame.params("1*Gem*gem100", 1));
        await("the second pay result", () -> game.payments.size() == 2);
        assertEquals("1 0", PayGame.last(game));
    }

    @Test
    public void paidSubscriptionIsAcknowledged() throws Exception {
        BillingClient.setNextPurchasePaid(true);
        order(PayGame.params("1*VIP*vip", 2));
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("1 0", PayGame.last(game));

        List<Purchase> owned = new ArrayList<>();
        // Each poll clears the list, queries the owned subscriptions again, and idles the main
        // looper so the query's listener runs before the check.
        await("the acknowledgement", () -> {
            owned.clear();
            googlePay().getBillingClient().queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    (result, list) -> owned.addAll(list));
            shadowOf(Looper.getMainLooper()).idle();
            return owned.size() == 1 && owned.get(0).isAcknowledged();
        });

        // buying it again: the store answers "already owned", and so does the game's result
        order(PayGame.params("1*VIP*vip", 2));
        await("the second pay result", () -> game.payments.size() == 2);
        // The subscription is still owned, so the second purchase ends with code 7.
        assertEquals("1 7", PayGame.last(game));
    }

    @Test
    public void purchaseNotConfirmedIsConfirmedOnResume() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        // The server refuses confirms, so the purchase stays unconfirmed even though the game was
        // told it succeeded.
        PayGame.server().setRefuseConfirms(true);
        BillingClient.setNextPurchasePaid(true);
        order(params);
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("1 0", PayGame.last(game));
        vendorserver.VendorServer server = TestGame.server();
        // Waits until the refused confirm request has actually reached the server before checking
        // that nothing was stored.
        await("the refused confirm", () -> server.received("GooglePlay/PayOrderConfirmV2").size() > 0);
        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        assertNull(order.confirmedPurchase);

        PayGame.server().setRefuseConfirms(false);
        // onResume retries the confirm for purchases still pending, and this time the server
        // accepts it.
        Q1Sdk.sharedInstance().onResume();
        await("the confirm", () -> order.confirmedPurchase != null);
        // The confirm on resume adds no second pay result for the game.
        assertEquals(1, game.payments.size());

        // a refresh that finds nothing left to confirm answers too
        List<Boolean> refreshed = new ArrayList<>();
        // No subscription is waiting for a confirm, yet the refresh still calls back, with true.
        BillingClientUtils.refreshPurchasesAsync(googlePay().getBillingClient(), BillingClient.ProductType.SUBS, refreshed::add);
        await("the refresh result", () -> !refreshed.isEmpty());
        assertEquals(true, refreshed.get(0));
    }

    @Test
    public void productQueries() throws Exception {
        List<ProductDetail> found = new ArrayList<>();
        // Only gem100 is registered, so the list holds one product; its amount is 990_000 micros,
        // shown as "$0.99".
        googlePay().queryProductsAsync(new String[]{"gem100", "gem500"}, BillingClient.ProductType.INAPP, found::addAll);
        await("the products", () -> !found.isEmpty());
        assertEquals("gem100", found.get(0).getProductId());
        assertEquals(990_000L, found.get(0).getAmount());
        assertEquals("$0.99", found.get(0).getLocalePrice());
        assertEquals(1, googlePay().queryCachedProducts().size());
        // A null id array returns an empty list, while the call without arguments returns
        // everything cached.
        assertTrue(googlePay().queryCachedProducts(null).isEmpty());
    }
}
