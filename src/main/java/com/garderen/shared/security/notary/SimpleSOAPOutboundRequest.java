/*
 * Wraps a SOAPMessage given at construction and reports SOAP support, so a notary will read the
 * message. setSOAPHeader only stores the Document for getSoapHeader and does not alter the
 * message.
 */
package com.garderen.shared.security.notary;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public class SimpleSOAPOutboundRequest extends SimpleHTTPOutboundRequest {

  private SOAPMessage soapMessage = null;
  private Document soapHeader;

  public SimpleSOAPOutboundRequest(final SOAPMessage soapMessage) {
    this.soapMessage = soapMessage;
  }

  public boolean supportsSOAPHeader() {
    return true;
  }

  public void setSOAPHeader(final Document headerElement) {
    this.soapHeader = headerElement;
  }

  public Document getSoapHeader() {
    return this.soapHeader;
  }

  public SOAPMessage getSOAPMessage() {
    return this.soapMessage;
  }

}
