/*
 * Turns a signature into HTTP forms. getHeaders and getCookie each call sign() first, so every
 * call yields a fresh timestamp, nonce and digest. Query params are simply a header map. The map
 * is keyed by SecurityConfiguration's key constants, and the cookie is an SSOCookie built from the
 * same fields plus the configuration.
 */
package com.garderen.shared.security.notary;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.core.SSOCookie;
import com.garderen.shared.security.exception.VignetteSecurityException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

public class HTTPRequestNotaryHelper extends AbstractNotaryHelper {

    public HTTPRequestNotaryHelper(String username) {
        super(username, null, null);
    }

    public HTTPRequestNotaryHelper(String username, ConfigurationAdapter configAdapter) {
        super(username, null, configAdapter);
    }

    public HTTPRequestNotaryHelper(String username, String license) {
        super(username, license, null);
    }

    public HTTPRequestNotaryHelper(String username, String license,
                                   ConfigurationAdapter configAdapter) {
        super(username, license, configAdapter);
    }


    public Map getHeaders()
            throws VignetteSecurityException {
        super.sign();
        
        Map headerMap = new HashMap();

        // A null username or license is stored as a null value, which HashMap permits.
        headerMap.put(SecurityConfiguration.USERNAME_KEY, username);
        headerMap.put(SecurityConfiguration.NONCE_KEY, nonce);
        headerMap.put(SecurityConfiguration.TIMESTAMP_KEY, timestamp);
        headerMap.put(SecurityConfiguration.DIGEST_HASH_KEY, digestHash);
        headerMap.put(SecurityConfiguration.ALGORITHM_KEY, algorithm);
        headerMap.put(SecurityConfiguration.LICENSE_KEY, license);
        
        return headerMap;
    }

    public Map getQueryStringParams()
            throws VignetteSecurityException {
        // Each call signs again and returns a new map, not the map returned by an earlier
        // getHeaders call.
        return getHeaders();  //Should be the same
    }

    public Cookie getCookie()
            throws VignetteSecurityException {
        super.sign();

        SSOCookie ssoCookie = new SSOCookie(securityConfig, username,
                digestHash, timestamp, nonce,
                algorithm, license);

        return ssoCookie.getCookie();
    }

}
