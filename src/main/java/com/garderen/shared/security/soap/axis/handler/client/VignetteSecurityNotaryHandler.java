package com.garderen.shared.security.soap.axis.handler.client;

import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.soap.axis.handler.AxisSecurityHelper;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;

/**
 * Client Axis Handler. Generates the WSS Username and License Token for the
 * request and insert it into the WSS Security Header in the request.
 * Reads the License Token from the response.
 * 
 */
public class VignetteSecurityNotaryHandler extends BasicHandler
{
    /** holds a AxisSecurityHelper object */
    protected AxisSecurityHelper securityHelper = new AxisSecurityHelper();

    /**
     * This is the method that gets invoked when the request or response soap
     * message have been received based on where in the soap service the handler
     * has been deployed.
     */
    public void invoke(MessageContext context) throws AxisFault
    {
        // Before the pivot the message is the outbound request; after it, the message is the
        // inbound response. Any exception, checked or not, is wrapped by AxisFault.makeFault, so
        // callers only ever see an AxisFault.
        try
        {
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
            throw AxisFault.makeFault(e);
        }

    }

    /**
     * Handles outbound soap request, generates and inserts the WSS Username and
     * License Token into the WSS Security Header in the SOAP Request.
     * 
     * @throws AxisFault,
     *             VignetteSecurityException.
     */
    private void handleRequest(MessageContext messageContext) throws AxisFault,
            VignetteSecurityException
    {
        // Fails if the context has no message or no UsernameLookup property.
        securityHelper.notarizeOutboundRequest(messageContext);
    }

    /**
     * Handles inbound soap response, and stores the License Token from the
     * SOAP Response in the license holder.
     * 
     * @throws Exception,
     *             VignetteSecurityException.
     */
    private void handleResponse(MessageContext messageContext) throws Exception, VignetteSecurityException
    {
        // A fault response is passed through without reading a license.
        securityHelper.validateInboundResponse(messageContext);
    }
}
