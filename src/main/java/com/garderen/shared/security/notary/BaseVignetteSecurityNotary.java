/*
 * Signs an outbound HTTP request for the user named by a UsernameLookup. An
 * HTTPRequestNotaryHelper built with that username, the optional license and the stored adapter
 * produces headers, one cookie and query params, and each is set only where the request reports
 * support. The two-argument notarize delegates with a null license. VignetteSecurityException from
 * signing is rethrown as SecurityNotaryException.
 */
package com.garderen.shared.security.notary;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.exception.SecurityNotaryException;
import com.garderen.shared.security.exception.VignetteSecurityException;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default BaseNotary implementation that signs outbound HTTP requests.
 */
public class BaseVignetteSecurityNotary implements BaseNotary {

    private static transient Log log =
            LogFactory.getLog(BaseVignetteSecurityNotary.class);

    /**
     * May be null, in which case each helper uses the default SecurityConfiguration.
     */
    private ConfigurationAdapter configAdapter;

    public BaseVignetteSecurityNotary() {
        this(null);
    }

    public BaseVignetteSecurityNotary(ConfigurationAdapter configAdapter) {
        this.configAdapter = configAdapter;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.notary.BaseNotary#notarize(com.garderen.shared.security.notary.BaseOutboundRequest, com.garderen.shared.security.notary.UsernameLookup)
     */
    public boolean notarize(BaseOutboundRequest outboundRequest, UsernameLookup userLookup)
            throws SecurityNotaryException {
        return notarize(outboundRequest, userLookup, null);
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.notary.BaseNotary#notarize(com.garderen.shared.security.notary.BaseOutboundRequest, com.garderen.shared.security.notary.UsernameLookup, java.lang.String)
     */
    public boolean notarize(BaseOutboundRequest outboundRequest, UsernameLookup userLookup,
                            String license)
            throws SecurityNotaryException {
        try {
            if (log.isDebugEnabled()) {
                log.debug("notarize: LOG_START");
            }
            HTTPRequestNotaryHelper httpNotary = null;

            // A null license selects the constructor without one; either way, the helper's license
            // field is null in that case.
            if (license == null) {
                // getUsername is called before any channel is filled; a null userLookup throws
                // NullPointerException, which the catch below does not wrap.
                httpNotary =
                        new HTTPRequestNotaryHelper(userLookup.getUsername(),
                                getConfigurationAdapter());
            } else {
                httpNotary =
                        new HTTPRequestNotaryHelper(userLookup.getUsername(), license,
                                getConfigurationAdapter());
            }

            if (outboundRequest.supportsHeaders()) {
                // Each helper getter signs again, so headers, cookie and params carry different
                // nonces and timestamps.
                outboundRequest.setHeaders(httpNotary.getHeaders());
                if (log.isDebugEnabled()) {
                    log.debug("notarize: Headers set on outboundRequest");
                }
            }

            if (outboundRequest.supportsCookies()) {
                Set cookies = new HashSet(1);
                // For BaseHTTPOutboundRequest, this one-cookie set replaces any cookies the
                // request held before.
                cookies.add(httpNotary.getCookie());
                outboundRequest.setCookies(cookies);
                if (log.isDebugEnabled()) {
                    log.debug("notarize: Cookies set on outboundRequest");
                }
            }

            if (outboundRequest.supportsQueryString()) {
                outboundRequest.setQueryStringParams(
                        httpNotary.getQueryStringParams());
                if (log.isDebugEnabled()) {
                    log.debug("notarize: QueryStringParams set on outboundRequest");
                }
            }
        }
        catch (VignetteSecurityException e) {
            throw new SecurityNotaryException(e.getMessage(), e);
        }
        if (log.isDebugEnabled()) {
            log.debug("notarize: LOG_END");
        }
        return true;
    }

    /**
     * Protected so that subclasses can supply the adapter used for every helper built in notarize.
     */
    protected ConfigurationAdapter getConfigurationAdapter() {
        return configAdapter;
    }
}
