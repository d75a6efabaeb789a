package com.garderen.shared.security.exception;

import javax.xml.namespace.QName;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.SOAPConstants;

/**
 * Turns an exception met by a JAX-RPC handler into the SOAP fault that the handler throws.
 */
public class SOAPFaultExceptionFactory {

    /**
     * The fault code of a failed security check: a Server fault, as the handler runs on the server.
     */
    private static final QName FAULT_CODE = new QName(SOAPConstants.URI_NS_SOAP_ENVELOPE, "Server");

    /**
     * Returns an unchecked SOAPFaultException carrying the exception's message as its fault string.
     */
    public static SOAPFaultException getException(Exception e) {
        String message = e.getMessage();
        // An exception without a message falls back to toString(), so the fault string is never
        // null.
        if (message == null) {
            message = e.toString();
        }
        // No actor and no detail element are set on the fault.
        return new SOAPFaultException(FAULT_CODE, message, null, null);
    }
}
