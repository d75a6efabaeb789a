package com.garderen.shared.security.validation;

import com.garderen.shared.security.core.WSSecurityHeader;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.i18n.Messages;

import java.util.Map;

import javax.servlet.http.Cookie;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * The InboundSOAPRequest class reads in security values from an http servlet request's headers, parameters and
 * cookies as well as from a SOAP security header.
 */
public class InboundSOAPRequest extends InboundHTTPRequest {

    //==================================================================================================================
    // MEMBER VARIABLES
    //==================================================================================================================

    private WSSecurityHeader soapHeader;

    //==================================================================================================================
    // CONSTRUCTOR
    //==================================================================================================================

    /**
     * Construct an instance of InboundSOAPRequest from a SOAP Header element only.
     * 
     * @param soapHeader
     * @throws VignetteSecurityException
     */
    public InboundSOAPRequest(Element soapHeader) throws VignetteSecurityException {
        // The HTTP part is empty, so the HTTP-level security check passes and every value comes
        // from the SOAP header.
        this(null, null, null, soapHeader);
    }

    /**
     * Construct an instance of InboundSOAPRequest from a SOAP message only.
     * 
     * @param soapMessage
     * @throws VignetteSecurityException
     */
    public InboundSOAPRequest(SOAPMessage soapMessage) throws VignetteSecurityException {
        this(null, null, null, soapMessage);
    }

    /**
     * Create an instance of InboundSOAPRequest from a string. The string will be parsed to look for values as stored
     * for an instance of InboundRequestBase.
     * 
     * @param soapHeader
     * @throws VignetteSecurityException
     */
    public InboundSOAPRequest(String soapHeader) throws VignetteSecurityException {
        // Values are deserialized into the base map. Lookups find them there first, and the SOAP
        // header built below only mirrors them.
        super(soapHeader);

        // The super. getters still call the overriding lookupValue. soapHeader is still null at
        // this point, so the values come from the deserialized map only.
        this.soapHeader = new WSSecurityHeader(super.getUserName(), super.getDigestHash(), super.getTimeStamp(),
                super.getNonce(), super.getAlgorithm(), super.getLicense());
    }

    /**
     * Construct an instance of InboundSOAPRequest from a Map of headers, Map of params, array of cookies, and a SOAP
     * message.
     * 
     * @param headers
     * @param params
     * @param cookies
     * @param soapMessage
     * @throws VignetteSecurityException 
     */
    public InboundSOAPRequest(Map headers, Map params, Cookie[] cookies, SOAPMessage soapMessage)
            throws VignetteSecurityException {
        // The HTTP-level check runs inside super while soapHeader is still null. If any header,
        // parameter or SSO cookie is present, the username must come from those, not from the SOAP
        // header.
        super(headers, params, cookies);
        this.soapHeader = new WSSecurityHeader(soapMessage);
    }

    /**
     * Construct an instance of InboundSOAPRequest from a Map of headers, Map of params, array of cookies, and a SOAP
     * Header.
     * 
     * @param headers
     * @param params
     * @param cookies
     * @param soapHeader
     * @throws VignetteSecurityException 
     */
    public InboundSOAPRequest(Map headers, Map params, Cookie[] cookies, Element soapHeader)
            throws VignetteSecurityException {
        super(headers, params, cookies);

        this.soapHeader = new WSSecurityHeader(soapHeader);
    }

    /**
     * Construct an instance of InboundSOAPRequest from a map of headers, map of params, array of cookies, and a SOAP
     * Header string.
     * 
     * @param headers
     * @param params
     * @param cookies
     * @param soapHeader
     * @throws VignetteSecurityException 
     */
    public InboundSOAPRequest(Map headers, Map params, Cookie[] cookies, String soapHeader)
            throws VignetteSecurityException {
        super(headers, params, cookies);

        // This check runs after super, so the HTTP-level check may throw first. A null string
        // gives an unchecked IllegalArgumentException.
        if (soapHeader == null)
            throw new IllegalArgumentException(Messages.getMessage("8", "SOAP Header string"));

        this.soapHeader = new WSSecurityHeader(soapHeader);
    }

    /**
     * Looks the value up in the request first, then in the SOAP security header.
     */
    @Override
    protected String lookupValue(String securityKeyName) {
        // HTTP or deserialized values override a SOAP header value under the same key.
        String value = super.lookupValue(securityKeyName);

        if (value == null && soapHeader != null)
            value = soapHeader.lookup(securityKeyName);

        return value;
    }

}
