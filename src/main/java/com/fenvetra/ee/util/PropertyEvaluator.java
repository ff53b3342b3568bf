/*
 * Wraps a Properties object and reads booleans from it, falling back to a default chosen by the
 * caller when a value is missing, blank or not a boolean.
 */
package com.fenvetra.ee.util;

import com.fenvetra.ee.util.logging.LoggingFacade;

import java.util.Properties;

/** Typed reads of configuration properties; a value that is not a boolean is reported and the default used. */
public class PropertyEvaluator {
    private final Properties properties;

    public PropertyEvaluator(Properties properties) {
        this.properties = properties;
    }

    /**
     * The map's entries are copied into a new Properties, so later changes to the map are not seen
     * here.
     */
    public PropertyEvaluator(java.util.Map<String, String> properties) {
        this(new Properties());
        this.properties.putAll(properties);
    }

    public boolean getBoolean(String key, boolean defaultValue, LoggingFacade log) {
        String v = properties == null ? null : properties.getProperty(key);
        if (v == null || v.trim().isEmpty()) {
            return defaultValue;
        }
        v = v.trim();
        // The check ignores case after trimming, so " TRUE " gives true, while "yes" or "1" goes
        // on to the warning and the default.
        if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) {
            return Boolean.parseBoolean(v);
        }
        // A null log only silences the warning; the default is still returned.
        if (log != null) {
            log.warn("Not a boolean: " + key + "=" + v);
        }
        return defaultValue;
    }
}
