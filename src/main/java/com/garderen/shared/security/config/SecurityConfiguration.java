package com.garderen.shared.security.config;

/**
 *
 *  This class is a helper class that wraps up some of the knowledge about what is passed through
 * the security framework.
 * 
 */
public class SecurityConfiguration  {

    /**
     * The SOAP Header key that holds the name of the user in a signed request.
     */
    public static final String USERNAME_KEY = "vign-security-username";
    
    /**
     * The SOAP Header key that holds the nonce in a signed request.
     */
    public static final String NONCE_KEY = "vign-security-nonce";
    
    /**
     * The SOAP Header key that holds the timestamp in a signed request.
     */
    public static final String TIMESTAMP_KEY = "vign-security-timestance";
    
    /**
     * The SOAP Header key that holds the digest hash in a signed request.
     */
    public static final String DIGEST_HASH_KEY = "vign-security-hash";
    
    /**
     * The Key used to store the algorithm used in a signed request.
     */
    public static final String ALGORITHM_KEY = "vign-security-algorithm";
    
    /**
     * The Name of the cookie used to store the VignetteCookie during
     * the single sign-on functionality
     */
    public static final String COOKIE_NAME = "vign-security-sso";
    
    /**
     * The SOAP Header key that holds the license in a signed request.
     */
    public static final String LICENSE_KEY   = "vign-security-license";
    
    private static final String DEFAULT_ALGORITHM = "SHA-256";
    
    /**
     * 45 * 60 = 2,700 seconds, i.e. 45 minutes.
     */
    private static final int DEFAULT_MAX_COOKIE_AGE = 45*60; // seconds == 45 mins
    
    private ConfigurationAdapter configAdapter = null;
    
    
    /**
     * Built when the class loads, so it uses the SimpleConfigAdapter singleton with no properties
     * path.
     */
    private static SecurityConfiguration defaultSecurityConfig = new SecurityConfiguration();
    
    
    public SecurityConfiguration() {
        this(null);
    }
    
    /**
     * Creates a configuration backed by the given adapter, or by the default adapter when null.
     * @param configAdapter
     */
    public SecurityConfiguration(ConfigurationAdapter configAdapter){
        super();
        // A null adapter falls back to the shared singleton, so all such configurations share its
        // lazily loaded values.
        if (configAdapter != null){
            this.configAdapter = configAdapter;
        }else {
            this.configAdapter = SimpleConfigAdapter.getConfigurationAdapter();
        }
    }
    
    /**
     * 
     * @return The default SecurityConfiguration Object
     */
    public static SecurityConfiguration getDefault(){
        return defaultSecurityConfig;
    }
    
    /**
     * Returns the name unchanged.
     */
    public static String getSecurityKeyName(String keyName){
        return keyName;
    }
    
    public String getSharedKey(){
        return configAdapter.getKey();
    }
    
    public int getMaxDriftTime(){
        return configAdapter.getMaxDriftTime(); 
    }
    
    public String getNotaryClassName(){
        return configAdapter.getNotaryClassName();
    }
    
    /**
     * Fixed value; not read from the configuration adapter.
     */
    public int getMaxCookieAge(){
        return DEFAULT_MAX_COOKIE_AGE;
    }
    
    /**
     * Fixed value; not read from the configuration adapter.
     */
    public String getSupportedAlgorithm(){
        return DEFAULT_ALGORITHM;
    }
    
    
    public int getNonceCacheMaxElements(){
        return configAdapter.getNonceCacheMaxElements();
    }
    
    public boolean getNonceCacheExpireOnMaxElements(){
        return configAdapter.getNonceCacheExpireOnMaxElements();
    }
    
}
