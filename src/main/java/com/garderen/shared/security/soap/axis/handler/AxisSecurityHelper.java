/*
 * Gives Axis handlers the security steps for both ends of a SOAP exchange. On the client,
 * notarizeOutboundRequest adds the username and license to the request through a Notary, and
 * validateInboundResponse copies the license from the reply into the LicenseHolder found in the
 * context. On the server, validateInboundRequest authenticates the request and puts a new
 * LicenseHolder in the context, and notarizeOutboundResponse later reads that holder to notarize
 * the reply. The LicenseHolder stored under LICENSE_HOLDER_OBJECT_PROPERTY_NAME in the
 * MessageContext is what links the request and response phases. configAdapter stays null, and
 * securityConfig keeps its no-argument default, until setConfigAdapter is called.
 */
package com.garderen.shared.security.soap.axis.handler;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.SecurityHeaderNotFoundException;
import com.garderen.shared.security.exception.SecurityNotaryException;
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

import java.util.Enumeration;
import java.util.Vector;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;

/**
 * Defines helper method for use by Axis Handlers - white authentication and
 * authorization security utilities.
 */
public class AxisSecurityHelper
{
    /** holds a ConfigurationAdapter object */
    private ConfigurationAdapter configAdapter = null;

    /** holds a SecurityConfiguration object */
    private SecurityConfiguration securityConfig = new SecurityConfiguration();

    /** Constructor. */
    public AxisSecurityHelper()
    {
        super();
    }

    /**
     * Gets the ConfigurationAdapter.
     * 
     * @return the ConfigurationAdapter.
     */
    public ConfigurationAdapter getConfigurationAdatper()
    {

        // Null until setConfigAdapter has been called; notarizeOutboundRequest passes this value
        // to NotaryFactory.
        return configAdapter;
    }

    /**
     * Sets the ConfigurationAdapter.
     * 
     * @param configAdapter
     *            - the ConfigurationAdapter.
     */
    public void setConfigAdapter(ConfigurationAdapter configAdapter)
    {
        this.configAdapter = configAdapter;
        // The configuration is rebuilt from the adapter, so validateSecurityHeader authenticates
        // against the new settings rather than the default created with the field.
        this.securityConfig = new SecurityConfiguration(configAdapter);
    }

    /**
     * Notarizes the outbound SOAP Request.
     * 
     * @throws AxisFault,
     *             VignetteSecurityException.
     */
    public void notarizeOutboundRequest(MessageContext context) throws AxisFault, VignetteSecurityException
    {
        SOAPMessage msg = context.getMessage();
        if (msg == null)
        {
            throw new AxisFault(Messages.getMessage("17"));
        }

        // The caller must put a UsernameLookup in the context beforehand, because it is required,
        // while the license below is optional.
        UsernameLookup userNameLookup = (UsernameLookup) context.getProperty(ConfigurationAdapter.USERNAME_LOOKUP_OBJECT_PROPERTY_NAME);
        if (userNameLookup == null)
        {
            throw new AxisFault(Messages.getMessage("16"));
        }

        // Without a LicenseHolder in the context, notarize receives a null license.
        String licenseString = null;
        LicenseHolder licenseHolder = (LicenseHolder) context.getProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);
        if (licenseHolder != null)
        {
            licenseString = licenseHolder.getLicense();
        }

        // A new Notary is obtained for each request, chosen by the factory from the current
        // configuration adapter.
        Notary notary = NotaryFactory.getNotary(this.getConfigurationAdatper());
        SimpleSOAPOutboundRequest soapRequest = new SimpleSOAPOutboundRequest(msg);

        // An actor in the context selects the four-argument notarize overload; without one the
        // three-argument form is used.
        String actor = (String) context.getProperty(ConfigurationAdapter.ACTOR_PROPERTY_NAME);

