package com.weldero.cem.otds.datamodel;

/**
 * Result of an authentication: the ticket issued to the authenticated principal.
 */
public class AuthenticationResponse extends AbstractResponseImpl {

    /**
     * Null until the response body or a caller sets it.
     */
    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
