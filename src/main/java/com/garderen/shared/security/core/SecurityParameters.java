/*
 * Holds the six string parameters shared by subclasses such as SSOCookie. It offers getters, a
 * lookup by configured key name, and a consistency check that subclasses call after setting the
 * fields.
 */
package com.garderen.shared.security.core;

import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.i18n.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class SecurityParameters {
	
	/**
	 * Static, so every instance and subclass shares one logger.
	 */
	protected static transient Log logger = LogFactory.getLog(SecurityParameters.class);
	
	protected String username;
	protected String digestHash;
	protected String timestamp;
	protected String algorithm;
	protected String nonce;
	protected String license;
	
	protected void validate() {
		logger.debug("validate: LOG_START");
		
		// The check applies only when a username is present: then digest hash, timestamp and nonce
		// must all be non-null. Algorithm and license are never checked, and with no username the
		// method passes whatever else is null.
		if (username != null) {
			if (digestHash == null) {
				throw new IllegalArgumentException(Messages.getMessage("8", "Digest Hash"));
			} else if (timestamp == null) {
				throw new IllegalArgumentException(Messages.getMessage("8", "Timestamp"));
			} else if (nonce == null) {
				throw new IllegalArgumentException(Messages.getMessage("8", "Nonce"));
			}
		}
		
		logger.debug("validate: LOG_END");
	}
	
	/**
	 * Maps a configured key name to its field, using the same names as the cookie format. A key
	 * matching none of the six names returns null.
	 */
	public String lookup(String key) {
		if (SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.USERNAME_KEY).equals(key)) {
			return getUsername();
		} else if (SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.NONCE_KEY).equals(key)) {
			return getNonce();
		} else if (SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.TIMESTAMP_KEY).equals(key)) {
			return getTimestamp();
		} else if (SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.DIGEST_HASH_KEY).equals(key)) {
			return getDigestHash();
		} else if (SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.ALGORITHM_KEY).equals(key)) {
			return getAlgorithm();
		} else if (SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.LICENSE_KEY).equals(key)) {
			return getLicense();
		}
		
		return null;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getDigestHash() {
		return this.digestHash;
	}
	
	public String getTimestamp() {
		return this.timestamp;
	}
	
	public String getAlgorithm() {
		return this.algorithm;
	}
	
	public String getNonce() {
		return this.nonce;
	}
	
	public String getLicense() {
		return this.license;
	}
}
