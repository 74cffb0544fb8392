package com.fenrefen.metzingen.metzingenoutlets.loader;

import com.fenrefen.metzingen.metzingenoutlets.TestSupport;
import com.fenrefen.metzingen.metzingenoutlets.model.Offer;
import com.fenrefen.metzingen.metzingenoutlets.util.OutletJsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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

    static InputStream json(String text) {
        return new BufferedInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Image names shorter than the suffixes looked for: the offers after such an offer and the shop still load. */
    @Test
    public void shortImageNamesAreKept() {
        OutletJsonParser parser = new OutletJsonParser(RuntimeEnvironment.getApplication());
        List<?> offers = parser.parseOfferPartition(json("[{\"offerid\":1,\"type\":1,\"images\":[\"\"]},"
                + "{\"offerid\":2,\"type\":1,\"images\":[\"v.M3U8\"]}]")).getOffers();
        assertEquals(2, offers.size());
        assertEquals("v.webp", ((Offer) offers.get(1)).getImages().get(0));
        String[] images = parser.parseShopAddress(json("{\"addressid\":3,\"images\":[\"\",\"a.webp\"]}")).getImages();
        assertArrayEquals(new String[] {"", "a.jpg"}, images);
    }

    /** A shop's map image that does not arrive: the screen drops the failed load, which releases it. */
    @Test
    public void failedImageDownloadIsReleased() {
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        loader.setRequestUrl("http://maps.googleapis.com/maps/api/staticmap?center=48.5,9.3");
        TestSupport.backendAnswers(false);
        try {
            LoadedData result = loader.loadImage();
            assertTrue(loader.getException() != null);
            result.release();
        } finally {
            TestSupport.backendAnswers(true);
        }
    }
}
