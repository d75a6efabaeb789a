/*
 * Carries six security parameters to and from a servlet cookie. The cookie value is Base64 text
 * made of newline-separated key``value lines. The field constructors store the values, run the
 * inherited validate check and take the max age from the configuration, and getCookie then
 * serializes them through constructCookieValue. The Cookie constructor goes the other way,
 * decoding and splitting the value in deconstructCookieValue without validating it. Key names in
 * both directions come from SecurityConfiguration.getSecurityKeyName, so the writer and the reader
 * must resolve the same names.
 */
package com.garderen.shared.security.core;

import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.services.Base64;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

public class SSOCookie extends SecurityParameters {

	/**
	 * Stays -1 for a cookie parsed from a request. In the servlet API a negative max age gives a
	 * cookie that lasts only for the browser session.
	 */
	private int maxAge = -1;
	private SecurityConfiguration securityConfig;
	{
		// This instance initializer runs before any constructor body, so the default configuration
		// is in place unless the seven-argument constructor replaces it with a non-null one.
		securityConfig = SecurityConfiguration.getDefault();
	}
	
	private static final String PART_DELIMITER = "\n";
	private static final String KEY_VALUE_SEPERATOR = "``";
	
	public SSOCookie(Cookie cookie) throws VignetteSecurityException {
		super();
		
		// Fields not found in the decoded value stay null, and validate is not called on this
		// path.
		deconstructCookieValue(cookie.getValue());
	}
	
	public SSOCookie(String userName, String digestHash, String timestamp, String nonce, String algorithm, String license) {
		// Passing null keeps the default configuration set by the instance initializer.
		this(null, userName, digestHash, timestamp, nonce, algorithm, license);
	}
	
	public SSOCookie(SecurityConfiguration securityConfig, String userName, String digestHash, String timestamp, String nonce, String algorithm, String license) {
		super();
		
		if (securityConfig != null) {
			this.securityConfig = securityConfig;
		}
		
		this.username = userName;
		this.digestHash = digestHash;
		this.timestamp = timestamp;
		this.nonce = nonce;
		this.algorithm = algorithm;
		this.license = license;
		
		// Must run after all fields are set, because it reads them. It throws
		// IllegalArgumentException before maxAge is assigned.
		validate();
		
		this.maxAge = this.securityConfig.getMaxCookieAge();
	}
	
	public Cookie getCookie() {
		String cookieName = SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.COOKIE_NAME);
		String cookieValue = constructCookieValue();
		
		Cookie returnCookie = new Cookie(cookieName, cookieValue);
		returnCookie.setMaxAge(this.maxAge);
		
		return returnCookie;
	}
	
	private void deconstructCookieValue(String value) throws VignetteSecurityException {
		String concat = Base64.decode(value);
		
		// Each line is one key``value pair. The trailing delimiter written by constructCookieValue
		// adds no extra element, because split drops trailing empty strings.
		String[] parts = concat.split(PART_DELIMITER);
		
		Map partMap = new HashMap();
		for (int i=0; i<parts.length; i++) {
			String[] subParts = parts[i].split(KEY_VALUE_SEPERATOR);
			// A line such as username`` splits to a single element, so the empty value is skipped
			// and the field reads back as null, which matches the empty text written for a null
			// field. If a key repeats, its last value wins.
			if (subParts.length > 1)
				partMap.put(subParts[0], subParts[1]);
		}
		
		username = (String) partMap.get(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.USERNAME_KEY));
		digestHash = (String) partMap.get(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.DIGEST_HASH_KEY));
		timestamp = (String) partMap.get(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.TIMESTAMP_KEY));
		nonce = (String) partMap.get(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.NONCE_KEY));
		algorithm = (String) partMap.get(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.ALGORITHM_KEY));
		license = (String) partMap.get(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.LICENSE_KEY));
	}
	
	// Builds one "key``value" line per field and Base64-encodes the result
	private String constructCookieValue() {
		StringBuffer source = new StringBuffer();
		
		source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.USERNAME_KEY)).append(KEY_VALUE_SEPERATOR);
		if (username != null) {
			source.append(username);
		}
		source.append(PART_DELIMITER);

		source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.NONCE_KEY)).append(KEY_VALUE_SEPERATOR);
		if (nonce != null) {
			source.append(nonce);
		}
		source.append(PART_DELIMITER);

		source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.TIMESTAMP_KEY)).append(KEY_VALUE_SEPERATOR);
		if (timestamp != null) {
			source.append(timestamp);
		}
		source.append(PART_DELIMITER);
		
		source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.DIGEST_HASH_KEY)).append(KEY_VALUE_SEPERATOR);
		if (digestHash != null) {
			source.append(digestHash);
		}
		source.append(PART_DELIMITER);

		source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.ALGORITHM_KEY)).append(KEY_VALUE_SEPERATOR);
		if (algorithm != null) {
			source.append(algorithm);
		}
		source.append(PART_DELIMITER);
		
		source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.LICENSE_KEY)).append(KEY_VALUE_SEPERATOR);
		if (license != null) {
			source.append(license);
		}
		source.append(PART_DELIMITER);
		
		// The order of keys does not matter to the reader, which looks each one up by name.
		return Base64.encode(source.toString());
	}
	
	/**
	 * Round-trips sample values through getCookie and the Cookie constructor, then prints whether
	 * each field except license comes back equal.
	 */
	public static void main(String[] args) {
		String username = "myuser";
		String nonce = "abcdefg";
		String timestamp = "123456";
		String digestHash = "ABCDEFG";
		String algorithm = "SHA-256";
		String license = "license";
		
		SSOCookie ssoCookie = new SSOCookie(username, digestHash, timestamp, nonce, algorithm, license);
		Cookie cookie = ssoCookie.getCookie();
	
		try {
			SSOCookie newSSOCookie = new SSOCookie(cookie);
			
			System.out.println("Do usernames check? " + username.equals(newSSOCookie.username));
			System.out.println("Do nonces check? " + nonce.equals(newSSOCookie.nonce));
			System.out.println("Do timestamps check? " + timestamp.equals(newSSOCookie.timestamp));
			System.out.println("Do digests check? " + digestHash.equals(newSSOCookie.digestHash));
			System.out.println("Do algorithms check? " + algorithm.equals(newSSOCookie.algorithm));
			
		} catch (VignetteSecurityException e) {
			e.printStackTrace();
		}
	}
}
