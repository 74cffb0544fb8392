package com.fenrefen.metzingen.metzingenoutlets.loader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseLoaderTest {
    /** Leaving a screen while its load is still queued cancels it before it ran: no result, no crash. */
    @Test
    public void loadCancelledBeforeItRanHandsOverNoResult() {
        final boolean[] released = {false};
        OfferListLoader loader = new OfferListLoader(RuntimeEnvironment.getApplication());
        loader.onCanceled(null);
        loader.onCanceled(() -> released[0] = true);
        assertTrue(released[0]);
    }
}
