/*
 * Plain HTTP request with no SOAP support: supportsSOAPHeader returns false, and setting a header
 * or reading the SOAP message throws UnsupportedOperationException.
 */
package com.garderen.shared.security.notary;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public class SimpleHTTPOutboundRequest extends BaseHTTPOutboundRequest implements OutboundRequest {

  public boolean supportsSOAPHeader() {
    return false;
  }

  public void setSOAPHeader(final Document headerElement) {
    throw new UnsupportedOperationException("SOAP Headers not supported.");
  }

  public SOAPMessage getSOAPMessage() {
    throw new UnsupportedOperationException("SOAP Headers not supported.");
  }
  
}
