/*
 * Drives pay type 1 through the SDK's "paymentManager" entry point and the "googlePayManager"
 * query API, running against a billing client that products are registered into and a vendor
 * server whose orders the tests read back. Each test starts a fresh game in setUp, pays or
 * queries, and then polls with await until asynchronous results land in both the Recorder callback
 * and game.payments. PayGame.last(game) formats as "payType code": "1 0" is a success, "1 1" a
 * cancel, and other codes are failures. Purchases succeed only after
 * BillingClient.setNextPurchasePaid(true); otherwise the purchase comes back as a cancel.
 */
package com.q1.sdk.abroad.pay;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.callback.QueryDetailCallback;
import com.q1.sdk.abroad.callback.QueryProductInfoCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.entity.ProductInfo;
import com.q1.sdk.abroad.manager.PayManager;
import com.q1.sdk.abroad.manager.ProductCachedResult;
import com.q1.sdk.abroad.manager.PaymentManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import vendorserver.PayRoutes;

/** Pay type 1 through paymentManager: the server order, then Google Play with GooglePayManagerImpl. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayLegacyTest {

    /**
     * Reassigned by every setUp, so each test reads only the payments recorded for its own fresh
     * game.
     */
    private TestGame game;
    /**
     * Collects every pay callback as a string ("cancel", "succeed" or "failed <code> <message>");
     * results keeps them in order and last() gives the newest.
     */
    private final PayGame.Recorder callback = new PayGame.Recorder();

    @Before
    public void setUp() throws Exception {
        // The first argument is the pay type that PayGame.last reports back, and 1 selects this
        // Google route.
        game = PayGame.start(1, 0);
        // The price is given in micros, so 990_000 / 1_000_000 shows as "$0.99" in the query tests
        // below.
        BillingClient.addProduct("gem100", BillingClient.ProductType.INAPP, "Gem", "100 gems", 990_000L, "USD");
        // Runs any work that startup and product registration posted to the main looper, so each
        // test begins from a settled SDK.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static PaymentManager paymentManager() {
        return (PaymentManager) Q1Sdk.sharedInstance().getManager("paymentManager");
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        // The second argument chooses the product type: 1 is in-app here, 2 is a subscription in
        // GooglePayTest, and 3 is not a known type.
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        paymentManager().pay(params, callback);

        // Both sides are awaited because the SDK callback and the game's payment record arrive
        // separately and asynchronously.
        await("the pay result", () -> callback.last() != null && !game.payments.isEmpty());
        assertEquals("cancel", callback.last());
        assertEquals("1 1", PayGame.last(game));
        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        // The server's own order id differs from the game's orderNo and is looked up through it;
        // the test expects it to be 19 characters long.
        assertEquals(19, order.orderId.length());
        assertEquals("gem100", order.productId());
        // An unpaid purchase never reaches the server's confirm call.
        assertNull(order.confirmedPurchase);
    }

    @Test
    public void paidPurchaseSucceedsAndIsConfirmedAndConsumedAtTheNextStart() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        BillingClient.setNextPurchasePaid(true);
        paymentManager().pay(params, callback);
        await("the pay result", () -> callback.last() != null && !game.payments.isEmpty());
        assertEquals("succeed", callback.last());
        assertEquals("1 0", PayGame.last(game));
        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        // On this route the purchase is not confirmed when the pay result arrives.
        assertNull(order.confirmedPurchase);

        // the game starts again: the purchase is found with its order in the local orders, confirmed and consumed
        TestGame.start(new Intent(), Q1Sdk.sharedInstance().getConfig());
        // Restarting the game makes the SDK find the owned purchase and match it to its stored
        // order, and only then is it confirmed.
        await("the confirm", () -> order.confirmedPurchase != null);
        assertEquals("GooglePlay/PayOrderConfirmV2", order.confirmedBy);
        assertTrue(order.confirmedPurchase.contains("\"productId\":\"gem100\""));
        // No paid flag is set for this purchase, so it ends as a cancel rather than failing as
        // already owned, which shows the first purchase was consumed.
        paymentManager().pay(PayGame.params("1*Gem*gem100", 1), callback);
        await("the second result", () -> callback.results.size() == 2);
        assertEquals("cancel", callback.last());
    }

    @Test
    public void invalidParamsAreRefusedBeforeAnyRequest() throws Exception {
        // Counts the order requests so far, so that the check below sees any new one.
        int orders = TestGame.server().received("MOrderAdd").size();
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        params.orderNo = "";
        paymentManager().pay(params, callback);

        // The failure is checked before any looper idling, so the params check reports
        // synchronously.
        assertEquals("failed 2001 pay params not valid.", callback.last());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets any posted request run; the count stays the same, so no server order
        // was created.
        assertEquals(orders, TestGame.server().received("MOrderAdd").size());
        assertTrue(game.payments.isEmpty());
    }

    @Test
    public void unknownProductTypeFailsWithoutThePlayWindow() throws Exception {
        // Product type 3 fails with code 11 and the goods-not-exists message, and the game records
        // "1 11".
        paymentManager().pay(PayGame.params("1*Gem*gem100", 3), callback);
        await("the pay result", () -> callback.last() != null && !game.payments.isEmpty());
        assertEquals("failed 11 " + game.activity.getString(com.q1.sdk.abroad.R.string.google_pay_goods_not_exists),
                callback.last());
        assertEquals("1 11", PayGame.last(game));
    }

    @Test
    public void orderRefusedByTheServerFailsWithItsCode() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        paymentManager().pay(params, callback);
        await("the first result", () -> callback.last() != null);

        PayParams again = PayGame.params("1*Gem*gem100", 1);
        // Reusing the previous orderNo makes the server refuse the order: the callback gets code 4
        // with the order_response_4 text, while the game records 2001.
        again.orderNo = params.orderNo;
        paymentManager().pay(again, callback);
        await("the refusal", () -> callback.results.size() == 2 && game.payments.size() == 2);
        assertEquals("failed 4 " + Q1Sdk.sharedInstance().getContext().getString(com.q1.sdk.abroad.R.string.order_response_4),
                callback.last());
        assertEquals("1 2001", PayGame.last(game));
    }

    @Test
    public void productQueriesAnswerFromPlayAndTheCache() throws Exception {
        PayManager google = (PayManager) Q1Sdk.sharedInstance().getManager("googlePayManager");
        final List<ProductInfo> found = new ArrayList<>();
        // Only gem100 is registered, so the unknown gem500 is dropped and the list holds a single
        // product.
        google.querySkuDetailsAsync(new String[]{"gem100", "gem500"}, BillingClient.ProductType.INAPP, collect(found));
        await("the products", () -> !found.isEmpty());
        assertEquals(1, found.size());
        assertEquals("gem100", found.get(0).getProductId());
        assertEquals("$0.99", found.get(0).getPrice());
        assertEquals(990_000L, found.get(0).getPrice_amount_micros());

        ProductCachedResult cached = google.getCachedProducts(new String[]{"gem100", "gem500"});
        // With gem100 cached and gem500 not, the cache answers code 2; a null id array answers
        // code 0.
        assertEquals(2, cached.getCode());
        assertEquals("gem100", cached.getProductInfoList().get(0).getProductId());
        assertEquals(0, google.getCachedProducts(null).getCode());

        final List<String> details = new ArrayList<>();
        google.querySkuDetailsById("gem100", new QueryDetailCallback() {
            @Override
            public void success(String json) {
                details.add(json);
            }

            @Override
            public void failed(int code) {
                details.add("failed " + code);
            }
        });
        google.querySkuDetailsById("gem500", new QueryDetailCallback() {
            @Override
            public void success(String json) {
                details.add(json);
            }

            @Override
            public void failed(int code) {
                details.add("failed " + code);
            }
        });
        await("the details", () -> details.size() == 2);
        assertEquals("gem100", new JSONObject(details.get(0)).getString("productId"));
        assertEquals("USD", new JSONObject(details.get(0)).getString("price_currency_code"));
        // An id the store does not know ends in failed(-2) instead of success.
        assertEquals("failed -2", details.get(1));
    }

    @Test
    public void subscriptionQueriesGiveTheOffersPrice() throws Exception {
        PayManager google = (PayManager) Q1Sdk.sharedInstance().getManager("googlePayManager");
        // Registers a subscription at 4_990_000 micros, which shows as "$4.99".
        BillingClient.addProduct("club_monthly", BillingClient.ProductType.SUBS, "Club", "club month", 4_990_000L, "USD");
        final List<ProductInfo> found = new ArrayList<>();
        // The type is passed as the literal "subs", and the resulting ProductInfo reports that
        // same type.
        google.querySkuDetailsAsync(new String[]{"club_monthly"}, "subs", collect(found));
        await("the subscription", () -> !found.isEmpty());
        assertEquals("subs", found.get(0).getType());
        assertEquals("$4.99", found.get(0).getPrice());
        assertEquals(4_990_000L, found.get(0).getPrice_amount_micros());
        // The cache keeps the subscription's micros amount as well as the direct answer.
        assertEquals(4_990_000L, google.getCachedProducts(new String[]{"club_monthly"}).getProductInfoList().get(0)
                .getPrice_amount_micros());
    }

    /**
     * A failure adds null, so an await on !isEmpty() still ends, and the assertions on the list's
     * contents then fail.
     */
    private static QueryProductInfoCallback collect(final List<ProductInfo> found) {
        return new QueryProductInfoCallback() {
            @Override
            public void onSuccess(List<ProductInfo> list) {
                found.addAll(list);
            }

            @Override
            public void onFailed(int code, String msg) {
                found.add(null);
            }
        };
    }
}
