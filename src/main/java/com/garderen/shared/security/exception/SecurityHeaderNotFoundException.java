package com.garderen.shared.security.exception;

/**
 * Thrown when an inbound message carries no security information, or carries values without a
 * user name.
 */
public class SecurityHeaderNotFoundException extends VignetteSecurityException {

    /**
     * Lets callers tell a missing header apart from other security failures.
     */
    public SecurityHeaderNotFoundException(String message) {
        super(message);
    }
}
