/*
 * Authenticates the WS-Security header of inbound SOAP requests in a JAX-RPC server chain and
 * notarizes the license into outbound replies. In the request phase, the username and license from
 * the authenticated request are stored as context properties. In the response phase, the
 * LicenseHolder from the same context supplies the license to notarize. A request with no security
 * header is let through with nothing stored, and other failures are turned into SOAP fault
 * exceptions. init must run before getHeaders, because only init sets handlerInfo.
 */
package com.garderen.shared.security.soap.jaxrpc.handler.server;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.SOAPFaultExceptionFactory;
import com.garderen.shared.security.exception.SecurityHeaderNotFoundException;
import com.garderen.shared.security.exception.SecurityNotaryException;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.license.LicenseHolder;
import com.garderen.shared.security.license.OutboundSOAPResponse;
import com.garderen.shared.security.license.VignetteLicenseNotary;
import com.garderen.shared.security.validation.Authenticator;
import com.garderen.shared.security.validation.InboundSOAPRequest;
import com.garderen.shared.security.validation.InteropInboundSOAPRequest;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Server Authentication JAX-RPC Handler.
 * Authenticates the WSS Security header in the inbound soap request. 
 * 
 */
public class VignetteSecurityJAXRPCAuthHandler extends GenericHandler
{
    /** holds a SecurityConfiguration object */
    protected SecurityConfiguration securityConfig = SecurityConfiguration.getDefault(); 
    /**
     * Set only by init and read by getHeaders.
     */
    private HandlerInfo handlerInfo;
    
    public boolean handleRequest(MessageContext context)
    {
        // Assumes a SOAP message context; any other context type fails the cast.
        SOAPMessageContext smc = (SOAPMessageContext) context;
        SOAPMessage msg = smc.getMessage();
        try
        {
            InboundSOAPRequest soapRequest = handleRequestInternal(msg);
            String username = soapRequest.getUserName();
            // Stored under USERNAME_PROPERTY_NAME, unlike the Axis helper, which sets the context
            // username instead.
            context.setProperty(ConfigurationAdapter.USERNAME_PROPERTY_NAME, username);
            String license = soapRequest.getLicense();
            // A holder is stored only for a non-null license, so handleResponse then finds no
            // holder and notarizes with a null license.
            if(license != null)
            {
                LicenseHolder licenseHolder = new LicenseHolder(license);
                context.setProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME, licenseHolder);
            }
        }
        catch (SecurityHeaderNotFoundException e)
        {
        	// won't throw exception, just ignore it if there is no 
        	// security header.
        }
        catch (Exception e)
        {
            // Any other failure, including failed authentication, is rethrown as the exception the
            // factory builds, which stops the request.
            throw SOAPFaultExceptionFactory.getException(e);
        }
        // Returning true lets the handler chain continue.
        return true;
    }

    /**
     * Handles inbound soap request, authenticates the WSS Username and the
     * License Token in the WSS Security Header in the SOAP Request.
     * 
     * @throws VignetteSecurityException.
     */
    public InboundSOAPRequest handleRequestInternal(SOAPMessage msg) throws VignetteSecurityException
    {
    	// The Interop request reader is used here, whereas AxisSecurityHelper uses the plain
    	// InboundSOAPRequest.
    	InboundSOAPRequest soapRequest = new InteropInboundSOAPRequest(msg);
 
        Authenticator auth = new Authenticator();

        auth.authenticate(securityConfig, soapRequest);
        return soapRequest;
    }

    public boolean handleResponse(MessageContext context)
    {
        SOAPMessageContext smc = (SOAPMessageContext) context;
        SOAPMessage msg = smc.getMessage();
        
        String license = null;
        // The holder is present only if handleRequest found a non-null license in this exchange.
        LicenseHolder licenseHolder = (LicenseHolder) context.getProperty(ConfigurationAdapter.LICENSE_HOLDER_OBJECT_PROPERTY_NAME);
        if (licenseHolder != null)
        {
        	license = licenseHolder.getLicense();
        }
        handleResponseInternal(msg, license); 
        return true;
    }

    /**
     * Public so a caller with only a message and a license string can notarize without a context;
     * fault replies are passed through unchanged.
     */
    public void handleResponseInternal(SOAPMessage msg, String license)
    {
        try
        {
        	// Check to see if the response is a soap fault.  If it is send it through.
        	
    		if (msg.getSOAPPart().getEnvelope().getBody().hasFault())
    			return;
 
    		OutboundSOAPResponse soapResponse = new OutboundSOAPResponse(msg);

            VignetteLicenseNotary notary = new VignetteLicenseNotary();
    		
    		// A null license is passed through to the notary unchanged.
    		notary.notarize(soapResponse, license);
    		
        }
        catch (SecurityNotaryException e)
        {
            throw SOAPFaultExceptionFactory.getException(e);
        }
        catch (SOAPException e)
        {
            // Both notary and SAAJ failures become SOAP fault exceptions, because handler methods
            // cannot throw checked exceptions.
            throw SOAPFaultExceptionFactory.getException(e);
        }
    }

    public void init(HandlerInfo info)
    {
        // The container passes the handler configuration here before the handler is used.
        this.handlerInfo = info;
    }

    public QName[] getHeaders()
    {
        // Reports the header QNames configured in HandlerInfo as the headers this handler
        // processes.
        return handlerInfo.getHeaders();
    }
}
