/*
 * Carries an authenticator name and a secure secret as plain strings, filled through setters or a
 * small fluent Builder.
 */
package com.weldero.cem.otds.datamodel;

public class ResourceAuthParams {
	
	private String authenticator;
	private String secureSecret;
	
	
	public String getAuthenticator() {
		return authenticator;
	}
	public void setAuthenticator(String authenticator) {
		this.authenticator = authenticator;
	}
	public String getSecureSecret() {
		return secureSecret;
	}
	public void setSecureSecret(String secureSecret) {
		this.secureSecret = secureSecret;
	}

	public static class Builder {
		private final ResourceAuthParams params = new ResourceAuthParams();

		/**
		 * Returns the same instance on every call, so builder methods called after build() still
		 * change an object already handed out.
		 */
		public ResourceAuthParams build() {
			return params;
		}

		public Builder authenticator(final String authenticator) {
			params.setAuthenticator(authenticator);
			return this;
		}

		public Builder secureSecret(final String secureSecret) {
			params.setSecureSecret(secureSecret);
			return this;
		}
	}
}
