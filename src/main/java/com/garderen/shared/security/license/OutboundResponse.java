/*
 * Contract for a response that a license notary signs: the supports methods tell the notary which
 * setters it may call, and getSOAPMessage supplies the message whose header gets signed.
 */
package com.garderen.shared.security.license;

import java.util.Map;
import java.util.Set;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

public interface OutboundResponse {

    boolean supportsHeaders();

    boolean supportsCookies();

    boolean supportsSOAPHeader();

    boolean supportsQueryString();

    public void setHeaders(Map headers);

    public void setCookies(Set cookies);

    public void setSOAPHeader(Document headerElement);

    public void setQueryStringParams(Map queryStringParams);

    public SOAPMessage getSOAPMessage();
}
