/*
 * Extends the HTTP inbound lookup with a WS-Security SOAP header as a final source. Each
 * constructor passes headers, params and cookies to the parent, which replaces nulls with empty
 * values and extracts the SSO cookie, and then wraps the given SOAP header form in a
 * WSSecurityHeader. Lookups go to the parent sources first and reach the SOAP header only when all
 * of them yield null.
 */
package com.garderen.shared.security.license;

import com.garderen.shared.security.core.WSSecurityHeader;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.i18n.Messages;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

public class InboundSOAPResponse extends InboundHTTPResponse
{

    private WSSecurityHeader soapHeader;


    /**
     * Passes no headers, params or cookies, so the parent holds empty sources and a license can
     * only come from the SOAP header.
     */
    public InboundSOAPResponse(Element soapHeader)
            throws VignetteSecurityException
    {
        this(null, null, null, soapHeader);
    }

    public InboundSOAPResponse(SOAPMessage soapMessage)
            throws VignetteSecurityException
    {
        this(null, null, null, soapMessage);
    }

    public InboundSOAPResponse(Map headers, Map params, Cookie[] cookies,
                               SOAPMessage soapMessage)
            throws VignetteSecurityException
    {
        super(headers, params, cookies);

        soapHeader = new WSSecurityHeader(soapMessage);
    }

    public InboundSOAPResponse(Map headers, Map params, Cookie[] cookies,
                               Element soapHeader)
            throws VignetteSecurityException
    {
        super(headers, params, cookies);

        this.soapHeader = new WSSecurityHeader(soapHeader);
    }

    public InboundSOAPResponse(Map headers, Map params, Cookie[] cookies,
                               String soapHeader)
            throws VignetteSecurityException
    {
        super(headers, params, cookies);

        // Only this String form rejects null itself, and it does so after the parent constructor
        // has already processed the HTTP inputs.
        if (soapHeader == null)
        {
            throw new IllegalArgumentException(Messages.getMessage(
                    "8", "SOAP Header string"));
        }

        this.soapHeader = new WSSecurityHeader(soapHeader);
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.InboundHTTPResponse#lookupValue(java.lang.String)
     */
    protected String lookupValue(String key)
    {
        String value = super.lookupValue(key);

        // The SOAP header has the lowest priority, so a value found in headers, the SSO cookie or
        // params hides it.
        if (value == null)
        {
            value = soapHeader.lookup(key);
        }
        return value;
    }
}
