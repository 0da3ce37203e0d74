/*
 * Pays with pay type 7 through paymentManager and checks the view intent that opens. The test
 * waits for the activity started for result, reads its URI query, and matches reference against
 * the server order made for the game's order number. A second payment uses an order item with no
 * star-separated fields, and both the callback and the game must report that as a 2001 failure.
 */
package com.q1.sdk.abroad.pay;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.manager.PaymentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import vendorserver.PayRoutes;

/** Pay type 7 through paymentManager: the server order, its Catappult pay URL, the pay page opened. */
@RunWith(RobolectricTestRunner.class)
public class CatappultPayTest {

    @Test
    public void payOpensThePayPageOfTheOrder() throws Exception {
        TestGame game = PayGame.start(7, 0);
        PayParams params = PayGame.params("1*Gem*gem100", 1);
        ((PaymentManager) Q1Sdk.sharedInstance().getManager("paymentManager")).pay(params, new PayGame.Recorder());

        ShadowActivity activity = shadowOf(game.activity);
        // peek leaves the intent queued, so the get on the next line still finds it.
        await("the pay page", () -> activity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = activity.getNextStartedActivityForResult();
        // The page opens for result with request code 10003, as a view intent on the generated
        // URL.
        assertEquals(10003, page.requestCode);
        assertEquals(Intent.ACTION_VIEW, page.intent.getAction());
        Uri url = page.intent.getData();
        PayRoutes.Order order = PayGame.server().orderOfGameOrder(params.orderNo);
        // The URL carries the server order id as reference, the last star field of the order item
        // as product, 0.99 as value and the package name as domain.
        assertEquals(order.orderId, url.getQueryParameter("reference"));
        assertEquals("gem100", url.getQueryParameter("product"));
        assertEquals("0.99", url.getQueryParameter("value"));
        assertEquals(game.activity.getPackageName(), url.getQueryParameter("domain"));
        // Shows the SDK asked the Catappult/GenerateUrl route before opening the page.
        assertTrue(TestGame.server().received("Catappult/GenerateUrl").size() > 0);

        // an order item with no goods name: the pay manager throws, and the game is told
        PayGame.Recorder callback = new PayGame.Recorder();
        ((PaymentManager) Q1Sdk.sharedInstance().getManager("paymentManager")).pay(PayGame.params("gem100", 1), callback);
        // The failure reaches the callback asynchronously even though pay throws, so it is
        // awaited.
        await("the pay result", () -> callback.last() != null);
        assertEquals("failed 2001 pay.orderItem: gem100 fomat is not valid", callback.last());
        assertEquals("1 2001", PayGame.last(game));
    }
}
