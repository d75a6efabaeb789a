package com.garderen.shared.security.exception;

/**
 * Thrown when an outbound request or response cannot be notarized.
 */
public class SecurityNotaryException extends VignetteSecurityException {

    public SecurityNotaryException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is preserved.
     */
    public SecurityNotaryException(String message, Throwable cause) {
        super(message, cause);
    }
}
