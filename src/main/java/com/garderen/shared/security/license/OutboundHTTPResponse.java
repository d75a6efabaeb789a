package com.garderen.shared.security.license;

import java.util.Map;
import java.util.Set;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * Outbound response that accepts headers, cookies and query parameters but no SOAP header.
 */
public class OutboundHTTPResponse implements OutboundResponse {

    /**
     * Each field stays null until its setter is called; getters return the stored reference
     * without copying.
     */
    private Map headers = null;
    private Map queryStringParams = null;
    private Set cookies = null;

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#supportsHeaders()
     */
    public boolean supportsHeaders() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#supportsCookies()
     */
    public boolean supportsCookies() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#supportsSOAPHeader()
     */
    public boolean supportsSOAPHeader() {
        return false;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#supportsQueryString()
     */
    public boolean supportsQueryString() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#setHeaders(java.util.Map)
     */
    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#setCookies(java.util.Set)
     */
    public void setCookies(Set cookies) {
        this.cookies = cookies;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#setSOAPHeader(org.w3c.dom.Document)
     */
    public void setSOAPHeader(Document headerElement) {
        // Callers must check supportsSOAPHeader first; this class returns false there, so this
        // call always throws.
        throw new UnsupportedOperationException("SOAP Headers not supported.");
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#setQueryStringParams(java.util.Map)
     */
    public void setQueryStringParams(Map queryStringParams) {
        this.queryStringParams = queryStringParams;
    }

    /**
     * Returns the HTTP response Cookies <Set>
     * @return cookies
     */
    public Set getCookies() {
        return cookies;
    }

    /**
     * Returns the HTTP Query String parameters (<Map>)
     * @return query string params
     */
    public Map getQueryStrinParams() {
        return queryStringParams;
    }

    /**
     * Returns the HTTP headers in a Map
     * @return headers
     */
    public Map getHeaders() {
        return headers;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#getSOAPMessage()
     */
    public SOAPMessage getSOAPMessage() {
        // Always throws here; OutboundSOAPResponse overrides it to return its message.
        throw new UnsupportedOperationException("SOAP Headers not supported.");
    }
}