        if (actor != null)
        {
            notary.notarize(soapRequest, userNameLookup, licenseString, actor);
        }
        else
        {
            notary.notarize(soapRequest, userNameLookup, licenseString);
        }

    }

    /**
     * Notarizes the outbound SOAP Response.
     * 
     * @throws SecurityNotaryException,
     *             SOAPException, AxisFault.
     */
    public void notarizeOutboundResponse(MessageContext context) throws SecurityNotaryException, SOAPException,
            AxisFault
    {

        SOAPMessage msg = context.getMessage();
        if (msg == null)
        {
            throw new AxisFault(Messages.getMessage("17"));
        }

        // Check to see if the response is a soap fault. If it is a soap fault
        // then do not
        // notarize the outbound response
        if (msg.getSOAPPart().getEnvelope().getBody().hasFault())
        {
            // Fault replies leave here without being notarized, and the context is not touched.
            return;
        }

        OutboundSOAPResponse soapResponse = new OutboundSOAPResponse(msg);

        String license = null;
        // On the server this is the holder stored by validateInboundRequest during the request
        // phase of the same exchange.
        LicenseHolder licenseHolder = (LicenseHolder) context.getProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);
        if (licenseHolder != null)
        {
            license = licenseHolder.getLicense();
        }

        VignetteLicenseNotary notary = new VignetteLicenseNotary();

        notary.notarize(soapResponse, license);

    }

    /**
     * Validates the inbound SOAP request headers for the username and the
     * license.
     * 
     * @throws AxisFault,
     *             VignetteSecurityException, SecurityHeaderNotFoundException.
     */
    public void validateInboundRequest(MessageContext context) throws AxisFault, VignetteSecurityException,
            SecurityHeaderNotFoundException
    {
        // mustUnderstand headers are marked as processed first, before the message is checked or
        // authenticated, so an unreadable envelope faults here.
        handleMustUnderstand(context);

        SOAPMessage msg = context.getMessage();

        if (msg == null)
        {
            throw new AxisFault(Messages.getMessage("17"));
        }

        // Authentication failure throws, so the username and license below are set only for a
        // request that passed.
        InboundSOAPRequest soapRequest = validateSecurityHeader(msg);

        context.setUsername(soapRequest.getUserName());

        String license = soapRequest.getLicense();
        // A holder is created even when the license is null, and it replaces any holder already
        // stored under this property.
        LicenseHolder licenseHolder = new LicenseHolder(license);
        context.setProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME, licenseHolder);
    }

    /**
     * Needs only the message and securityConfig, not a context, so callers can authenticate a
     * SOAPMessage directly and then read the username and license from the returned request.
     */
    public InboundSOAPRequest validateSecurityHeader(SOAPMessage msg) throws  VignetteSecurityException
    {
        InboundSOAPRequest soapRequest = new InboundSOAPRequest(msg);

        Authenticator auth = new Authenticator();

        auth.authenticate(securityConfig, soapRequest);
        return soapRequest;
    }

    /**
     * Validates the inbound SOAP Response headers for the license.
     * 
     * @throws AxisFault,
     *             SOAPException, VignetteSecurityException.
     */
    public void validateInboundResponse(MessageContext context) throws AxisFault, SOAPException,
            VignetteSecurityException
    {

        // mustUnderstand headers are marked as processed on the response as well, before the fault
        // check.
        handleMustUnderstand(context);
        SOAPMessage msg = context.getMessage();

        if (msg == null)
        {
            throw new AxisFault(Messages.getMessage("17"));
        }

        // Check to see if the response is a soap fault. If it is a soap fault
        // then do not
        // read the license from the inbound response
        if (msg.getSOAPPart().getEnvelope().getBody().hasFault())
        {
            return;
        }

        InboundSOAPResponse soapResponse = new InboundSOAPResponse(msg);

        String licenseString = soapResponse.getLicense();
        // The client caller is expected to have placed this holder in the context before sending.
        LicenseHolder licenseHolder = (LicenseHolder) context.getProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);

        // The holder is updated in place, so whoever supplied it sees the new license; without a
        // holder, the license read from the reply is dropped.
        if (licenseHolder != null)
        {
            licenseHolder.setLicense(licenseString);
        }
    }

    /**
     * Handle must understand soap header elements.
     * 
     * @param context -
     *            message context.
     */
    private void handleMustUnderstand(MessageContext context) throws AxisFault
    {
        // getCurrentMessage returns the request or the response depending on the phase, so one
        // method serves both validate paths.
        Message currentMsg = context.getCurrentMessage();
        if (currentMsg == null)
        {
            throw new AxisFault(Messages.getMessage("17"));
        }

        // Fault if there is no SOAP Envelope.
        SOAPEnvelope env = currentMsg.getSOAPEnvelope();
        if (env == null)
        {
            throw new AxisFault(Messages.getMessage("18"));
        }

        // Mark all soap:mustUnderstand headers as processed.
        Vector headers = env.getHeaders();
        // A message with no headers passes without changes.
        if (headers != null)
        {
            Enumeration enumeration = headers.elements();
            while (enumeration.hasMoreElements())
            {
                SOAPHeaderElement header = (SOAPHeaderElement) enumeration.nextElement();
                // Only headers flagged mustUnderstand are marked; other headers are left as they
                // are.
                if (header.getMustUnderstand())
                {
                    header.setProcessed(true);
                }
            }
        }
    }

}
