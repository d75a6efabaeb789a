/*
 * Supplies ConfigAdapterBase with properties merged from system properties, two classpath copies
 * of security.properties and an optional file on disk. getConfigurationAdapter hands out one
 * shared instance when no path is given and a new instance for each non-null path. Each instance
 * therefore loads its properties lazily and separately. loadProperties reads the sources in a
 * fixed order into one Properties object, where a later source overwrites keys set by an earlier
 * one.
 */
package com.garderen.shared.security.config;

import com.garderen.shared.security.i18n.Messages;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The SimpleConfigAdapter attempts to read properties from the following sources in order:
 *         System Properties
 *             security.properties on classpath at /META-INF/com/garderen/shared/security/
 *         security.properties file on the root of the classpath
 *         the properties file at the securityPropertiesPath instance variable  
 *      
 * 
 */
public class SimpleConfigAdapter extends ConfigAdapterBase {

    protected static transient Log logger = LogFactory.getLog(SimpleConfigAdapter.class);
    
    private static final String PROPERTY_FILE_NAME = "security.properties";
    
    private static final String CLASSLOADER_PATH = "/META-INF/com/garderen/shared/security/";
    
    private String securityPropertiesPath;
    
    /**
     * Created when the class loads, with a null path, so it reads only system and classpath
     * properties.
     */
    private static SimpleConfigAdapter singleton = new SimpleConfigAdapter();
    
    protected SimpleConfigAdapter() {
        this(null);
    }
    
    protected SimpleConfigAdapter(String securityPropertiesPath) {
        this.securityPropertiesPath = securityPropertiesPath;    
    }
    
    
    /**
     * This method should be used if the securityPropertiesPath shall not be manipulated
     * 
     * @return
     */
    public static ConfigurationAdapter getConfigurationAdapter(){
        return getConfigurationAdapter(null);
    }
    
    /**
     * This method should be used, when the securityPropertiesPath will be changed
     * 
     * 
     * 
     * @param securityPropertiesPath
     * @return
     */
    public static ConfigurationAdapter getConfigurationAdapter(String securityPropertiesPath){
        // Equal non-null paths are not cached. Two calls with the same path give two adapters, and
        // each reads the file on first use.
        if (securityPropertiesPath == null){
            return singleton;
        }else{
            return new SimpleConfigAdapter(securityPropertiesPath);
        }
    }
    
    
    /**
     * @return
     * @see com.garderen.shared.security.config.ConfigAdapterBase#loadProperties()
     */
    public Properties loadProperties() {
        // System properties serve as defaults, not entries. getProperty falls back to them only
        // for keys that none of the files set, so any file value overrides a system property of
        // the same name.
        Properties configValues = new Properties(System.getProperties());
        
        if (logger.isDebugEnabled()) {
            logger.debug("loadProperties: properties initialized from System properties.");
        }
        
        InputStream propertyFileStream = null;
        try{
            // A missing resource is skipped silently. Only a read failure is logged, and loading
            // continues with the next source.
            propertyFileStream = loadClasspathResourceStream(CLASSLOADER_PATH, PROPERTY_FILE_NAME);
            if (propertyFileStream != null){
                configValues.load(propertyFileStream);
                if (logger.isDebugEnabled()) {
                    logger.debug("loadProperties: loaded properties from path [" + CLASSLOADER_PATH + "] and file " +
                        "[" + PROPERTY_FILE_NAME + "]");
                }
            }
        }catch(IOException e){
            logger.error(Messages.getMessage("4", PROPERTY_FILE_NAME, CLASSLOADER_PATH), e);
        } finally {
            if (propertyFileStream != null){
                try {
                    propertyFileStream.close();
                } catch (IOException e) {
                    // Ignore
                }
                propertyFileStream = null;
            }
        }

        try{
            // Loaded after the META-INF copy, so for a key set in both files this root copy wins.
            propertyFileStream = loadClasspathResourceStream(PROPERTY_FILE_NAME);
            if (propertyFileStream != null){
                configValues.load(propertyFileStream); 
                if (logger.isDebugEnabled()) {
                    logger.debug("loadProperties: loaded properties from file " +
                        "[" + PROPERTY_FILE_NAME + "]");
                }
            }
        }catch(IOException e){
            logger.error(Messages.getMessage("3", PROPERTY_FILE_NAME), e);
        } finally {
            if (propertyFileStream != null){
                try {
                    propertyFileStream.close();
                } catch (IOException e) {
                    // Ignore
                }
                propertyFileStream = null;
            }
        }
        
        // Read last, so its keys override both classpath files. Unlike those, any IOException
        // here, including a missing file, is rethrown as IllegalArgumentException. That exception
        // propagates out of init and leaves the adapter uninitialised.
        if (securityPropertiesPath != null){
            try{
                if (logger.isDebugEnabled()) {
                    logger.debug("loadProperties: loading properties from path: " + securityPropertiesPath);
                }
                propertyFileStream = new FileInputStream(securityPropertiesPath);
                configValues.load(propertyFileStream);
                if (logger.isDebugEnabled()) {
                    logger.debug("loadProperties: loaded properties from path: " + securityPropertiesPath);
                }
            }catch(IOException e){
                throw new IllegalArgumentException(Messages.getMessage("14", securityPropertiesPath, e.toString()));
            } finally {
                // Each finally block closes its stream and ignores a close failure, so a close
                // error never replaces the result or the exception of the load.
                if (propertyFileStream != null){
                    try {
                        propertyFileStream.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                    propertyFileStream = null;
                }
            }
        }

        return configValues;
    }

}
