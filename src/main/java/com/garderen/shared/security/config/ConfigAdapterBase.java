/*
 * Holds the security settings that adapters share: a required shared key, a maximum drift time, a
 * notary class name and two nonce cache settings. Subclasses supply the raw Properties through
 * loadProperties. The first getter call that finds initialised false runs init, which loads those
 * properties, parses them into the fields through readProperties and only then sets the flag.
 * Static helpers find a classpath resource by trying several lookups in turn.
 */
package com.garderen.shared.security.config;

import com.garderen.shared.security.i18n.Messages;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ConfigAdapterBase implements ConfigurationAdapter {

    protected static transient Log log = LogFactory.getLog(ConfigAdapterBase.class);
    
    private static final int MAX_DRIFT_TIME_DEFAULT = 10000;
    
    private static final String NOTARY_CLASS_DEFAULT = 
        "com.garderen.shared.security.notary.VignetteSecurityNotary";
        
    private static final int NONCE_CACHE_MAX_DEFAULT = 2000;

    private static final boolean NONCE_CACHE_EXPIRE_ON_MAX_DEFAULT = true;
    

    private String sharedKey;
    private int maxDriftTime;
    private String notaryClassName;
    private int nonceCacheMaxElements;
    private boolean nonceCacheExpireOnMaxElements;

    /**
     * Volatile so that a thread seeing true also sees the fields written by init before the flag
     * was set. If readProperties throws, the flag stays false and the next getter call tries
     * loading again.
     */
    private volatile boolean initialised = false;
    /**
     * @see com.garderen.shared.security.config.ConfigurationAdapter#getKey()
     */
    public String getKey() {
        if (!initialised){
            init();
        }
        return sharedKey;
    }

    /**
     * @see com.garderen.shared.security.config.ConfigurationAdapter#getMaxDriftTime()
     */
    public int getMaxDriftTime() {
        if (!initialised){
            init();
        }
        return maxDriftTime;
    }

    /**
     * @see com.garderen.shared.security.config.ConfigurationAdapter#getNotaryClassName()
     */
    public String getNotaryClassName() {
        if (!initialised){
            init();
        }
        return notaryClassName;
    }
    
    
    /**
     * @see com.garderen.shared.security.config.ConfigurationAdapter#getNonceCacheMaxElements()
     */
    public int getNonceCacheMaxElements(){
        if (!initialised){
            init();
        }
        return nonceCacheMaxElements;
    }
    
    /**
     * @see com.garderen.shared.security.config.ConfigurationAdapter#getNonceCacheExpireOnMaxElements()
     */
    public boolean getNonceCacheExpireOnMaxElements(){
        if (!initialised){
            init();
        }

        return nonceCacheExpireOnMaxElements;
    }
    

    /**
     * Synchronized, so two loads never run at once on the same adapter. Setting the flag last
     * keeps getters from treating a failed read as done.
     */
    protected synchronized void init(){
        Properties props = loadProperties();
        readProperties(props);
        initialised = true;
    }

    
    public abstract Properties loadProperties();

    /**
     * Only the shared key is required, and a missing or empty value throws
     * IllegalArgumentException. Every other setting falls back to its default when missing or
     * empty, so an empty string behaves like an absent key.
     */
    protected void readProperties(Properties configValues) {
        
        String value;
        
        value = configValues.getProperty(ConfigurationAdapter.SHARED_KEY_PROPERTY_NAME);

        if ((value != null) && (value.length() > 0)){
            sharedKey = value;
            if (log.isDebugEnabled()) {
                log.debug("readProperties: sharedKey initialised.");
            }
            
        }else{
            throw new IllegalArgumentException (Messages.getMessage("2", "Shared Key"));
        }
        
        value = configValues.getProperty(ConfigurationAdapter.MAX_DRIFT_TIME_PROPERTY_NAME);
        if ((value != null) && (value.length() > 0)){
            // Non-numeric text throws NumberFormatException out of init and leaves the adapter
            // uninitialised. The same holds for the nonce cache size below.
            maxDriftTime = Integer.parseInt(value);
        }else {
            maxDriftTime = MAX_DRIFT_TIME_DEFAULT;
        }
        
        if (log.isDebugEnabled()) {
            log.debug("readProperties: maxDriftTime: " + maxDriftTime);
        }
        
        value = configValues.getProperty(ConfigurationAdapter.NOTARY_CLASS_PROPERTY_NAME);
        if ((value != null) && (value.length() > 0)){
            notaryClassName = value;
        }else {
            notaryClassName = NOTARY_CLASS_DEFAULT;
        }
        
        if (log.isDebugEnabled()) {
            log.debug("readProperties: notaryClassName: " + notaryClassName);
        }
        
        value = configValues.getProperty(ConfigurationAdapter.NONCE_CACHE_MAX_PROPERTY_NAME);
        if ((value != null) && (value.length() > 0)){
            nonceCacheMaxElements = Integer.parseInt(value);
        }else {
            nonceCacheMaxElements = NONCE_CACHE_MAX_DEFAULT; 
        }
        
        if (log.isDebugEnabled()) {
            log.debug("readProperties: nonceCacheMaxElements: " + nonceCacheMaxElements);
        }
        
        value = configValues.getProperty(ConfigurationAdapter.NONCE_CACHE_EXIPRE_ON_MAX_PROPERTY_NAME);
        if ((value != null) && (value.length() > 0)){
            // Boolean.valueOf is true only for "true" in any letter case. A value such as "yes" or
            // "1" therefore gives false, not the default true.
            nonceCacheExpireOnMaxElements = Boolean.valueOf(value).booleanValue();
        }else {
            nonceCacheExpireOnMaxElements = NONCE_CACHE_EXPIRE_ON_MAX_DEFAULT; 
        }
        
        if (log.isDebugEnabled()) {
            log.debug("readProperties: nonceCacheExpireOnMaxElements: " + nonceCacheExpireOnMaxElements);
        }
    }

    protected static InputStream loadClasspathResourceStream(String name) {
        return loadClasspathResourceStream(null, name);
    }

    /**
     * Path and name are joined with no separator, so the path must end with a slash.
     * CLASSLOADER_PATH plus security.properties gives
     * /META-INF/com/garderen/shared/security/security.properties.
     */
    protected static InputStream loadClasspathResourceStream(String path, String name) {
        String fqName = name;
        if (path != null){
          fqName = path + name;
        }
        return loadClasspathResource(fqName);
    }
    
    /**
     * Loads the classpath resources based on different class loaders
     * 
     * @param resourceName
     * @return
     */
    protected static InputStream loadClasspathResource(String resourceName){
      // Tries the thread context class loader, then the loader of this class, then
      // Class.getResourceAsStream. Each later lookup runs only if the earlier one returned null,
      // and null is returned when none finds the resource.
      InputStream resource = null;
      
      resource = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
      if (resource == null){
          resource = ConfigAdapterBase.class.getClassLoader().getResourceAsStream(resourceName);
      }
      
      if (resource == null){
          // Unlike the class loader lookups, this one resolves a name with a leading slash from
          // the classpath root. A name without one is resolved relative to this class's package.
          resource = ConfigAdapterBase.class.getResourceAsStream(resourceName);
      }
      
      return resource;
    }

}
