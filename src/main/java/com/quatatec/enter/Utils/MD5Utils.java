/*
 * Hashes text with MD5 and builds request signatures from parameters sorted by key.
 */
package com.quatatec.enter.Utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; null counts as "".
     */
    public static String encode32(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes to two hex digits: byte -1 becomes ff,
                // and sixteen bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, such as a missing algorithm, gives "" rather than a hash.
            return "";
        }
    }

    /**
     * MD5 of the pairs in key order, as key=value joined by '&'.
     */
    public static String sign(TreeMap<String, String> params) {
        // A TreeMap iterates keys in ascending order, so {b=2, a=1} signs the text a=1&b=2. Values
        // go in unescaped, a null value appears as "null", and an empty map hashes "".
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return encode32(text.toString());
    }
}
