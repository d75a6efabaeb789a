package com.garderen.shared.security.notary;

import com.garderen.shared.security.exception.SecurityNotaryException;

/**
 * Base Notary interface for all Vignette WCM Security Notaries to implement.
 */
public interface Notary {

    /**
     * @param outboundRequest
     * @param userLookup
     * @return the Notary implementation's ability to sign an outboundRequest without
     * problems.
     * @throws SecurityNotaryException if a problem occurs such that the outboundRequest
     *                                 was not able to be notarized.
     */
    boolean notarize(OutboundRequest outboundRequest, UsernameLookup userLookup)
            throws SecurityNotaryException;

    /**
     * Adds a license to the signature; null means none.
     */
    boolean notarize(OutboundRequest outboundRequest, UsernameLookup userLookup,
                     String license)
            throws SecurityNotaryException;

    /**
     * Also takes the actor of the SOAP security header, for requests sent over SOAP.
     */
    boolean notarize(OutboundRequest outboundRequest, UsernameLookup userLookup,
                     String license, String actor)
            throws SecurityNotaryException;
}
