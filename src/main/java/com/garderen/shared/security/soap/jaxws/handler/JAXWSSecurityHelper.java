package com.garderen.shared.security.soap.jaxws.handler;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.i18n.Messages;
import com.garderen.shared.security.license.InboundSOAPResponse;
import com.garderen.shared.security.license.LicenseHolder;
import com.garderen.shared.security.license.OutboundSOAPResponse;
import com.garderen.shared.security.license.VignetteLicenseNotary;
import com.garderen.shared.security.notary.Notary;
import com.garderen.shared.security.notary.NotaryFactory;
import com.garderen.shared.security.notary.SimpleSOAPOutboundRequest;
import com.garderen.shared.security.notary.UsernameLookup;
import com.garderen.shared.security.validation.Authenticator;
import com.garderen.shared.security.validation.InboundSOAPRequest;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Defines helper methods for the JAX-WS handlers: the twin of AxisSecurityHelper, reading and
 * writing the same context properties.
 */
public class JAXWSSecurityHelper {

    protected static transient Log log = LogFactory.getLog(JAXWSSecurityHelper.class);

    /** holds a SecurityConfiguration object */
    private SecurityConfiguration securityConfig = SecurityConfiguration.getDefault();

    /**
     * Notarizes the outbound SOAP request for the user of the context's UsernameLookup, with the
     * license of its LicenseHolder and its actor, if set.
     */
    public void notarizeOutboundRequest(SOAPMessageContext context) throws VignetteSecurityException, SOAPException {
        SOAPMessage msg = getMessage(context);

        UsernameLookup userNameLookup = (UsernameLookup) context.get(ConfigurationAdapter.USERNAME_LOOKUP_OBJECT_PROPERTY_NAME);
        // Without a lookup there is no user to sign for, so the request cannot be notarized.
        if (userNameLookup == null) {
            throw new VignetteSecurityException(Messages.getMessage("16"));
        }

        Notary notary = NotaryFactory.getNotary();
        // The header must exist before the notary writes its security values into it.
        SimpleSOAPOutboundRequest soapRequest = new SimpleSOAPOutboundRequest(withHeader(msg));
        String actor = (String) context.get(ConfigurationAdapter.ACTOR_PROPERTY_NAME);

        // Only a set actor is passed on; otherwise the notary's default actor applies.
        if (actor != null) {
            notary.notarize(soapRequest, userNameLookup, getLicense(context), actor);
        } else {
            notary.notarize(soapRequest, userNameLookup, getLicense(context));
        }
        if (log.isDebugEnabled()) {
            log.debug("notarizeOutboundRequest: request notarized");
        }
    }

    /**
     * Stores the license of the inbound response in the context's LicenseHolder. Faults are
     * passed through.
     */
    public void validateInboundResponse(SOAPMessageContext context) throws VignetteSecurityException, SOAPException {
        SOAPMessage msg = getMessage(context);
        // A fault carries no license, so it is passed through and the holder keeps its previous
        // value.
        if (msg.getSOAPPart().getEnvelope().getBody().hasFault()) {
            return;
        }

        String licenseString = new InboundSOAPResponse(msg).getLicense();
        LicenseHolder licenseHolder = (LicenseHolder) context.get(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);
        // With no holder in the context, the license read is dropped.
        if (licenseHolder != null) {
            licenseHolder.setLicense(licenseString);
        }
    }

    /**
     * Authenticates the inbound SOAP request and sets the user name and a LicenseHolder on the
     * context, in application scope so that the endpoint sees them.
     */
    public void validateInboundRequest(SOAPMessageContext context) throws VignetteSecurityException, SOAPException {
        SOAPMessage msg = getMessage(context);

        InboundSOAPRequest soapRequest = new InboundSOAPRequest(msg);
        // Throws when authentication fails, so the properties below are set only for authenticated
        // requests.
        String username = new Authenticator().authenticate(securityConfig, soapRequest);

        context.put(ConfigurationAdapter.USERNAME_PROPERTY_NAME, username);
        // Properties a handler sets default to HANDLER scope, which the endpoint cannot see;
        // APPLICATION scope exposes them through its WebServiceContext.
        context.setScope(ConfigurationAdapter.USERNAME_PROPERTY_NAME, MessageContext.Scope.APPLICATION);
        // A fresh holder per request: the endpoint may change its license, and
        // notarizeOutboundResponse reads it back from the same context.
        context.put(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME, new LicenseHolder(soapRequest.getLicense()));
        context.setScope(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME, MessageContext.Scope.APPLICATION);
        if (log.isDebugEnabled()) {
            log.debug("validateInboundRequest: authenticated " + username);
        }
    }

    /**
     * Notarizes the outbound SOAP response with the license of the context's LicenseHolder.
     * Faults are passed through.
     */
    public void notarizeOutboundResponse(SOAPMessageContext context) throws VignetteSecurityException, SOAPException {
        SOAPMessage msg = getMessage(context);
        // Faults are sent without a license notarization.
        if (msg.getSOAPPart().getEnvelope().getBody().hasFault()) {
            return;
        }

        new VignetteLicenseNotary().notarize(new OutboundSOAPResponse(withHeader(msg)), getLicense(context));
    }

    private SOAPMessage getMessage(SOAPMessageContext context) throws VignetteSecurityException {
        SOAPMessage msg = context.getMessage();
        if (msg == null) {
            throw new VignetteSecurityException(Messages.getMessage("17"));
        }
        return msg;
    }

    /**
     * Adds a SOAP header to an outbound message that has none, so that the notaries can write
     * into it.
     */
    private SOAPMessage withHeader(SOAPMessage msg) throws SOAPException {
        SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
        // SAAJ's addHeader fails when a header already exists, hence the check.
        if (envelope.getHeader() == null) {
            envelope.addHeader();
        }
        return msg;
    }

    private String getLicense(SOAPMessageContext context) {
        LicenseHolder licenseHolder = (LicenseHolder) context.get(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);
        // Without a holder the license is null, and the notary receives null.
        return licenseHolder == null ? null : licenseHolder.getLicense();
    }
}
