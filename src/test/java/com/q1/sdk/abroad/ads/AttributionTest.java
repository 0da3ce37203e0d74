/*
 * Checks the attribution layer against what the Adjust, AppsFlyer, Facebook and Firebase classes
 * record. resetSdks clears that recorded state before every test, so the counts asserted start
 * from zero. The first test inits AdvertiseManager once and sends one params object of each kind.
 * It checks that each lands only in its own SDK with its fields mapped, that the AppsFlyer id is
 * passed through, and that an Adjust attribution reaches the listener and is kept. The second
 * drives a FacebookAdvertiser directly through the states before init, after init and after a null
 * config.
 */
package com.q1.sdk.abroad.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.q1.sdk.AdvertiseManager;
import com.q1.sdk.abroad.ad.entity.AdParams;
import com.q1.sdk.abroad.ad.entity.BaseParams;
import com.q1.sdk.abroad.ad.impl.FacebookAdvertiser;
import com.q1.sdk.abroad.ad.impl.FirebaseAdvertiser;
import com.q1.sdk.abroad.manager.AdjustAttributionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @Before
    public void resetSdks() {
        // These are static registries; without the reset, events recorded by another test in the
        // same JVM would add to the sizes checked below.
        Adjust.reset();
        AppsFlyerLib.reset();
        AppEventsLogger.reset();
        FirebaseAnalytics.reset();
    }

    /** The game's Application.onCreate starts the attribution SDKs, before Q1Sdk.init. */
    @Test
    public void eachParamsKindReachesItsOwnSdkAndAttributionComesBack() {
        Application app = RuntimeEnvironment.getApplication();
        // init alone must configure and start Adjust and AppsFlyer; nothing else runs before the
        // four checks that follow.
        AdvertiseManager.getInstance().init(app, true);
        assertEquals("q1adjusttoken", Adjust.getConfig().getAppToken());
        assertEquals(AdjustConfig.ENVIRONMENT_SANDBOX, Adjust.getConfig().getEnvironment());
        assertEquals("q1AppsFlyerDevKey", AppsFlyerLib.getInstance().getDevKey());
        assertTrue(AppsFlyerLib.getInstance().isStarted());

        BaseParams.AdjustParams adjust = new BaseParams.AdjustParams();
        adjust.eventToken = "abc123";
        adjust.orderId = "O-1";
        adjust.payRevenue = 4.99;
        adjust.payCurrency = "USD";
        adjust.callBackParams = Collections.singletonMap("uid", "u-1");
        // A single AdjustParams must give exactly one Adjust event, with token, order id, revenue
        // and the uid callback parameter copied across.
        AdvertiseManager.getInstance().track(adjust);
        List<AdjustEvent> adjustEvents = Adjust.getTrackedEvents();
        assertEquals(1, adjustEvents.size());
        assertEquals("abc123", adjustEvents.get(0).getEventToken());
        assertEquals("O-1", adjustEvents.get(0).getOrderId());
        assertEquals(4.99, adjustEvents.get(0).getRevenue(), 0);
        assertEquals("u-1", adjustEvents.get(0).getCallbackParameters().get("uid"));

        BaseParams.AppsflyerParams appsflyer = new BaseParams.AppsflyerParams();
        appsflyer.eventName = "af_purchase";
        // The AppsFlyer event checked below must carry "item" together with REVENUE 1.5 and
        // CURRENCY EUR in one values map.
        appsflyer.params = new HashMap<String, Object>(Collections.singletonMap("item", "gems"));
        appsflyer.payRevenue = 1.5;
        appsflyer.payCurrency = "EUR";
        BaseParams.FacebookParams facebook = new BaseParams.FacebookParams();
        facebook.eventName = "fb_tutorial";
        facebook.params = Collections.singletonMap("step", "3");
        BaseParams.FirebaseParams firebase = new BaseParams.FirebaseParams();
        firebase.eventName = "level_end";
        firebase.payRevenue = 2.0;
        firebase.payCurrency = "USD";
        // The varargs call routes each params object by its type. AppsFlyer, Facebook and Firebase
        // each get exactly one event, and Adjust stays at the one event from the earlier call.
        AdvertiseManager.getInstance().track(appsflyer, facebook, firebase);

        List<AppsFlyerLib.LoggedEvent> afEvents = AppsFlyerLib.getInstance().getLoggedEvents();
        assertEquals(1, afEvents.size());
        assertEquals("af_purchase", afEvents.get(0).name);
        assertEquals("gems", afEvents.get(0).values.get("item"));
        assertEquals(1.5, afEvents.get(0).values.get(AFInAppEventParameterName.REVENUE));
        assertEquals("EUR", afEvents.get(0).values.get(AFInAppEventParameterName.CURRENCY));
        List<AppEventsLogger.LoggedEvent> fbEvents = AppEventsLogger.getLoggedEvents();
        assertEquals(1, fbEvents.size());
        assertEquals("fb_tutorial", fbEvents.get(0).name);
        assertEquals("3", fbEvents.get(0).parameters.getString("step"));
        // Firebase receives the payRevenue of 2.0 as the double VALUE param.
        List<FirebaseAnalytics.LoggedEvent> fbaEvents = FirebaseAnalytics.getInstance(app).getLoggedEvents();
        assertEquals(1, fbaEvents.size());
        assertEquals("level_end", fbaEvents.get(0).name);
        assertEquals(2.0, fbaEvents.get(0).params.getDouble(FirebaseAnalytics.Param.VALUE), 0);
        assertEquals(1, Adjust.getTrackedEvents().size());

        // The UID must be non-empty and equal to the one AppsFlyerLib itself reports for the same
        // context.
        String uid = AdvertiseManager.getInstance().getAppsFlyerUID(app);
        assertFalse(uid.isEmpty());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(app), uid);

        final List<AdjustAttribution> heard = new ArrayList<>();
        AdjustAttributionManager.getInstance().setListener(heard::add);
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Organic";
        attribution.adid = "adid-1";
        // fireAttribution delivers the attribution the way Adjust would. The manager must forward
        // that same object to the listener exactly once and also keep it for getAttribution.
        Adjust.fireAttribution(attribution);
        assertEquals(Collections.singletonList(attribution), heard);
        assertSame(attribution, AdjustAttributionManager.getInstance().getAttribution());
    }

    /** A game that holds an advertiser itself: calls before init, or after a null config turned it off, do nothing. */
    @Test
    public void advertisersIgnoreCallsBeforeInitAndAfterANullConfig() {
        // Called on an advertiser that was never initialised; the test passes only if this returns
        // without throwing.
        new FirebaseAdvertiser().clearSuperProperties();
        FacebookAdvertiser facebook = new FacebookAdvertiser();
        AdParams cart = new AdParams();
        cart.contentId = "gems";
        // Before init: must be ignored.
        facebook.trackAdd2Card(cart);
        facebook.init(RuntimeEnvironment.getApplication(), true);
        // After init: this is the one Facebook event the final count allows.
        facebook.trackAdd2Card(cart);
        // After init with a null config, this trackAdd2Card and the trackContact below must both
        // be ignored, leaving a total of one.
        facebook.init(RuntimeEnvironment.getApplication(), null, true);
        facebook.trackAdd2Card(cart);
        facebook.trackContact(cart);
        assertEquals(1, AppEventsLogger.getLoggedEvents().size());
    }
}
