package com.garderen.shared.security.soap.jaxws.handler.client;

import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.soap.jaxws.handler.JAXWSSecurityHelper;

import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * The SecurityNotaryHandler class is responsible for handling SOAP requests and responses for a JAXWS implementation on
 * the client. Outbound requests are notarized with the security information and inbound responses are validated.
 */
public class SecurityNotaryHandler implements SOAPHandler {

    protected JAXWSSecurityHelper securityHelper = new JAXWSSecurityHelper();

    /**
     * no-op
     */
    @Override
    public Set<QName> getHeaders() {
        return null;
    }

    /**
     * Implements the {@link SOAPHandler#handleMessage(MessageContext)} interface.
     * 
     * Captures ( notarizes and validates ) the inbound and outbound requests for the client.
     * 
     * @param messageContext
     * @throws RuntimeException
     *             if inserting or extracting the security headers fails.
     */
    @Override
    public boolean handleMessage(MessageContext messageContext) {
        try {

            SOAPMessageContext soapContext = (SOAPMessageContext) messageContext;
            // The property is read as a Boolean. If it is absent, the unboxing on the next line
            // throws a NullPointerException, which the catch below wraps.
            Boolean outboundProperty = (Boolean) soapContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

            // On the client, an outbound message is the request being sent and an inbound message
            // is the response being received.
            if (outboundProperty.booleanValue())
                handleRequest(soapContext);
            else
                handleResponse(soapContext);

            return true;

        } catch (Exception e) {
            // Every failure, including a failed response validation, is rethrown unchecked so that
            // the JAX-WS runtime stops processing the message.
            throw new RuntimeException(e);
        }
    }

    /**
     * Supports implementation of the {@link SOAPHandler} interface. no-op
     */
    @Override
    public boolean handleFault(MessageContext messageContext) {
        // Faults pass through without being notarized or validated.
        return true;
    }

    private void handleRequest(SOAPMessageContext soapContext) throws VignetteSecurityException, SOAPException {
        securityHelper.notarizeOutboundRequest(soapContext);
    }

    private void handleResponse(SOAPMessageContext context) throws Exception, VignetteSecurityException {
        securityHelper.validateInboundResponse(context);
    }

    /**
     * no-op
     */
    @Override
    public void close(MessageContext messageContext) {
    }
}
