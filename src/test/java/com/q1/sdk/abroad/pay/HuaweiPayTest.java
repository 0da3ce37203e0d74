/*
 * Drives pay type 4 through ApplyOrder.order into HuaweiPay, reading results only from
 * game.payments as "payType code". HuaweiPay checks the store environment first; if that fails, it
 * shows a sign-in prompt. Next, it looks up the product and starts the cashier for result with
 * code 6666, which cashierResult completes. Paid purchases are consumed and kept in
 * MMkvHelper.huaweiPurchaseInstance under the server order id until onResume confirms them with
 * the server. The failure codes run from 2002 to 2008, and the final test covers product queries
 * and the cache.
 */
package com.q1.sdk.abroad.pay;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.huawei.hms.iap.Iap;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.db.MMkvHelper;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.pay.common.ApplyOrder;
import com.q1.sdk.abroad.pay.common.PaymentInfo;
import com.q1.sdk.abroad.pay.common.PaymentUtils;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;
import com.q1.sdk.abroad.pay.huawei.HuaweiPay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vendorserver.PayRoutes;

/** Pay type 4 through ApplyOrder: the server order, HuaweiPay (env check, product, cashier), the fix cache, the confirm. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPayTest {

    private TestGame game;

    @Before
    public void setUp() throws Exception {
        game = PayGame.start(4, 0);
        Iap.addProduct("gem100", 0, "Gem", "0.99", "USD");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Same as the Google helper but with pay type 4, and it returns the PaymentInfo so tests can
     * read the SDK order id filled in during the flow.
     */
    private static PaymentInfo order(PayParams params) {
        PaymentInfo info = PaymentUtils.createPaymentInfo(params);
        info.setPayType(4);
        ApplyOrder.order(info);
        return info;
    }

    /** Hands the cashier's result back the way the game's activity does. */
    private void cashierResult() {
        // Waits for the cashier activity, checks that it was started under 6666, and feeds
        // RESULT_OK with its intent back through the SDK.
        ShadowActivity activity = shadowOf(game.activity);
        await("the cashier", () -> activity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult cashier = activity.getNextStartedActivityForResult();
        assertEquals(6666, cashier.requestCode);
        Q1Sdk.sharedInstance().onActivityResult(cashier.requestCode, Activity.RESULT_OK, cashier.intent);
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        order(PayGame.params("1*Gem*gem100", 1));
        cashierResult();
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("4 1", PayGame.last(game));
    }

    @Test
    public void paidPurchaseEndsThenIsConsumedAndConfirmedOnResume() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        Iap.setNextPurchasePaid(true);
        PaymentInfo info = order(params);
        cashierResult();
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("4 0", PayGame.last(game));
        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        // The SDK order id the flow stored is the server's order id, which is also the key in the
        // Huawei purchase store.
        assertEquals(order.orderId, info.getSdkOrderID());
        // This route records the success before any confirm; the confirm only happens on resume.
        assertNull(order.confirmedPurchase);

        // while the server is unavailable the consumed purchase stays in the fix cache, until a later resume
        PayGame.server().setRefuseConfirms(true);
        // The resume tries the confirm while the server refuses it.
        Q1Sdk.sharedInstance().onResume();
        vendorserver.VendorServer server = TestGame.server();
        await("the refused confirm", () -> server.received("HuaWei/PayOrderConfirm").size() > 0);
        // Lets the refusal's handling finish on the main looper before checking that the purchase
        // was kept.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(order.confirmedPurchase);
        // The consumed purchase stays stored under the server order id, so a later resume can
        // still confirm it.
        assertNotNull(MMkvHelper.huaweiPurchaseInstance().getString(order.orderId, null));

        PayGame.server().setRefuseConfirms(false);
        // The second resume succeeds: the server stores the purchase data, and the local entry is
        // removed.
        Q1Sdk.sharedInstance().onResume();
        await("the confirm", () -> order.confirmedPurchase != null);
        assertTrue(order.confirmedPurchase.contains("\"productId\":\"gem100\""));
        await("the fix cache emptied", () -> MMkvHelper.huaweiPurchaseInstance().getString(order.orderId, null) == null);
        // Neither resume adds a pay result for the game.
        assertEquals(1, game.payments.size());
    }

    @Test
    public void notSignedInAsksToSignInAndCancelFails2006() throws Exception {
        // The next environment check fails with 60050, which leads to the sign-in prompt instead
        // of the cashier.
        Iap.setNextEnvReadyError(60050);
        order(PayGame.params("1*Gem*gem100", 1));
        // Waits for the prompt itself, identified by its next button, because other dialogs such
        // as loading views may be the latest one shown.
        await("the sign-in prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_on_next) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(game.activity.getString(R.string.str_tip_content_huawei),
                ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());

        // Cancelling the prompt ends the pay with 2006 and closes the dialog.
        dialog.findViewById(R.id.btn_on_cancel).performClick();
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("4 2006", PayGame.last(game));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void notSignedInSignsInFromThePromptThenPays() throws Exception {
        Iap.setNextEnvReadyError(60050);
        order(PayGame.params("1*Gem*gem100", 1));
        await("the sign-in prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_on_next) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Next starts the sign-in activity for result under code 8888, checked below.
        dialog.findViewById(R.id.btn_on_next).performClick();

        ShadowActivity activity = shadowOf(game.activity);
        ShadowActivity.IntentForResult signIn = activity.getNextStartedActivityForResult();
        assertEquals(8888, signIn.requestCode);
        // A RESULT_OK sign-in closes the prompt and continues to the cashier; no paid flag is set,
        // so the purchase ends as "4 1".
        Q1Sdk.sharedInstance().onActivityResult(signIn.requestCode, Activity.RESULT_OK, signIn.intent);
        assertTrue(!dialog.isShowing());
        cashierResult();
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("4 1", PayGame.last(game));
    }

    @Test
    public void cashierWithoutResultFails2008() throws Exception {
        order(PayGame.params("1*Gem*gem100", 1));
        ShadowActivity activity = shadowOf(game.activity);
        await("the cashier", () -> activity.peekNextStartedActivityForResult() != null);
        // A cancelled cashier with a null intent fails with 2008.
        Q1Sdk.sharedInstance().onActivityResult(6666, Activity.RESULT_CANCELED, null);
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("4 2008", PayGame.last(game));
    }

    @Test
    public void otherChannelsHaveNoHuaweiPayment2004() throws Exception {
        // Restarting with 1 as the second argument leaves no Huawei payment, and the order fails
        // with 2004 before the cashier.
        game = PayGame.start(4, 1);
        order(PayGame.params("1*Gem*gem100", 1));
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("4 2004", PayGame.last(game));
    }

    @Test
    public void unknownProductFails2005() throws Exception {
        // gem999 was never registered, so the product lookup fails with 2005.
        order(PayGame.params("1*Gem*gem999", 1));
        await("the pay result", () -> !game.payments.isEmpty());
        assertEquals("4 2005", PayGame.last(game));
    }

    @Test
    public void invalidInputAndRefusedOrderFailBeforeTheStore() throws Exception {
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        // An empty roleId is refused with 2002, before any store call.
        params.roleId = "";
        order(params);
        await("the refusal", () -> !game.payments.isEmpty());
        assertEquals("4 2002", PayGame.last(game));

        PayParams first = PayGame.params("1*Gem*gem100", 1);
        order(first);
        cashierResult();
        await("the first result", () -> game.payments.size() == 2);
        PayParams again = PayGame.params("1*Gem*gem100", 1);
        // Reusing an orderNo the server already has makes the order fail with 2003.
        again.orderNo = first.orderNo;
        order(again);
        await("the order refusal", () -> game.payments.size() == 3);
        assertEquals("4 2003", PayGame.last(game));

        // Any other refusal is tried five times, then fails with the server's message.
        PayGame.server().setOrderRefusal("the shop is closed");
        try {
            int orders = TestGame.server().received("MOrderAdd").size();
            order(PayGame.params("1*Gem*gem100", 1));
            // Each round advances the main looper by 100 ms so that delayed retries come due, and
            // sleeps 10 ms so background requests can progress; the loop stops after 400 rounds or
            // once the fourth result arrives.
            for (int i = 0; i < 400 && game.payments.size() < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            assertEquals("4 2003", PayGame.last(game));
            // The order was sent five times in total before the flow gave up.
            assertEquals(orders + 5, TestGame.server().received("MOrderAdd").size());
            // The fourth recorded payment carries the server's refusal text in its message.
            assertTrue(game.payments.get(3).getMessage().contains("the shop is closed"));
        } finally {
            PayGame.server().setOrderRefusal(null);
        }
    }

    @Test
    public void productQueries() throws Exception {
        HuaweiPay huawei = (HuaweiPay) Q1Sdk.sharedInstance().getManager("huaweiPay");
        final List<ProductDetail> found = new ArrayList<>();
        // No await: the list is already filled when queryProductsAsync returns on this route.
        huawei.queryProductsAsync(new String[]{"gem100", "gem500"}, "inapp", found::addAll);
        assertEquals(1, found.size());
        assertEquals("gem100", found.get(0).getProductId());
        // The registered string price "0.99" becomes 0.99 × 1_000_000 = 990_000 micros.
        assertEquals(990_000L, found.get(0).getAmount());
        assertEquals("USD", found.get(0).getCurrencyCode());
        assertEquals(1, huawei.queryCachedProducts().size());
        // Asking the cache for an id that was never found returns an empty list.
        assertEquals(0, huawei.queryCachedProducts(new String[]{"gem500"}).size());
    }
}
