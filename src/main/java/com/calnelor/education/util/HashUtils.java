/*
 * Hashes a string with MD5 and spells out the digest in hex.
 */
package com.calnelor.education.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names uploaded files: the MD5 of a string as 32 lowercase hex digits.
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            // The text is encoded as UTF-8, so the same string gives the same name on any device.
            // A null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives 0..255 and %02x pads to two digits, so byte 10 prints as 0a; the
                // 16 digest bytes make the 32 digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
