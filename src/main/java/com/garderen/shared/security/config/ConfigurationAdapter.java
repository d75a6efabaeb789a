package com.garderen.shared.security.config;

/** 
 * This class serves as an Adapter between the configuration data 
 * and the code used to generate security headers.
 */
public interface ConfigurationAdapter {


    /**
     * The property for the value contents of the array to cache for the user session.
     */
    public static final String LICENSE_HOLDER_OBJECT_PROPERTY_NAME = "com.garderen.shared.security.licenseholder";

    /**
     * The property for the value of the string that indicates the name of the component used 
     * to look up the UserNameHolder.
     */
    public static final String USERNAME_LOOKUP_OBJECT_PROPERTY_NAME = "com.garderen.shared.security.usernamelookup";
    
    /** 
     * The property for the value of the string that represents the user name. 
     * This will be used along with the license info to create the sign
     */
    public static final String USERNAME_PROPERTY_NAME = "com.garderen.shared.security.username";
    
    /**
     * The property for the actor.
     */
    public static final String ACTOR_PROPERTY_NAME = "com.garderen.shared.security.actor";
    
    /**
     * The value of the actor property if it is to be cleared when set.
     */
    public static final String CLEAR_ACTOR = "#CLEAR_ACTOR#";
    
    /**
     * The value of the actor property if it is to be set to the typical default value
     * when set.
     */
    public static final String DEFAULT_ACTOR = "#DEFAULT_ACTOR#";
    
    /**
     * The property for the value of the shared secret string that is used 
     * to sign SOAP messages.
     */
    public static final String SHARED_KEY_PROPERTY_NAME = "com.garderen.shared.security.shared_key";

    /**
     *  The property for the value of the maximum time in milliseconds during 
     *  which a SOAP request will be accepted (mitigates replay attacks).
     */
    public static final String MAX_DRIFT_TIME_PROPERTY_NAME = "com.garderen.shared.security.maximum_drift_time";

    /**
     * The property for the value of the name of the class to be used by the
     * SOAPNotary to sign and verify the outgoing and incoming SOAP messages.
     */
    public static final String NOTARY_CLASS_PROPERTY_NAME = "com.garderen.shared.security.notary_class";

    /**
     * The property for the value of the number of elements cached in the NonceCache
     * to prevent against replay of SOAP messages.
     */
    public static final String NONCE_CACHE_MAX_PROPERTY_NAME = "com.garderen.shared.security.nonce.cache_size";
    
    /**
     * Property for the value that indicates to the NonceCache if the existing cached nonces
     * should be wiped once the max cache size is reached.
     */
    public static final String NONCE_CACHE_EXIPRE_ON_MAX_PROPERTY_NAME = "com.garderen.shared.security.nonce.expire_when_full";

    /**
     * Returns the key to be used for encoding/signing the notary body
     * 
     * @return String
     */
    public String getKey();
    
    /**
     * Returns the maximum permitted time drift
     * @return
     */
    public int getMaxDriftTime();
    
    /**
     * Returns the class name of the notary implementation used
     * @return
     */
    public String getNotaryClassName(); 
    
    /**
     * Returns the maximum size allowed for the Nonce cache
     * @return
     */
    public int getNonceCacheMaxElements();
    
    /**
     * Returns true if cache should be flushed when max size is reached
     * @return
     */
    public boolean getNonceCacheExpireOnMaxElements();
    
   
}
