/*
 * Holds a ticket, a user name, client data attributes, an authenticator, source and target
 * resource ids and a secure secret. Values are set through setters or through a fluent Builder
 * that fills one shared instance; build() hands back that instance, so the Builder and the
 * returned object stay linked. No field is checked, and any of them may stay null.
 */
package com.weldero.cem.otds.datamodel;

public class TicketParams {

	private String ticket;
	private String userName;
	/**
	 * Kept by reference: the setter stores the array it is given without copying, so later changes
	 * to that array show through this object.
	 */
	private BasicAttribute[] clientData;
	private String authenticator;
	private String sourceResourceId;
	private String targetResourceId;
	private String secureSecret;

	public String getAuthenticator() {
		return authenticator;
	}

	public void setAuthenticator(String authenticator) {
		this.authenticator = authenticator;
	}

	public BasicAttribute[] getClientData() {
		return clientData;
	}

	public void setClientData(BasicAttribute[] clientData) {
		this.clientData = clientData;
	}

	public String getSecureSecret() {
		return secureSecret;
	}

	public void setSecureSecret(String secureSecret) {
		this.secureSecret = secureSecret;
	}

	public String getSourceResourceId() {
		return sourceResourceId;
	}

	public void setSourceResourceId(String sourceResourceId) {
		this.sourceResourceId = sourceResourceId;
	}

	public String getTargetResourceId() {
		return targetResourceId;
	}

	public void setTargetResourceId(String targetResourceId) {
		this.targetResourceId = targetResourceId;
	}

	public String getTicket() {
		return ticket;
	}
	
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public static class Builder {
		/**
		 * Created once per Builder; every setting method writes into it directly.
		 */
		private final TicketParams params = new TicketParams();

		public TicketParams build() {
			return params;
		}

		public Builder authenticator(final String authenticator) {
			params.setAuthenticator(authenticator);
			return this;
		}

		/**
		 * Stores the caller's array itself; passing null leaves clientData null.
		 */
		public Builder clientData(final BasicAttribute[] clientData) {
			params.setClientData(clientData);
			return this;
		}

		public Builder secureSecret(final String secureSecret) {
			params.setSecureSecret(secureSecret);
			return this;
		}

		public Builder sourceResourceId(final String sourceResourceId) {
			params.setSourceResourceId(sourceResourceId);
			return this;
		}

		public Builder targetResourceId(final String targetResourceId) {
			params.setTargetResourceId(targetResourceId);
			return this;
		}

		public Builder ticket(final String ticket) {
			params.setTicket(ticket);
			return this;
		}


		
		public Builder userName(final String userName) {
			params.setUserName(userName);
			return this;
		}
	}
}
