/*
 * HTTP outbound response that also carries a SOAP message. Because it reports SOAP header support,
 * VignetteLicenseNotary reads the message given to the constructor and signs its header, while the
 * parent still stores headers, cookies and query params.
 */
package com.garderen.shared.security.license;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public class OutboundSOAPResponse extends OutboundHTTPResponse {

    private Document soapHeader;
    private SOAPMessage soapMessage = null;

    public OutboundSOAPResponse(SOAPMessage soapMessage) {
        this.soapMessage = soapMessage;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundHTTPResponse#supportsSOAPHeader()
     */
    public boolean supportsSOAPHeader() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundHTTPResponse#setSOAPHeader(org.w3c.dom.Document)
     */
    public void setSOAPHeader(Document headerElement) {
        // Only stores the document for getSoapHeader; the SOAP message held here is not changed.
        soapHeader = headerElement;
    }

    public Document getSoapHeader() {
        return soapHeader;
    }

    /* (non-Javadoc)
     * @see com.garderen.shared.security.license.OutboundResponse#getSOAPMessage()
     */
    public SOAPMessage getSOAPMessage() {
        return soapMessage;
    }
}
