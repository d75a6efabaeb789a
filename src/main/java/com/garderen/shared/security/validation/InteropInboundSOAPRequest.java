/*
 * Reads security values like its parent, from a SOAP message or a serialized string, but accepts
 * requests that carry no username.
 */
package com.garderen.shared.security.validation;

import com.garderen.shared.security.exception.VignetteSecurityException;

import javax.xml.soap.SOAPMessage;

public class InteropInboundSOAPRequest extends InboundSOAPRequest {
    public InteropInboundSOAPRequest(SOAPMessage soapMessage) throws VignetteSecurityException {
        super(soapMessage);
    }

    public InteropInboundSOAPRequest(String soapHeader) throws VignetteSecurityException {
        super(soapHeader);
    }

    /**
     * With true here, Authenticator.authenticate returns null instead of throwing when the
     * username is missing.
     */
    @Override
    public boolean allowNullUsername() {
        return true;
    }
}
