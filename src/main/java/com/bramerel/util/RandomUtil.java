/*
 * Builds strings by picking each character independently and uniformly from 62 letters and digits,
 * using one shared SecureRandom.
 */
package com.bramerel.util;

import java.security.SecureRandom;

/**
 * Random tokens, such as the key a captcha image is requested and checked under.
 */
public class RandomUtil {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * length letters and digits drawn at random.
     */
    public static String randomString(int length) {
        // A length of 0 gives "". A negative length makes the StringBuilder constructor throw
        // NegativeArraySizeException.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) gives an index from 0 to 61, so every character of CHARS can appear.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
