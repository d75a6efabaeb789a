package com.garderen.shared.security.validation;

import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.VignetteSecurityException;

import java.util.HashMap;
import java.util.Map;

/**
 * The InboundRequestBase class creates a Map of security values for an inbound request.
 */
public class InboundRequestBase implements InboundRequest {

    //==================================================================================================================
    // MEMBER VARIABLES
    //==================================================================================================================

    protected Map values = new HashMap();

    /**
     * String.split treats these as regular expressions; neither character is special there. A
     * value containing "~~" or "``" does not survive a round trip through serializeToString and
     * deserializeFromString.
     */
    private static final String PART_DELIMITER = "~~";
    private static final String KEY_VALUE_SEPERATOR = "``";

    //==================================================================================================================
    // CONSTRUCTOR
    //==================================================================================================================

    /**
     * Create an instance given a concatenated string of all values required in an Inbound Request. The string must be
     * of the format returned by serializeToString.
     * 
     * @param requestString
     */
    public InboundRequestBase(String requestString) throws VignetteSecurityException {
        // A null string leaves the value map empty.
        deserializeFromString(requestString);
    }

    //==================================================================================================================
    // INTERFACE METHODS
    //==================================================================================================================

    public String serializeToString() {
        // Parts are always written in this order: username, nonce, timestamp, digest hash,
        // algorithm, license. Each is written as key``value~~, and a null value is written as
        // empty, so a null username gives "<usernameKey>``~~". The getters dispatch to
        // lookupValue, so a subclass's lookup precedence decides which values are written.
        StringBuffer source = new StringBuffer();

        source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.USERNAME_KEY)).append(KEY_VALUE_SEPERATOR);
        if (getUserName() != null)
            source.append(getUserName());
        source.append(PART_DELIMITER);

        source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.NONCE_KEY)).append(KEY_VALUE_SEPERATOR);
        if (getNonce() != null)
            source.append(getNonce());
        source.append(PART_DELIMITER);

        source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.TIMESTAMP_KEY)).append(KEY_VALUE_SEPERATOR);
        if (getTimeStamp() != null)
            source.append(getTimeStamp());
        source.append(PART_DELIMITER);

        source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.DIGEST_HASH_KEY)).append(KEY_VALUE_SEPERATOR);
        if (getDigestHash() != null)
            source.append(getDigestHash());
        source.append(PART_DELIMITER);

        source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.ALGORITHM_KEY)).append(KEY_VALUE_SEPERATOR);
        if (getAlgorithm() != null)
            source.append(getAlgorithm());
        source.append(PART_DELIMITER);

        source.append(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.LICENSE_KEY)).append(KEY_VALUE_SEPERATOR);
        if (getLicense() != null)
            source.append(getLicense());
        source.append(PART_DELIMITER);

        return source.toString();
    }

    /**
     * Deserilalize the given string so that the values can be retrieved.
     * 
     * @param concat
     */
    protected void deserializeFromString(String concat) throws VignetteSecurityException {
        if (concat != null) {
            // A part such as "key``" splits into one element, because split drops trailing empty
            // strings, and is skipped. Values written empty therefore read back as null, not as
            // "". For "k``a``b", only "a" is stored under k.
            String[] parts = concat.split(PART_DELIMITER);
            for (int i = 0; i < parts.length; i++) {
                String[] subParts = parts[i].split(KEY_VALUE_SEPERATOR);
                if (subParts.length > 1)
                    values.put(subParts[0], subParts[1]);
            }
        }
    }

    /**
     * @return String containing the Username for this request, null if one was not found
     */
    @Override
    public String getUserName() {
        return lookupValue(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.USERNAME_KEY));
    }

    @Override
    public String getTimeStamp() {
        return lookupValue(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.TIMESTAMP_KEY));
    }

    @Override
    public String getNonce() {
        return lookupValue(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.NONCE_KEY));
    }

    @Override
    public String getDigestHash() {
        return lookupValue(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.DIGEST_HASH_KEY));
    }

    @Override
    public String getAlgorithm() {
        return lookupValue(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.ALGORITHM_KEY));
    }

    @Override
    public String getLicense() {
        return lookupValue(SecurityConfiguration.getSecurityKeyName(SecurityConfiguration.LICENSE_KEY));
    }

    /**
     * Specifies if null usernames are allowed from inbound messages
     */
    @Override
    public boolean allowNullUsername() {
        // By default a null username is rejected by Authenticator.
        return false;
    }

    //==================================================================================================================
    // PROTECTED METHODS
    //==================================================================================================================

    /**
     * This method retrieves the value assocuiated with the securityKeyName passed into this method from the Map
     * 
     * @param securityKeyName - the security key name to find in the Map values
     * @return the String value of the securityKeyName if found, else returns NULL
     */
    protected String lookupValue(String securityKeyName) {
        String returnVal = null;

        // A null key yields null rather than a map lookup.
        if (securityKeyName != null)
            returnVal = (String) values.get(securityKeyName);

        return returnVal;
    }
}
