package com.garderen.shared.security.exception;

/**
 * Base checked exception of the security library: signing, reading or checking a request failed.
 */
public class VignetteSecurityException extends Exception {

    public VignetteSecurityException(String message) {
        super(message);
    }

    /**
     * With only a cause, the message becomes the cause's toString(), as Throwable defines.
     */
    public VignetteSecurityException(Throwable cause) {
        super(cause);
    }

    public VignetteSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
