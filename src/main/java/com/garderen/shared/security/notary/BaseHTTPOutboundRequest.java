package com.garderen.shared.security.notary;

import com.garderen.shared.security.exception.VignetteSecurityException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Provides Base notary functionality for HTTP requests.
 */
public class BaseHTTPOutboundRequest implements BaseOutboundRequest {

    /**
     * Encoding used whenever the caller passes null, an empty string or whitespace.
     */
    public static final String DEFAULT_CHAR_ENCODING = "UTF-8";

    private Map headers = null;
    private Map queryStringParams = null;
    private Set cookies = null;

    /* (non-Javadoc)
     * @see com.garderen.shared.security.notary.BaseOutboundRequest#supportsHeaders()
     */
    public boolean supportsHeaders() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.notary.BaseOutboundRequest#supportsCookies()
     */
    public boolean supportsCookies() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.notary.BaseOutboundRequest#supportsQueryString()
     */
    public boolean supportsQueryString() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.notary.BaseOutboundRequest#setHeaders(java.util.Map)
     */
    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.notary.BaseOutboundRequest#setCookies(java.util.Set)
     */
    public void setCookies(Set cookies) {
        this.cookies = cookies;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.notary.BaseOutboundRequest#setQueryStringParams(java.util.Map)
     */
    public void setQueryStringParams(Map queryStringParams) {
        this.queryStringParams = queryStringParams;
    }

    /**
     * Returns the HTTP request Cookies <Set>
     *
     * @return cookies
     */
    public Set getCookies() {
        return cookies;
    }

    /**
     * Returns the HTTP Query String parameters (<Map>).
     *
     * @return query string params
     */
    public Map getQueryStringParams() {
        return queryStringParams;
    }

    /**
     * Returns the HTTP Query String.
     *
     * @return query string
     * @throws com.garderen.shared.security.exception.VignetteSecurityException
     *          -- if the default UTF-8 encoding is not supported.
     */
    public String getQueryString()
            throws VignetteSecurityException {
        return getQueryString(null);
    }

    /**
     * Returns the HTTP Query String using an explicit character encoding.
     *
     * @param encoding - character set to use.  <code>null</code> implies UTF-8
     * @return query string
     * @throws com.garderen.shared.security.exception.VignetteSecurityException
     *          -- if the requested encoding is not supported.
     */
    public String getQueryString(String encoding)
            throws VignetteSecurityException {
        // Builds "k1=v1&k2=v2" with both sides URL-encoded; order follows the map's key iteration.
        // For example, {a=x y} gives "a=x+y".
        String charEncoding = DEFAULT_CHAR_ENCODING;
        StringBuffer queryBuf = new StringBuffer("");

        if ((encoding != null) && (encoding.trim().length() > 0)) {
            charEncoding = encoding;
        }

        // A null or empty map yields "", not null.
        if (queryStringParams != null && queryStringParams.size() > 0) {
            Set keys = queryStringParams.keySet();
            Iterator i = keys.iterator();

            String key;

            while (i.hasNext()) {
                key = (String) i.next();
                try {
                    queryBuf.append(URLEncoder.encode(key, charEncoding));
                    queryBuf.append("=");
                    String paramValue = (String) queryStringParams.get(key);
                    // A null value is written as "key=" so that the key is still sent.
                    if (paramValue == null) {
                        paramValue = "";
                    }
                    queryBuf.append(
                            URLEncoder.encode(paramValue, charEncoding));

                    // The separator goes only between pairs, so the result never ends with "&".
                    if (i.hasNext()) {
                        queryBuf.append("&");
                    }
                }
                catch (UnsupportedEncodingException e) {
                    // An unknown encoding fails on the first key.
                    throw new VignetteSecurityException(e);
                }
            }
        }
        return queryBuf.toString();
    }

    /**
     * Returns the HTTP headers in a Map
     *
     * @return headers
     */
    public Map getHeaders() {
        return headers;
    }

}
