/*
 * Makes 16-byte random nonces from one shared SHA1PRNG SecureRandom set up at class load.
 * getEncodedNonce returns them Base64-encoded as 24 characters, and getNonce wraps the raw bytes
 * in a Nonce. Both methods synchronize on the class, so callers use the generator one at a time.
 */
package com.garderen.shared.security.services;

import com.garderen.shared.security.notary.Nonce;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * NonceGenerator provides methods to create nonce values to use in
 * PasswordDigest authentication.
 */
public class NonceGenerator {

  protected static transient Log log = LogFactory.getLog(NonceGenerator.class);

  private static SecureRandom random = null;

  private static final int NONCE_LENGTH = 16;

  
  static {
    try {
      random = SecureRandom.getInstance("SHA1PRNG");
    } catch (NoSuchAlgorithmException e) {
      // If the algorithm is missing, only an error is logged and random stays null.
      log.error("Unable to initialize random value.",e);
    }
  }


  protected synchronized static String getEncodedNonce() {
    byte[] nonceValue = new byte[NONCE_LENGTH];
    random.nextBytes(nonceValue);
    return Base64.encode(nonceValue);
  }
  

  protected synchronized static Nonce getNonce() {
    byte[] nonceValue = new byte[NONCE_LENGTH];
    random.nextBytes(nonceValue);
    return new Nonce(nonceValue);
  }
  
}
