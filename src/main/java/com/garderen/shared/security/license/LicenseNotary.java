package com.garderen.shared.security.license;

import com.garderen.shared.security.exception.SecurityNotaryException;

/**
 * Notary interface for signing outbound responses with a license.
 */
public interface LicenseNotary {

    /**
     * @param outboundRequest response to notarize
     * @param license license to include in the signature
     * @return the Notary implementation's ability to sign an outboundRequest without
     * problems.
     * @throws com.garderen.shared.security.exception.SecurityNotaryException if a problem occurs such that the outboundRequest
     *                                                                        was not able to be notarized.
     */
    boolean notarize(OutboundResponse outboundRequest, String license)
        throws SecurityNotaryException;
}
