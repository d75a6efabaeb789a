package com.garderen.shared.security.soap.jaxws.handler.server;

import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.soap.jaxws.handler.JAXWSSecurityHelper;

import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * The SecurityAuthHandler is responsible for handling SOAP messages on the server side of a JAXWS web service.
 * Inbound requests are validated and outbound responses are notarized.
 */
public class SecurityAuthHandler implements SOAPHandler {

    protected JAXWSSecurityHelper securityHelper = new JAXWSSecurityHelper();

    /**
     * no-op - this is here to implement the interface.
     */
    @Override
    public Set<QName> getHeaders() {
        return null;
    }

    /**
     * Implements the {@link SOAPHandler#handleMessage(MessageContext)} interface. This method is the entry and exit
     * point for all WebService requests and responses. It checks the direction ( outbound or inbound ), then validates
     * and notarizes the messages as they come in or go out.
     */
    @Override
    public boolean handleMessage(MessageContext messageContext) {
        try {

            SOAPMessageContext soapContext = (SOAPMessageContext) messageContext;
            // If the direction property is absent, unboxing it throws a NullPointerException,
            // which the generic catch below wraps.
            Boolean outboundProperty = (Boolean) soapContext.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);

            // on the server side an outbound message is the response to an inbound request
            if (outboundProperty.booleanValue())
                handleResponse(soapContext);
            else
                handleRequest(soapContext);

        } catch (VignetteSecurityException e) {
            // Both catch branches behave the same way. The stack trace goes to standard error and
            // the exception is rethrown unchecked, keeping its message, so the runtime stops
            // handling the message.
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
        // This is reached only when the helper call returned normally.
        return true;
    }

    private void handleRequest(SOAPMessageContext context) throws VignetteSecurityException, SOAPException {
        // An inbound request reaches the endpoint only if this validation does not throw.
        securityHelper.validateInboundRequest(context);

    }

    private void handleResponse(SOAPMessageContext context) throws Exception, VignetteSecurityException {
        securityHelper.notarizeOutboundResponse(context);
    }

    /**
     * no-op - implements interface
     */
    @Override
    public boolean handleFault(MessageContext context) {
        // Faults are neither validated nor notarized.
        return true;
    }

    /**
     * no-op - implements interface
     */
    @Override
    public void close(MessageContext messageContext) {
    }
}
