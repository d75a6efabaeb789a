package com.garderen.shared.security.exception;

/**
 * Thrown when the nonce cache cannot be set up.
 */
public class CacheException extends Exception {

    /**
     * Carries only a message; no cause is chained.
     */
    public CacheException(String message) {
        super(message);
    }
}
