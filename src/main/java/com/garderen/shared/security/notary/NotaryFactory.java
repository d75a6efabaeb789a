/*
 * Supplies a Notary by handing a configuration adapter to the inherited getNotaryFromAdapter and
 * casting the result. The no-argument form passes null, and main loads one that way and prints its
 * class.
 */
package com.garderen.shared.security.notary;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.exception.VignetteSecurityException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotaryFactory extends BaseNotaryFactory {
  protected static transient Log log = LogFactory.getLog(NotaryFactory.class);

  /**
   * The cast fails with ClassCastException if the returned object is not a Notary.
   */
  public static Notary getNotary(final ConfigurationAdapter configAdapter) throws VignetteSecurityException {
    return (Notary)getNotaryFromAdapter(configAdapter);
  }

  public static Notary getNotary() throws VignetteSecurityException {
    return getNotary(null);
  }

  public static void main(final String[] args) {
    try {
      Notary notary = getNotary();
      System.out.println("Notary loaded: "+notary.getClass().toString());
    } catch (VignetteSecurityException e) {
      e.printStackTrace();
    }
  }

}
