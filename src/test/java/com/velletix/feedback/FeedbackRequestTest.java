/*
 * Runs one FeedbackRequest preferences file through threshold, interval, limit and rating in turn,
 * each section starting from the counts the previous one left behind.
 */
package com.velletix.feedback;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FeedbackRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A fresh request per call, with no limit set, so only the stored counts carry over between
     * calls.
     */
    private boolean ask(long interval, int threshold) {
        return FeedbackRequest.with(context).setInterval(interval).setThreshold(threshold)
                .setType(FeedbackType.INCREMENTAL).shouldShow();
    }

    @Test
    public void shouldShowFollowsThresholdIntervalLimitAndRating() {
        // Threshold: every third event prompts, counted anew after each prompt.
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            answers.append(ask(0, 3) ? 'T' : 'F');
        }
        // Events reach 3 on the third call, are reset to 0 by that prompt, and reach 3 again on
        // the sixth.
        assertEquals("FFTFFT", answers.toString());

        // Interval: from the last prompt.
        assertFalse(ask(1000, 0));
        // The sixth call's prompt set since to that moment, so 999 ms later the interval is still
        // one short; one more millisecond makes it exactly 1000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        assertFalse(ask(1000, 0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertTrue(ask(1000, 0));
        assertFalse(ask(1000, 0));

        // Limit: the prompts so far (three) count against it.
        assertTrue(FeedbackRequest.with(context).setLimit(4).shouldShow());
        // The prompt just granted made shown 4, which is no longer below the limit.
        assertFalse(FeedbackRequest.with(context).setLimit(4).shouldShow());

        FeedbackRequest.with(context).markRated();
        assertFalse(ask(0, 0));
    }
}
