/*
 * Tests the security configuration layer: the default values of SecurityConfiguration, values from
 * a properties file overriding them, refusal of a missing shared key and of an unreadable path,
 * and the choice of notary class by the factories. Each file-based case writes a temporary
 * properties file with writeProperties and passes its path to
 * SimpleConfigAdapter.getConfigurationAdapter, whose adapter is then read by the
 * SecurityConfiguration constructor or by a notary factory.
 */
package com.garderen.shared.security.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garderen.shared.security.exception.VignetteSecurityException;
import com.garderen.shared.security.notary.BaseNotaryFactory;
import com.garderen.shared.security.notary.BaseVignetteSecurityNotary;
import com.garderen.shared.security.notary.NotaryFactory;
import com.garderen.shared.security.notary.VignetteSecurityNotary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.junit.Test;

/**
 * S1 and S2: settings with their defaults, the refused missing key, and the configured notary.
 */
public class ConfigurationTest {

    /**
     * Writes the content to a new temp file marked for deletion when the JVM exits and returns its
     * path; the writer is closed before returning so the content is on disk before any adapter
     * reads it.
     */
    static String writeProperties(String content) throws IOException {
        File file = File.createTempFile("security", ".properties");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
        return file.getPath();
    }

    @Test
    public void loadsSettingsFromFileOverDefaults() throws Exception {
        SecurityConfiguration defaults = new SecurityConfiguration();
        // These are the values used when no adapter is given; the test pins them, so changing a
        // default in SecurityConfiguration breaks these assertions.
        assertEquals("test-shared-key", defaults.getSharedKey());
        assertEquals(10000, defaults.getMaxDriftTime());
        assertEquals(2000, defaults.getNonceCacheMaxElements());
        assertTrue(defaults.getNonceCacheExpireOnMaxElements());
        assertEquals(VignetteSecurityNotary.class.getName(), defaults.getNotaryClassName());

        // The value no for the expire-on-max key is expected to read as false, as the later
        // assertFalse checks; each key constant is used by its name as written.
        String path = writeProperties(ConfigurationAdapter.SHARED_KEY_PROPERTY_NAME + "=file-key\n"
                + ConfigurationAdapter.MAX_DRIFT_TIME_PROPERTY_NAME + "=30000\n"
                + ConfigurationAdapter.NONCE_CACHE_MAX_PROPERTY_NAME + "=5\n"
                + ConfigurationAdapter.NONCE_CACHE_EXIPRE_ON_MAX_PROPERTY_NAME + "=no\n");
        SecurityConfiguration fromFile = new SecurityConfiguration(SimpleConfigAdapter.getConfigurationAdapter(path));
        assertEquals("file-key", fromFile.getSharedKey());
        assertEquals(30000, fromFile.getMaxDriftTime());
        assertEquals(5, fromFile.getNonceCacheMaxElements());
        assertFalse(fromFile.getNonceCacheExpireOnMaxElements());
    }

    @Test
    public void refusesMissingKeyAndBadPath() {
        // An adapter whose loadProperties returns an empty Properties, so no shared key exists and
        // getKey must throw IllegalArgumentException with a message naming Shared Key.
        ConfigAdapterBase noKey = new ConfigAdapterBase() {
            public Properties loadProperties() {
                return new Properties();
            }
        };
        try {
            noKey.getKey();
            fail("a missing shared key must be refused");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Shared Key"));
        }
        try {
            // Both adapter creation and getKey sit inside the try, so the expected
            // IllegalArgumentException carrying the path may come from either step.
            SimpleConfigAdapter.getConfigurationAdapter("/no/such/security.properties").getKey();
            fail("a bad file path must be an error");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("/no/such/security.properties"));
        }
    }

    @Test
    public void loadsConfiguredNotaryClass() throws Exception {
        // With no adapter the factory is expected to give a VignetteSecurityNotary, matching the
        // default notary class name asserted in the first test.
        assertTrue(NotaryFactory.getNotary() instanceof VignetteSecurityNotary);

        String path = writeProperties(ConfigurationAdapter.SHARED_KEY_PROPERTY_NAME + "=k\n"
                + ConfigurationAdapter.NOTARY_CLASS_PROPERTY_NAME + "=" + BaseVignetteSecurityNotary.class.getName() + "\n");
        // Comparing classes with assertEquals, not instanceof, checks that exactly the configured
        // class is built and not some subclass.
        assertEquals(BaseVignetteSecurityNotary.class,
                BaseNotaryFactory.getBaseNotary(SimpleConfigAdapter.getConfigurationAdapter(path)).getClass());

        String unknown = writeProperties(ConfigurationAdapter.SHARED_KEY_PROPERTY_NAME + "=k\n"
                + ConfigurationAdapter.NOTARY_CLASS_PROPERTY_NAME + "=no.such.Notary\n");
        try {
            // A class name that cannot be loaded must come out as VignetteSecurityException whose
            // cause is the ClassNotFoundException.
            NotaryFactory.getNotary(SimpleConfigAdapter.getConfigurationAdapter(unknown));
            fail("an unknown notary class must be refused");
        } catch (VignetteSecurityException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }
}
