/*
 * Runs the consent-then-ads flow of one process in a single test. After TestGame.start, the UMP,
 * MobileAds and RewardedAd classes are reset; UmpManager shows the consent form, and
 * RewardAdsManager loads and shows a rewarded ad. Every callback writes into one events list, so
 * the final equality checks which callbacks fired and in what order. The test expects showAdmob to
 * return -2 while AdMob is still starting, -3 when no ad is loaded, and 0 when an ad is shown.
 */
package com.q1.sdk.abroad.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.UserMessagingPlatform;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.ad.LoadMobAdCallback;
import com.q1.sdk.abroad.ad.MobAdCallback;
import com.q1.sdk.abroad.ad.ump.UmpManager;
import com.q1.sdk.abroad.util.RewardAdsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdsTest {

    /** Google's sample rewarded ad unit. */
    private static final String UNIT = "ca-app-pub-3940256099942544/5224354917";

    /**
     * An instance field, and JUnit makes a new instance per test method, so the list starts empty
     * in each test.
     */
    private final List<String> events = new ArrayList<>();

    /** One run of the process: the consent flow starts AdMob once, and the loaded ads are kept by the one manager. */
    @Test
    public void consentStartsAdMobThenARewardedAdLoadsShowsAndRewards() throws Exception {
        TestGame game = TestGame.start();
        UserMessagingPlatform.reset();
        MobileAds.reset();
        RewardedAd.reset();
        RewardAdsManager ads = RewardAdsManager.getInstance();

        UmpManager ump = UmpManager.getInstance();
        ump.setDebugSettings(game.activity, "TEST_HASH", ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
        ump.setCallback(() -> events.add("consent done"));
        // Holding the next initialization keeps AdMob in its starting state after consent; the -2
        // check below depends on this.
        MobileAds.holdNextInitialization();
        ump.initUmp();
        assertEquals(1, UserMessagingPlatform.getFormsShown());
        assertTrue(ump.isPrivacySettingsButtonEnabled());
        // No await is needed: initUmp has already shown the form and run the callback by the time
        // it returns.
        assertEquals(Collections.singletonList("consent done"), events);

        // AdMob still starting: nothing to show, and a load is ignored
        assertEquals(-2, ads.showAdmob(UNIT, "uid=42", showCallback()));
        // This load is made while AdMob is starting and must be dropped: once initialization
        // completes, show still returns -3 and no load event is recorded.
        ads.loadAdmob(UNIT, loadCallback());
        MobileAds.completeHeldInitialization();
        assertEquals(-3, ads.showAdmob(UNIT, "uid=42", showCallback()));
        assertEquals(Collections.singletonList("consent done"), events);

        // Only the next load fails, with code 3. The array overload reports that failure for UNIT,
        // and the single-unit load after it succeeds.
        RewardedAd.failNextLoad(3, "No fill");
        ads.loadAdmob(new String[]{UNIT}, loadCallback());
        ads.loadAdmob(UNIT, loadCallback());
        assertEquals(0, ads.showAdmob(UNIT, "uid=42", showCallback()));
        // The expected order is failure, load, showed, impression, reward, dismissed; the reward
        // carries the custom data passed to showAdmob.
        assertEquals(Arrays.asList("consent done", "load failed " + UNIT + " 3", "loaded " + UNIT,
                "showed", "impression", "reward " + UNIT + " uid=42", "dismissed"), events);
        // The custom data is passed to the ad through its server-side verification options.
        assertEquals("uid=42", RewardedAd.getShownAds().get(0).getServerSideVerificationOptions().getCustomData());
        // a shown ad is used up: showing it again asks for a new load
        assertEquals(-3, ads.showAdmob(UNIT, "uid=42", showCallback()));
    }

    /**
     * Each callback records a string with the unit id and, on failure, the error code, so the
     * whole list can be compared in one assertion.
     */
    private LoadMobAdCallback loadCallback() {
        return new LoadMobAdCallback() {
            @Override
            public void onAdFailedToLoad(String admobId, LoadAdError loadAdError) {
                events.add("load failed " + admobId + " " + loadAdError.getCode());
            }

            @Override
            public void onAdLoaded(String admobId) {
                events.add("loaded " + admobId);
            }
        };
    }

    private MobAdCallback showCallback() {
        return new MobAdCallback() {
            @Override
            public void onUserEarnedReward(String admobId, String customData) {
                events.add("reward " + admobId + " " + customData);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                events.add("showed");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Show failures and clicks are recorded too, so an unexpected one breaks the list
                // equality instead of passing unnoticed.
                events.add("show failed " + adError.getCode());
            }

            @Override
            public void onAdImpression() {
                events.add("impression");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                events.add("dismissed");
            }
        };
    }
}
