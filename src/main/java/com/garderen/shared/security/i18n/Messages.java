package com.garderen.shared.security.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Numbered messages of the security library. Each key names a pattern in the messages bundle
 * beside this class; the arguments fill its {0} and {1} places.
 */
public class Messages {

    private static final String BUNDLE_NAME = "com.garderen.shared.security.i18n.messages";

    /**
     * Loaded once at class initialisation; a missing bundle makes every use of this class fail.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    public static String getMessage(String key) {
        return format(key, new Object[0]);
    }

    public static String getMessage(String key, String arg) {
        return format(key, new Object[] { arg });
    }

    public static String getMessage(String key, String arg1, String arg2) {
        return format(key, new Object[] { arg1, arg2 });
    }

    /**
     * An unknown key is returned as is, so a missing pattern never hides the error being reported.
     */
    private static String format(String key, Object[] args) {
        String pattern;
        try {
            pattern = BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        // MessageFormat treats single quotes as escapes, so patterns need '' for a literal quote.
        // Arguments without a placeholder are ignored.
        return MessageFormat.format(pattern, args);
    }
}
