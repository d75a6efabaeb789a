/*
 * Notarizes outbound requests in two stages. The inherited notarize runs first. Only when it
 * returns true and the request supports SOAP headers does a SOAPNotaryHelper sign for the
 * looked-up user and receive the message's envelope header. The two-argument form passes a null
 * license, and the four-argument form also passes an actor. VignetteSecurityException and
 * SOAPException are rethrown as SecurityNotaryException, and the boolean from the inherited call
 * is returned unchanged.
 */
package com.garderen.shared.security.notary;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.exception.SecurityNotaryException;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.i18n.Messages;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VignetteSecurityNotary extends BaseVignetteSecurityNotary implements Notary {

  private static transient Log log = LogFactory.getLog(VignetteSecurityNotary.class);

  public VignetteSecurityNotary() {
    super(null);
  }
  
  public VignetteSecurityNotary(final ConfigurationAdapter configAdapter) {
    super(configAdapter);
  }

  public boolean notarize(final OutboundRequest outboundRequest, final UsernameLookup userLookup)
      throws SecurityNotaryException {
    return this.notarize(outboundRequest, userLookup, null);
  }

  public boolean notarize(final OutboundRequest outboundRequest, final UsernameLookup userLookup, final String license)
      throws SecurityNotaryException {
    // A false result skips the SOAP step entirely and is returned as is.
    boolean notarized = super.notarize(outboundRequest, userLookup, license);
    if (notarized) {
      try {
        // if the request is soap, add the soap header
        if (outboundRequest.supportsSOAPHeader()) {
          SOAPNotaryHelper soapNotary;
          // A null license picks the helper constructor without one.
          if (license == null) {
            // Constructing the helper already signs, so signing happens even if the message
            // checked below turns out to be null.
            soapNotary = new SOAPNotaryHelper(userLookup.getUsername(), this.getConfigurationAdapter());
          } else {
            soapNotary = new SOAPNotaryHelper(userLookup.getUsername(), license, this.getConfigurationAdapter());
          }
          SOAPMessage soapMessage = outboundRequest.getSOAPMessage();
          // A SOAP-capable request must supply a message; null is reported as
          // SecurityNotaryException.
          if (soapMessage == null) {
             throw new SecurityNotaryException(Messages.getMessage("6"));
          }
          if (log.isDebugEnabled()) {
        	  log.debug("notarize: SOAPMessage extracted from outboundRequest");
          }
          // Reaching the header goes through the SOAP part and the envelope, and either step may
          // throw SOAPException, which is wrapped below.
          soapNotary.getSOAPHeaderElement(soapMessage.getSOAPPart().getEnvelope().getHeader());
          if (log.isDebugEnabled()) {
        	  log.debug("notarize: SOAPHeaderElement added to SOAPMessage in outboundRequest");
          }
        }
      } catch (VignetteSecurityException e) {
        // The original exception is kept as the cause.
        throw new SecurityNotaryException(e.getMessage(), e);
      } catch (SOAPException e) {
        throw new SecurityNotaryException(e.getMessage(), e);
      }
      if (log.isDebugEnabled()) {
    	  log.debug("notarize: LOG_END");
      }
    }
    return notarized;
  }

  /**
   * Same flow as the three-argument form, except that the actor goes to the helper, so the header
   * is built with it instead of the default actor.
   */
  public boolean notarize(final OutboundRequest outboundRequest, final UsernameLookup userLookup, final String license, final String actor)
      throws SecurityNotaryException {
    boolean notarized = super.notarize(outboundRequest, userLookup, license);
    if (notarized) {
      try {
        // if the request is soap, add the soap header
        if (outboundRequest.supportsSOAPHeader()) {
          SOAPNotaryHelper soapNotary;
          if (license == null) {
            // Without a license, the three-argument helper constructor still carries the actor.
            soapNotary = new SOAPNotaryHelper(userLookup.getUsername(), this.getConfigurationAdapter(), actor);
          } else {
            soapNotary = new SOAPNotaryHelper(userLookup.getUsername(), license, this.getConfigurationAdapter(), actor);
          }
          SOAPMessage soapMessage = outboundRequest.getSOAPMessage();
          if (soapMessage == null) {
             throw new SecurityNotaryException(Messages.getMessage("6"));
          }
          if (log.isDebugEnabled()) {
        	  log.debug("notarize: SOAPMessage extracted from outboundRequest");
          }
          soapNotary.getSOAPHeaderElement(soapMessage.getSOAPPart().getEnvelope().getHeader());
          if (log.isDebugEnabled()) {
        	  log.debug("notarize: SOAPHeaderElement added to SOAPMessage in outboundRequest");
          }
        }
      } catch (VignetteSecurityException e) {
        throw new SecurityNotaryException(e.getMessage(), e);
      } catch (SOAPException e) {
        throw new SecurityNotaryException(e.getMessage(), e);
      }
      if (log.isDebugEnabled()) {
    	  log.debug("notarize: LOG_END");
      }
    }
    return notarized;
  }	
  
}
