package com.garderen.shared.security.validation;

import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.i18n.Messages;
import com.garderen.shared.security.services.DigestUtilityServices;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Authenticator class performs the inbound semantic verification of the security header.
 */
public class Authenticator {

    //==================================================================================================================
    // MEMBER VARIABLES
    //==================================================================================================================

    protected static transient Log log = LogFactory.getLog(Authenticator.class);

    //==================================================================================================================
    // PUBLIC METHODS
    //==================================================================================================================

    /**
     * Authenticate a request against the default SecurityConfiguration.
     */
    public String authenticate(InboundRequest request) throws VignetteSecurityException {
        return authenticate(SecurityConfiguration.getDefault(), request);
    }

    /**
     * Authenticate a request using the SecurityConfiguration passed in.
     * 
     *      Several steps are taken as part of the authenticate operation. 1. Validates Timestamp is within the proper
     *      time limits 2. Validates that the Nonce has not been used before 3. Validates that the digest hash matches
     *      a locally generated value
     */
    public String authenticate(SecurityConfiguration securityConfig, InboundRequest request)
            throws VignetteSecurityException {
        String username = request.getUserName();
        String digestHash = request.getDigestHash();
        String nonce = request.getNonce();
        String timestamp = request.getTimeStamp();
        String algorithm = request.getAlgorithm();

        if (log.isDebugEnabled()) {
            log.debug("authenticate: LOG_START");
            log.debug("authenticate: incoming username: " + username);
            log.debug("authenticate: incoming timestamp: " + timestamp);
            log.debug("authenticate: incoming nonce: " + nonce);
            log.debug("authenticate: incoming digestHash: " + digestHash);
            log.debug("authenticate: LOG_END");
        }

        // A null username ends the method before the timestamp, nonce and digest checks. When the
        // request allows it, null is returned with none of those checks performed. An empty
        // username is not caught here.
        if (username == null) {
            if (request.allowNullUsername()) {
                return null;
            } else {
                throw new VignetteSecurityException(Messages.getMessage("8", "Username"));
            }
        }

        // The checks run in a fixed order: timestamp, then nonce, then digest. The first failure
        // throws its own message (13, 12 or 11), and the later checks are not evaluated.
        if (DigestUtilityServices.verifyTimestampIsValid(securityConfig, timestamp)) {
            log.debug("authenticate: timestamp valid");
            if (DigestUtilityServices.isNonceIsUnique(nonce)) {
                log.debug("authenticate: nonce unique");
                if (DigestUtilityServices.verifyDigestHash(securityConfig, digestHash, nonce, timestamp, algorithm)) {
                    log.debug("authenticate: digest hash verified");
                    // The username is returned only after all three checks have passed.
                    return username;
                } else {
                    throw new VignetteSecurityException(Messages.getMessage("11"));
                }
            } else {
                throw new VignetteSecurityException(Messages.getMessage("12"));
            }
        } else {
            throw new VignetteSecurityException(Messages.getMessage("13"));
        }
    }

    /**
     * Make inbound license value available to clients of interface.
     */
    public String getLicense(InboundRequest request) {
        // The license is passed through as read; nothing here verifies it.
        return request.getLicense();
    }

}
