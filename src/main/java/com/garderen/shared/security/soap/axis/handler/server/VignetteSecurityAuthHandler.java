package com.garderen.shared.security.soap.axis.handler.server;

import com.garderen.shared.security.exception.SecurityHeaderNotFoundException;
import com.garderen.shared.security.exception.SecurityNotaryException;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.soap.axis.handler.AxisSecurityHelper;

import javax.xml.soap.SOAPException;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * Server Authentication Axis Handler. Authenticates the WSS
 * Security header in the inbound soap request and notarizes the License Token
 * in the outbound soap response.
 * 
 */
public class VignetteSecurityAuthHandler extends BasicHandler
{
	
	/**
	 * No configuration adapter is set on this helper in this class, so inbound authentication uses
	 * the default SecurityConfiguration.
	 */
	protected AxisSecurityHelper securityHelper = new AxisSecurityHelper();

    /**
     * This is the method that gets invoked when the request or resonse soap
     * message have been received based on where in the soap service the handler
     * has been deployed.
     */
    public void invoke(MessageContext context) throws AxisFault
    {
        try
        {
            // Before the pivot the message is the inbound request to authenticate; after it, the
            // message is the outbound response to notarize.
            if (!context.getPastPivot())
            {                
                handleRequest(context);

            }
            else
            {
                handleResponse(context);
            }
        }
        catch (Exception e)
        {
            // Every failure, including a missing security header, reaches the caller as an
            // AxisFault.
            throw AxisFault.makeFault(e);
        }
    }

    /**
     * Handles inbound soap request, authenticates the WSS Username and the
     * License Token in the WSS Security Header in the SOAP Request.
     * 
     * @throws AxisFault,
     *             SecurityHeaderNotFoundException, VignetteSecurityException.
     */
    private void handleRequest(MessageContext messageContext) throws AxisFault,
            SecurityHeaderNotFoundException, VignetteSecurityException
    {				
		securityHelper.validateInboundRequest(messageContext);

    }

    /**
     * Handles outbound soap response, and notarizes the License Token into
     * the SOAP Response.
     * 
     * @throws AxisFault,
     *             SecurityNotaryException, SOAPException.
     */
    private void handleResponse(MessageContext messageContext) throws AxisFault,
            SecurityNotaryException, SOAPException
    {
		securityHelper.notarizeOutboundResponse(messageContext);
    }
}
