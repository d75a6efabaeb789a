/*
 * Builds and checks password digests, timestamps and nonces for request verification. A digest is
 * SHA-256 over the decoded nonce bytes, the UTF-8 timestamp and the UTF-8 shared key from
 * KeyStore, encoded as Base64. verifyDigestHash recomputes the digest and compares strings.
 * Timestamps and nonces come from TimeService and NonceGenerator. isNonceIsUnique records each new
 * nonce in one static NonceCache built at class load, so a nonce passes only once while it stays
 * cached.
 */
package com.garderen.shared.security.services;

import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.i18n.Messages;
import com.garderen.shared.security.notary.Nonce;

import java.security.MessageDigest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DigestUtilityServices provides java utilities for verifying requests.
 */
public class DigestUtilityServices {

  /**
   * Charset for the timestamp and key bytes; the nonce is Base64-decoded instead.
   */
  private static final String DEFAULT_ENCODING = "UTF-8";

  protected static transient Log log = LogFactory.getLog(DigestUtilityServices.class);

  /**
   * The default NonceCache instance.
   */
  private static NonceCache defaultNonceCache;

  static {
    SecurityConfiguration defaultSecurityConfig = SecurityConfiguration.getDefault();
    // The cache lifetime is twice the drift value, in whole seconds rounded up. For example, a
    // drift of 30000 ms gives a ttl of 60 seconds.
    int ttl = (defaultSecurityConfig.getMaxDriftTime()*2 + 999)/1000;
    // The size limit and whether the cache evicts when full come from the default configuration,
    // not from any configuration passed to the methods below.
    defaultNonceCache = new NonceCache(defaultSecurityConfig.getNonceCacheMaxElements(),ttl,defaultSecurityConfig.getNonceCacheExpireOnMaxElements());
  }

  public static String getTimeInstance() {
    return TimeService.getTimeInstance();
  }

  /**
   * A timestamp that does not parse surfaces as VignetteSecurityException. A parsed time passes
   * when it lies within the configured drift of now, on either side.
   */
  public static boolean verifyTimestampIsValid(final SecurityConfiguration securityConfig, final String timestamp) throws VignetteSecurityException {
    return TimeService.isRequestTimestampValid(securityConfig, TimeService.parseDate(timestamp));
  }

  public static boolean isNonceIsUnique(final String nonce) throws VignetteSecurityException {
    if (log.isDebugEnabled()) {
      log.debug("isNonceIsUnique: LOG_START");
    }
    boolean result = true;
    // Without a cache, every nonce counts as unique.
    if (defaultNonceCache != null) {
      // The check and the put are one step, so two requests with the same nonce cannot both pass.
      synchronized (defaultNonceCache) {
        result = (defaultNonceCache.get(nonce) == null);
        if (result) {
          try {
            // Storing may throw IllegalStateException from NonceCache when it is full and set not
            // to evict, or is not alive. That is rethrown as VignetteSecurityException, so the
            // caller gets an exception instead of a result.
            defaultNonceCache.put(new Element(nonce, nonce));
          } catch (IllegalStateException e) {
            throw new VignetteSecurityException(e);
          }
        }
      }
    }
    if (log.isDebugEnabled()) {
      log.debug("isNonceIsUnique: LOG_END");
    }    
    return result;
  }

  public static String getEncodedNonce() {
    return NonceGenerator.getEncodedNonce();
  }

  public static Nonce getNonce() {
    return NonceGenerator.getNonce();
  }

  /**
   * Reads the shared key from the given configuration, then digests with it.
   */
  public static String getDigestHash(final SecurityConfiguration securityConfig, final String encodedNonce, final String timeInstance, final String algorithm) throws VignetteSecurityException {
    // get key
    String key = getKey(securityConfig);
    return getDigestHash(encodedNonce, timeInstance, key, algorithm);
  }

  public static String getSupportedAlgorithm(final SecurityConfiguration securityConfig) {
    return securityConfig.getSupportedAlgorithm();
  }

  private static String getKey(final SecurityConfiguration securityConfig) throws VignetteSecurityException {
    return KeyStore.getKey(securityConfig);
  }

  /**
   * A null nonce, time or key is rejected with IllegalArgumentException before hashing; an empty
   * string passes through.
   */
  public static String getDigestHash(final String encodedNonce, final String timeInstance, final String key, final String algorithm) throws VignetteSecurityException {
    if (encodedNonce == null) {
      throw new IllegalArgumentException(Messages.getMessage("8","Nonce"));
    }
    if (timeInstance == null) {
      throw new IllegalArgumentException(Messages.getMessage("8","Time Instance"));
    }
    if (key == null) {
      throw new IllegalArgumentException(Messages.getMessage("8","Key"));
    }
    return doPasswordDigest(encodedNonce, timeInstance, key);
  }


  private static String doPasswordDigest(final String nonce, final String created, final String password) throws VignetteSecurityException {
    String passwdDigest = null;
    try {
      // The nonce is hashed as raw bytes, so its Base64 form is decoded first; a 24-character
      // nonce from NonceGenerator yields 16 bytes.
      byte[] nonceBytes = Base64.decodeGetBytes(nonce);
      byte[] createdBytes = created.getBytes(DEFAULT_ENCODING);
      byte[] passwordBytes = password.getBytes(DEFAULT_ENCODING);

      // add all arrays into one array
      byte[] digestInput = new byte[nonceBytes.length + createdBytes.length + passwordBytes.length];

      int i = 0;
      int count = 0;

      // Copies the three arrays in order into digestInput. For example, 16 nonce bytes plus a
      // 20-byte time string give a key that starts at index 36.
      for (i = 0; i < nonceBytes.length; i++) {
        digestInput[count++] = nonceBytes[i];
      }
      for (i = 0; i < createdBytes.length; i++) {
        digestInput[count++] = createdBytes[i];
      }
      for (i = 0; i < passwordBytes.length; i++) {
        digestInput[count++] = passwordBytes[i];
      }

      // SHA-256 gives 32 bytes, which Base64 turns into a 44-character string.
      MessageDigest sha = MessageDigest.getInstance("SHA-256");
      sha.reset();
      sha.update(digestInput);
      byte[] hash = sha.digest();
      passwdDigest = Base64.encode(hash);
    } catch (Exception e) {
      // Any failure, including a missing digest algorithm or charset, becomes
      // VignetteSecurityException.
      throw new VignetteSecurityException(e);
    }

    return passwdDigest;
  }


  /**
   * The supplied hash must match character for character. A null hash gives false, while a null
   * nonce or time throws from getDigestHash.
   */
  public static boolean verifyDigestHash(final SecurityConfiguration securityConfig, final String hash, final String nonce, final String createdTime, final String algorithm) throws VignetteSecurityException {
    String newHash = getDigestHash(securityConfig, nonce, createdTime, algorithm);
    return newHash.equals(hash);
  }

}
