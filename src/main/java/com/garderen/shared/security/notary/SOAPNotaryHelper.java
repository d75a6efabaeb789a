/*
 * Signs a user's request and holds the resulting WS-Security header. Every constructor ends in
 * init, which calls the inherited sign and then builds the header from the fields sign leaves
 * (digest hash, timestamp, nonce, algorithm) plus username, license and actor.
 * getSOAPHeaderElement then hands that header a SOAPHeader to work on. The actor stays
 * ConfigurationAdapter.DEFAULT_ACTOR unless a constructor taking an actor sets it.
 */
package com.garderen.shared.security.notary;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.core.WSSecurityHeader;
import com.garderen.shared.security.exception.VignetteSecurityException;

import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

public class SOAPNotaryHelper extends HTTPRequestNotaryHelper {

  private WSSecurityHeader header;
  protected String actor = ConfigurationAdapter.DEFAULT_ACTOR;

  public SOAPNotaryHelper(final String username) throws VignetteSecurityException {
    this(username, (String)null, null);
  }

  public SOAPNotaryHelper(final String username, final ConfigurationAdapter configAdapter) throws VignetteSecurityException {
    this(username, null, configAdapter);
  }

  public SOAPNotaryHelper(final String username, final String license) throws VignetteSecurityException {
    this(username, license, null);
  }

  public SOAPNotaryHelper(final String username, final String license, final ConfigurationAdapter configAdapter) throws VignetteSecurityException {
    super(username, license, configAdapter);
    init();
  }

  public SOAPNotaryHelper(final String username, final ConfigurationAdapter configAdapter, final String actor) throws VignetteSecurityException {
    this(username, null, configAdapter, actor);
    init();
  }

  public SOAPNotaryHelper(final String username, final String license, final ConfigurationAdapter configAdapter, final String actor) throws VignetteSecurityException {
    this(username, license, configAdapter);
    // The chained constructor has already run init with the default actor, so init runs again here
    // to rebuild the header with this actor.
    this.actor = actor;
    init();
  }

  private void init() throws VignetteSecurityException {
    super.sign();
    header = new WSSecurityHeader(username, digestHash, timestamp, nonce, algorithm, license, actor);
  }

  public SOAPHeaderElement getSOAPHeaderElement(final SOAPHeader soapHeader) throws VignetteSecurityException {
    return header.getSOAPHeaderElement(soapHeader);
  }
  
}
