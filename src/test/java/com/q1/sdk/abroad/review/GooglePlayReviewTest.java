/*
 * Starts a game, resets the ReviewManager stub's counters and runs one Google Play in-app review.
 * The flow must be requested and launched exactly once, and a google_review_request event must
 * reach the SDK's Thinking project; that event is polled because it arrives asynchronously.
 */
package com.q1.sdk.abroad.review;

import static com.q1.sdk.abroad.TestGame.await;
import static com.q1.sdk.abroad.TestGame.lastEvent;
import static org.junit.Assert.assertEquals;

import com.google.android.play.core.review.ReviewManager;
import com.q1.sdk.abroad.TestGame;
import com.q1.sdk.abroad.util.GooglePlayReviewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayReviewTest {

    @Test
    public void theReviewFlowIsRequestedReportedAndLaunched() throws Exception {
        TestGame game = TestGame.start();
        ReviewManager.reset();
        new GooglePlayReviewUtils().startGooglePlayReview(game.activity);
        assertEquals(1, ReviewManager.getRequestCount());
        assertEquals(1, ReviewManager.getLaunchCount());
        await("google_review_request in the SDK's Thinking",
                () -> lastEvent(TestGame.thinkingSdk(), "google_review_request") != null);
    }
}
