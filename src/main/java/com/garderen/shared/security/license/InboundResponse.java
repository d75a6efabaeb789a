package com.garderen.shared.security.license;

import com.garderen.shared.security.exception.VignetteSecurityException;

/**
 * Source of a license value taken from an incoming message.
 */
public interface InboundResponse
{
    /**
     * Retrieves the value of the license header from the implementing Inbound*Response
     * class.
     *
     * @return may return null if the license is not found in one of the implemented
     * mechanisms.
     * @throws VignetteSecurityException
     * @see SecurityConfiguration#getSecurityKeyName(String)
     */
    String getLicense()
            throws VignetteSecurityException;
}
