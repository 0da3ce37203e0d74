/*
 * Runs the pay types that end in a channel SDK double and checks what the callback and the game
 * receive. The pay helper starts one game on first use and pays again on it. Each time it uses an
 * order item whose last star field is gem100 and an extParams JSON, and it waits until the game's
 * payment list grows. Each double declines by default, which gives cancel, until its setNext Paid
 * flag is set, after which the same pay succeeds. The ext JSON supplies role, server, notify URL
 * and USD amount, and the tests check which of these reach the SDK's pay parameters.
 */
package com.q1.sdk.abroad.pay;

import static com.q1.sdk.abroad.TestGame.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.game.sdk.GameSdk;
import com.awin.sdk.AwInSDK;
import com.happyhour.mobilesdk.API;
import com.happyhour.mobilesdk.net.model.HhPayParams;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.PayParams;
import com.q1.sdk.abroad.manager.PaymentManager;
import com.simplesdk.simplenativeandroidsdk.SimpleNativeAndroidSDK;
import com.tanwan.mobile.TwPlatform;
import com.tanwan.mobile.net.model.TwPayParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pay types paid by a channel SDK through paymentManager: AW (8, after the server order), SN (10), ShenHun (12)
 * (channel type 1: no server order), TW (11, channel 3) and TW v3 (13, channel 7).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {

    /**
     * amount_usd and notifyUrl show up as ext2 and ext3 in the TW pay params below, and roleName
     * and serverName as their own fields.
     */
    private static final String EXT = "{\"amount_usd\":\"0.99\",\"notifyUrl\":\"https://notify.example/pay\","
            + "\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"serverName\":\"S1\"}";
    /** No amount_usd and no roleLevel: the keys that are there are still used. */
    private static final String FEWER_KEYS = "{\"notifyUrl\":\"https://notify.example/pay\",\"roleName\":\"Hero\",\"serverName\":\"S1\"}";

    /**
     * Null until the first pay and then kept, so later pays in a test reuse one game; setting it
     * back to null makes the next pay start a game with new pay and channel types.
     */
    private TestGame game;
    /**
     * One recorder for the whole test, so last() always holds the latest pay's outcome.
     */
    private final PayGame.Recorder callback = new PayGame.Recorder();

    private void pay(int payType, int channelType) throws Exception {
        pay(payType, channelType, EXT);
    }

    private void pay(int payType, int channelType, String ext) throws Exception {
        if (game == null) {
            game = PayGame.start(payType, channelType);
        }
        // A five-field item; its last field, gem100, is what the SDKs receive as product id.
        PayParams params = PayGame.params("a*b*c*Gem*gem100", 1);
        params.extParams = ext;
        // The wait is on the game's list and not the callback, because the recorder keeps its last
        // value across pays and could already hold a matching string.
        int before = game.payments.size();
        ((PaymentManager) Q1Sdk.sharedInstance().getManager("paymentManager")).pay(params, callback);
        await("the pay result", () -> game.payments.size() > before);
    }

    @Test
    public void awPaysThroughAwin() throws Exception {
        pay(8, 0);
        assertEquals("cancel", callback.last());
        // AW reports a cancel to the game as 2001, while SN and ShenHun report theirs as 1.
        assertEquals("8 2001", PayGame.last(game));

        AwInSDK.setNextPurchasePaid(true);
        pay(8, 0);
        assertEquals("succeed", callback.last());
        assertEquals("8 0", PayGame.last(game));

        pay(8, 0, FEWER_KEYS);
        // With amount_usd and roleLevel missing, the notify URL still reaches the SDK.
        assertEquals("https://notify.example/pay", AwInSDK.getLastPayData().notify_url);
    }

    @Test
    public void snPaysThroughSimpleSdk() throws Exception {
        pay(10, 1);
        assertEquals("cancel", callback.last());
        assertEquals("10 1", PayGame.last(game));

        SimpleNativeAndroidSDK.setNextPayPaid(true);
        pay(10, 1);
        assertEquals("succeed", callback.last());
        assertEquals("10 0", PayGame.last(game));
    }

    @Test
    public void shenHunPaysThroughGameSdk() throws Exception {
        pay(12, 1);
        assertEquals("cancel", callback.last());
        assertEquals("12 1", PayGame.last(game));

        GameSdk.setNextPayPaid(true);
        pay(12, 1);
        assertEquals("succeed", callback.last());
        assertEquals("12 0", PayGame.last(game));

        // no notifyUrl: the payment can't start, and the game is told
        pay(12, 1, "{}");
        // A missing notifyUrl fails with the JSON library's own lookup message, so ShenHun needs
        // that key.
        assertEquals("failed 2001 No value for notifyUrl", callback.last());
        assertEquals("12 2001", PayGame.last(game));
    }

    /** The TW pay results come through the TW login managers' SDK listeners. */
    @Test
    public void twAndTwV3PayThroughTheirSdk() throws Exception {
        TwPlatform.reset();
        API.reset();
        pay(11, 3);
        TwPayParams tw = TwPlatform.getLastPayParams();
        assertEquals("gem100", tw.getProductId());
        assertEquals("Hero", tw.getRoleName());
        assertEquals("0.99", tw.getExt2());
        assertEquals("https://notify.example/pay", tw.getExt3());
        // A TW pay goes only to TwPlatform; the V3 double recorded no pay params.
        assertNull(API.getLastPayParams());
        assertEquals("cancel", callback.last());
        assertEquals("11 2001", PayGame.last(game));
        TwPlatform.setNextPayPaid(true);
        pay(11, 3);
        assertEquals("succeed", callback.last());
        assertEquals("11 0", PayGame.last(game));
        pay(11, 3, FEWER_KEYS);
        assertEquals("S1", TwPlatform.getLastPayParams().getServerName());
        assertEquals("https://notify.example/pay", TwPlatform.getLastPayParams().getExt3());

        // Clearing game makes the next pay start a new game on channel 7 for pay type 13.
        game = null;
        // Reset again so getLastPayParams below reflects only this pay.
        API.reset();
        pay(13, 7);
        HhPayParams hh = API.getLastPayParams();
        assertEquals("gem100", hh.getProductId());
        assertEquals("S1", hh.getServerName());
        assertEquals("https://notify.example/pay", hh.getExt3());
        assertEquals("cancel", callback.last());
        API.setNextPayPaid(true);
        pay(13, 7);
        assertEquals("succeed", callback.last());
        assertEquals("13 0", PayGame.last(game));
        pay(13, 7, FEWER_KEYS);
        assertEquals("S1", API.getLastPayParams().getServerName());
        assertEquals("https://notify.example/pay", API.getLastPayParams().getExt3());
    }
}
