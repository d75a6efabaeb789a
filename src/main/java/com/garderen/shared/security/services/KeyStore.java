package com.garderen.shared.security.services;

import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.VignetteSecurityException;

/**
 * Retrieves the shared key from the security configuration.
 */
public class KeyStore {

  /**
   * The shared key comes straight from the configuration, with no other source consulted.
   */
  public static String getKey(final SecurityConfiguration securityConfig) throws VignetteSecurityException {
    // look in the global security configuration settings
    return securityConfig.getSharedKey();
  }

}
