package com.weldero.cem.otds.datamodel;

/**
 * <p>
 * Specification of response for TicketOperationSoap SoArt operations createTransportTicket and
 * redeemTransportTicket.  
 * </p>
 * <p>JSON example, TicketResponse with exception resulting from the bad ticket (TicketID).<br>
 * {
 * <br>"exceptions":<br>
 * [<br>
 *   {"actionCode":"",<br>
 *    "actionData":"",<br>
 *    "actionText":"",<br>
 *    "errorCode":"2",<br>
 *    "exceptionclass":"com.weldero.security.tax.exception.SOAPRuntimeException",<br>
 *    "exceptionExtendedInformation":"2",<br>
 *    "exceptionText":"Ticket Not Found."<br>
 *   }<br>
 *   ],<br>
 * "clientSessionKey":"CLIENT_SESSION_KEY_PLACEHOLDER",<br>
 * "credentialUserName":"",<br>
 * "userId":"",<br>
 * "uuid":"",<br>
 * "version":2,<br>
 * "creationTime":0,<br>
 * "clientDataMap":"",<br>
 * "status":0,<br>
 * "credentialPassword":"",<br>
 * "entryDN":"",<br>
 * "diplayString":""<br>
 * }
 * </p>
 */
public class TicketResponse extends AbstractResponseImpl {

    /**
     * Primitive fields default to 0 when they are missing from the response. The sample JSON above
     * shows status, version and creationTime as 0 when a ticket fails.
     */
    private int status;

    private String clientSessionKey;

    private String credentialUserName;

    private String entryDN;

    private int version;

    /**
     * Filled when the operation fails. The sample above carries a single entry with errorCode "2".
     * Check this array alongside status.
     */
    private DsException[] exceptions;

    private String clientDataMap;

    private String userId;

    /**
     * The misspelt name matches the "diplayString" key in the JSON. Renaming the field or its
     * accessors would stop that key from mapping.
     */
    private String diplayString;

    private String uuid;

    /**
     * A long because it holds a time value. An unset value is 0.
     */
    private long creationTime;

    /**
     * Not listed in the sample JSON above, so it may be absent and stay null.
     */
    private String cipherText;

    /**
     * Carries a credential value. The sample shows it as an empty string when the operation fails.
     */
    private String credentialPassword;

    /**
     * Returns cipher text for this response.
     *
     * @return cipher text
     */
    public String getCipherText() {
        return cipherText;
    }

    /**
     * Sets cipher text.
     *
     * @param cipherText cipher text
     */
    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }

    /**
     * Returns client data map.
     *
     * @return client data map
     */
    public String getClientDataMap() {
        return clientDataMap;
    }

    /**
     * Sets client data map.
     *
     * @param clientDataMap client data map
     */
    public void setClientDataMap(String clientDataMap) {
        this.clientDataMap = clientDataMap;
    }

    /**
     * Returns client session key.
     *
     * @return client session key
     */
    public String getClientSessionKey() {
        return clientSessionKey;
    }

    /**
     * Sets client session key.
     *
     * @param clientSessionKey client session key
     */
    public void setClientSessionKey(String clientSessionKey) {
        this.clientSessionKey = clientSessionKey;
    }

    /**
     * Returns user's credential creation time
     *
     * @return user's credential creation time
     */
    public long getCreationTime() {
        return creationTime;
    }

    /**
     * Sets user's credential creation time
     *
     * @param creationTime user's credential creation time
     */
    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * Returns credential password.
     *
     * @return credential password
     */
    public String getCredentialPassword() {
        return credentialPassword;
    }

    /**
     * Sets credential password.
     *
     * @param credentialPassword credential password
     */
    public void setCredentialPassword(String credentialPassword) {
        this.credentialPassword = credentialPassword;
    }

    /**
     * Returns credential user name.
     *
     * @return credential user name
     */
    public String getCredentialUserName() {
        return credentialUserName;
    }

    /**
     * Sets credential user name.
     *
     * @param credentialUserName credential user name
     */
    public void setCredentialUserName(String credentialUserName) {
        this.credentialUserName = credentialUserName;
    }

    /**
     * Returns user's display string
     *
     * @return user's display string
     */
    public String getDiplayString() {
        return diplayString;
    }

    /**
     * Sets user's display string.
     *
     * @param diplayString user's display string
     */
    public void setDiplayString(String diplayString) {
        this.diplayString = diplayString;
    }

    /**
     * Returns user's distinguished name
     *
     * @return user's distinguished name
     */
    public String getEntryDN() {
        return entryDN;
    }

    /**
     * Sets user's distinguished name.
     *
     * @param entryDN user's distinguished name
     */
    public void setEntryDN(String entryDN) {
        this.entryDN = entryDN;
    }

    /**
     * Returns array of exceptions reported for the operation.
     *
     * @return list of exceptions.
     */
    public DsException[] getExceptions() {
        return exceptions;
    }

    /**
     * Sets exceptions if operation ended with an error.
     *
     * @param exceptions list of exceptions
     */
    public void setExceptions(DsException[] exceptions) {
        this.exceptions = exceptions;
    }

    /**
     * Returns status.
     *
     * @return status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns user's logon id
     *
     * @return user's logon id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets user's logon id.
     *
     * @param userId user's logon id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns user's unique id
     *
     * @return user's unique id
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets user's unique id.
     *
     * @param uuid user's unique id
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Version of information stored in response.
     *
     * @return version of information
     */
    public int getVersion() {
        return version;
    }

    /**
     * Sets version of information.
     *
     * @param version version of information
     */

    public void setVersion(int version) {
        this.version = version;
    }
}
