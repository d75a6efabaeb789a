/*
 * Request contract with optional SOAP support: callers check supportsSOAPHeader before setting a
 * header or reading the SOAP message.
 */
package com.garderen.shared.security.notary;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public interface OutboundRequest extends BaseOutboundRequest {

  public boolean supportsSOAPHeader();
  public void setSOAPHeader(final Document headerElement);
  public SOAPMessage getSOAPMessage();

}
