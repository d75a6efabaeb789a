/*
 * Creates the configured BaseNotary by reflection. The class name comes from a
 * SecurityConfiguration built from the adapter, or from the default configuration when the adapter
 * is null. The class is instantiated through a constructor taking a ConfigurationAdapter when it
 * declares one, otherwise through its no-argument constructor. Any failure during lookup or
 * construction is wrapped in a VignetteSecurityException.
 */
package com.garderen.shared.security.notary;

import com.garderen.shared.security.config.ConfigurationAdapter;
import com.garderen.shared.security.config.SecurityConfiguration;
import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.i18n.Messages;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility to be used to instantiate a Notary object withOUT the
 * need to reference the underlying implementation.
 */
public class BaseNotaryFactory {

    protected static transient Log log =
            LogFactory.getLog(BaseNotaryFactory.class);

    public static BaseNotary getBaseNotary()
            throws VignetteSecurityException {
        return getBaseNotary(null);
    }

    public static BaseNotary getBaseNotary(ConfigurationAdapter configAdapter)
            throws VignetteSecurityException {
        // The cast sits outside the wrapping catch, so a configured class that does not implement
        // BaseNotary surfaces as ClassCastException.
        return (BaseNotary) getNotaryFromAdapter(configAdapter);
    }

    protected static Object getNotaryFromAdapter(ConfigurationAdapter configAdapter)
            throws VignetteSecurityException {

        SecurityConfiguration securityConfig = SecurityConfiguration.getDefault();
        if (configAdapter != null) {
            securityConfig = new SecurityConfiguration(configAdapter);
        }

        try {
            String className = securityConfig.getNotaryClassName();
            if (log.isDebugEnabled()) {
                log.debug("getNotary: Configured Notary class: " + className);
            }

            // The raw adapter, which may be null, is passed on so that the notary can build its
            // own configuration from it.
            Object n = construct(className, configAdapter);

            if (log.isDebugEnabled()) {
                log.debug("getNotary: Notary class loaded and instantiated");
            }
            return n;
        }
        catch (Exception e) {
            // Every failure, whether the class is missing or its constructor throws, is reported
            // with the same message, and the original exception is attached as the cause.
            throw new VignetteSecurityException(Messages.getMessage(
                    "7"), e);
        }
    }

    private static Object construct(String className, ConfigurationAdapter configAdapter)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, InvocationTargetException {

        Class notaryClass = Class.forName(className);
        Object n = null;
        Class[] paramTypes =
        {
                ConfigurationAdapter.class
        };

        try {
            // The adapter constructor is tried first; a null adapter is passed as is, which
            // BaseVignetteSecurityNotary accepts.
            Constructor c = notaryClass.getDeclaredConstructor(paramTypes);
            Object[] args =
            {
                    configAdapter
            };
            if (log.isDebugEnabled()) {
                log.debug("construct: notary class has a ctor for ConfigurationAdapter");
            }
            n = c.newInstance(args);
        }
        catch (NoSuchMethodException e) {
            if (log.isDebugEnabled()) {
                log.debug("construct: notary class does not have ctor for ConfigurationAdapter");
            }
            // The fallback needs a no-argument constructor; exceptions from it propagate up to
            // getNotaryFromAdapter, which wraps them.
            n = notaryClass.newInstance();
        }

        return n;
    }
}
