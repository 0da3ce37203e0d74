/*
 * Checks the AIHelperSDK facade over the AIHelp stub. Before init, calls report an empty version
 * and no window, and no callback fires. Init reports through the AihelpCallback and passes the
 * mainland setting on as PublishCountryOrRegion. After init, showing the window, clicking a link,
 * unread counts, the network check and closing all reach the game's callback in order. The
 * recorder turns each callback into a string in events, so the whole sequence is compared as one
 * list.
 */
package com.q1.sdk.abroad.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.q1.sdk.AIHelperSDK;
import com.q1.sdk.abroad.callback.AihelpCallback;
import com.q1.sdk.abroad.entity.AIHelpConfig;

import net.aihelp.config.enums.PublishCountryOrRegion;
import net.aihelp.init.AIHelpSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AIHelpTest {

    /**
     * An instance field, so each test starts with an empty list. Order matters because the final
     * assert compares the whole sequence.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void refusedBeforeInitThenTheSupportWindowAndItsEventsReachTheGame() {
        AihelpCallback callback = recorder();
        AIHelperSDK.setAihelpCallback(callback);
        AIHelperSDK.setNetworkCheckHostAddress("aihelp.net");
        AIHelperSDK.setOnUnreadMessageCountPolling(null);
        // Before init the version is empty, and events stays empty, so the setters above have
        // delivered nothing yet.
        assertEquals("", AIHelperSDK.getSDKVersion());
        assertFalse(AIHelperSDK.isAIHelpShowing());
        assertEquals(Collections.emptyList(), events);

        // appUserMainland CN is the value asserted next as PublishCountryOrRegion.CN.
        AIHelperSDK.init(RuntimeEnvironment.getApplication(), new AIHelpConfig.Builder().appKey("KEY-1")
                .appDomain("game.aihelp.net").appId("game_platform_1").appLanguage("en").appUserMainland("CN")
                .aihelpCallback(callback).build());
        assertEquals(Collections.singletonList("initialized true initialized game_platform_1@game.aihelp.net (en)"), events);
        assertEquals(PublishCountryOrRegion.CN, AIHelpSupport.getAdditionalSupport());

        // Registering these after init is what lets the later opened, closed, url and unread
        // events reach the callback. Unread 0 and the network result are recorded here, before
        // opened.
        AIHelperSDK.setOnAIHelpSessionOpenCallback();
        AIHelperSDK.setOnAIHelpSessionCloseCallback();
        AIHelperSDK.setOnSpecificUrlClickedCallback();
        AIHelperSDK.setOnUnreadMessageCountPolling(null);
        AIHelperSDK.setNetworkCheckHostAddress("aihelp.net");
        AIHelperSDK.updateLanguage("de");
        // showRPA takes the entrance id and welcome message, which are read back from the stub's
        // last shown config.
        AIHelperSDK.showRPA("E001", "Hi");
        assertEquals("E001", AIHelpSupport.getLastShownConfig().getEntranceId());
        assertEquals("Hi", AIHelpSupport.getLastShownConfig().getWelcomeMessage());
        assertTrue(AIHelperSDK.isAIHelpShowing());
        AIHelpSupport.clickSpecificUrl("https://game.example/ticket");
        // A count of 2 arrives as "unread 2", after the 0 recorded when polling was registered.
        AIHelpSupport.setUnreadMessageCount(2);
        AIHelperSDK.close();
        assertFalse(AIHelperSDK.isAIHelpShowing());
        // After init the stub reports its version instead of the empty string.
        assertEquals("1.0.0", AIHelperSDK.getSDKVersion());
        assertEquals(Arrays.asList("initialized true initialized game_platform_1@game.aihelp.net (en)",
                "unread 0", "network network check done: aihelp.net", "opened", "url https://game.example/ticket",
                "unread 2", "closed"), events);
    }

    private AihelpCallback recorder() {
        return new AihelpCallback() {
            @Override
            public void onAIHelpInitialized(boolean isSuccess, String status) {
                events.add("initialized " + isSuccess + " " + status);
            }

            @Override
            public void onMessageCountArrived(int count) {
                events.add("unread " + count);
            }

            @Override
            public void onOperationUnreadChanged(boolean hasNewMessage) {
                events.add("operation unread " + hasNewMessage);
            }

            @Override
            public void onNetworkCheckResult(String result) {
                events.add("network " + result);
            }

            @Override
            public void OnSpecificUrlClickedCallback(String url) {
                events.add("url " + url);
            }

            @Override
            public void onAIHelpSessionOpened() {
                events.add("opened");
            }

            @Override
            public void onAIHelpSessionClosed() {
                events.add("closed");
            }
        };
    }
}
