package com.garderen.shared.security.services;

import java.nio.charset.StandardCharsets;

/**
 * Base64 with the standard alphabet and padding; strings are read and written as UTF-8.
 */
public class Base64 {

    /**
     * Basic encoder with no line breaks: three bytes become four characters, e.g. "abc" gives
     * "YWJj".
     */
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static String encode(String data) {
        return encode(data.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String data) {
        return new String(decodeGetBytes(data), StandardCharsets.UTF_8);
    }

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static byte[] decodeGetBytes(String data) {
        // The basic decoder also rejects line breaks and whitespace.
        return java.util.Base64.getDecoder().decode(data);
    }
}
