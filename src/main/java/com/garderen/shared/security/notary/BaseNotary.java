package com.garderen.shared.security.notary;

import com.garderen.shared.security.exception.SecurityNotaryException;

/**
 * Base Notary interface for all Vignette WCM Security Notaries to implement.
 */
public interface BaseNotary {

    /**
     * @param outboundRequest
     * @param userLookup
     * @return the Notary implementation's ability to sign an outboundRequest without
     * problems.
     * @throws SecurityNotaryException if a problem occurs such that the outboundRequest
     *                                 was not able to be notarized.
     */
    boolean notarize(BaseOutboundRequest outboundRequest, UsernameLookup userLookup)
            throws SecurityNotaryException;

    /**
     * Same as the two-argument form but carries a license into the signature; a null license means
     * none.
     */
    boolean notarize(BaseOutboundRequest outboundRequest, UsernameLookup userLookup,
                     String license)
            throws SecurityNotaryException;

}
