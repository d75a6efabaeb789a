/*
 * Contract for an outbound request: its supports methods tell BaseVignetteSecurityNotary which of
 * the three setters to fill with signed values.
 */
package com.garderen.shared.security.notary;

import java.util.Map;
import java.util.Set;

public interface BaseOutboundRequest {

    boolean supportsHeaders();

    boolean supportsCookies();

    boolean supportsQueryString();

    public void setHeaders(Map headers);

    public void setCookies(Set cookies);

    public void setQueryStringParams(Map queryStringParams);

}
