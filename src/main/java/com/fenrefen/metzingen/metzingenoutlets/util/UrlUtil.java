/*
 * Builds a Google Static Maps URL that is centred on one coordinate and marks it, and turns a
 * string into a lowercase hex MD5 digest.
 */
package com.fenrefen.metzingen.metzingenoutlets.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.fenrefen.metzingen.metzingenoutlets.geo.Coordinate;

public class UrlUtil {
    public static String buildStaticMapUrl(Coordinate geoLocation, int width) {


        /**
         * http://maps.googleapis.com/maps/api/staticmap?center=Berkeley,CA&zoom=14&size=400x400    &sensor=false
         &markers=color:blue|label:S|37.775293,-122.418995&markers=color:green|label:G|37.870134,-122.268293
         */

        String url = "http://maps.googleapis.com/maps/api/staticmap";
        url += "?center=" + geoLocation.getLat() + "," + geoLocation.getLon();
        url += "&zoom=15";

        // Height keeps a 16:9 ratio using integer division: width 400 gives 225, and width 100
        // gives 56.
        int height = width * 9 / 16;
        url += "&size=" + width + "x" + height;

        url += "&maptype=roadmap";

        // %7C is the URL-encoded '|' separator inside the markers parameter, so the red marker
        // sits at the map centre.
        url += "&markers=color:red%7C%7C" + geoLocation.getLat() + "," + geoLocation.getLon();

        url += "&sensor=false";

        return url;
    }

    /**
     * Computes MD5 hash of the input string and returns a lowercase String
     * representation of the result.
     *
     * @param text The string to hash
     * @return The MD5 hash as lowercase String.
     */
    public static String md5Hex(String text) {
        MessageDigest messageDigest;
        byte[] bytes = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            bytes = messageDigest.digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException ex) {
            // Both checked exceptions are rethrown unchecked, so callers need no try block.
            throw new RuntimeException("Huh, MD5 should be supported?", ex);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", ex);
        }

        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Masking with 0xff turns the signed byte into 0..255, e.g. -1 becomes 255 and prints
            // as "ff".
            int i = 0xff & b;
            // Values below 16 would print as one digit, so a leading zero keeps every byte at two
            // characters and the result at 32.
            if (i < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(i));
        }

        return sb.toString();
    }
}
