/*
 * Static string checks used when validating input, plus an MD5 digest rendered as hex.
 */
package umun.core.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import umun.core.constants.AllowedDimensions;

public class TextUtil {

    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the BigInteger read the digest as positive, and %032x pads with
            // leading zeros, so a digest starting with a 0x00 byte still yields 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isInLengthLimit(String text, AllowedDimensions limit) {
        // Compares the untrimmed length, and null text throws NullPointerException.
        return text.length() <= limit.getValue();
    }

    public static boolean isAlphaWithSpace(String text) {
        // matches needs the whole string to fit, and + makes the empty string fail.
        return text.matches("[A-Za-z ]+");
    }

    public static boolean isMail(String text) {
        return text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    public static boolean isNumeric(String text) {
        return text.matches("[0-9]+");
    }
}
