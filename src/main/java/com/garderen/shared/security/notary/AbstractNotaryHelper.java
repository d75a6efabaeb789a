/*
 * Base for notary helpers. It holds the username, the license and a SecurityConfiguration, which
 * is the default unless an adapter is given. sign() fills the timestamp, nonce, algorithm and
 * digest hash fields from DigestUtilityServices. Subclasses call sign() before reading these
 * fields, and each call overwrites the previous values.
 */
package com.garderen.shared.security.notary;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.services.DigestUtilityServices;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractNotaryHelper {

    protected static transient Log log = LogFactory.getLog(AbstractNotaryHelper.class);
    protected String username;
    protected String timestamp;
    protected String nonce;
    protected String digestHash;
    protected String algorithm;
    protected String license;
    /**
     * Set to the default before the constructor body runs, then replaced when a non-null adapter
     * is passed.
     */
    protected SecurityConfiguration securityConfig =
            SecurityConfiguration.getDefault();

    protected static final String DEFAULT_SECURE_KEY = "vign-security-key";


    public AbstractNotaryHelper(String username, String license,
                                ConfigurationAdapter configAdapter) {

        this.username = username;
        this.license = license;

        if (configAdapter != null) {
            securityConfig =
                    new SecurityConfiguration(configAdapter);
        }
    }

    protected void sign()
            throws VignetteSecurityException {

        timestamp = DigestUtilityServices.getTimeInstance();

        Nonce nonceObject = DigestUtilityServices.getNonce();
        nonce = nonceObject.getNonce();
        algorithm = DigestUtilityServices.getSupportedAlgorithm(securityConfig);
        // The digest is computed from the nonce, timestamp and algorithm under the configured
        // settings; username and license are not part of its inputs.
        digestHash = DigestUtilityServices.getDigestHash(securityConfig,
                nonceObject.getNonce(),
                timestamp, algorithm);

        if (log.isDebugEnabled()) {
            log.debug("sign: LOG_START");
            log.debug("sign: className: " + this.getClass().getName());
            log.debug("sign: username: " + username);
            log.debug("sign: timestamp: " + timestamp);
            log.debug("sign: nonce: " + nonce);
            // Logs only whether the digest and the license are present, never their values.
            log.debug("sign: digestHash set: " + (digestHash != null));
            log.debug("sign: license set: " + (license != null));
            log.debug("sign: LOG_END");
        }
    }
}
