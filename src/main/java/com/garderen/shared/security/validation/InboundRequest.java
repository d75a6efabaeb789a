package com.garderen.shared.security.validation;

/**
 * This is the source of security values for Authenticator. Each getter returns null when its value
 * is absent.
 */
public interface InboundRequest {

    /**
     * @return String containing the Username for this request, null if one was not found
     */
    public String getUserName();

    public String getTimeStamp();

    public String getNonce();

    public String getDigestHash();

    public String getAlgorithm();

    public String getLicense();

    /**
     * Specifies if null usernames are allowed from inbound messages
     */
    public boolean allowNullUsername();

}
