package com.fenvetra.ee.util;

import java.util.Properties;

/** System property access that yields null/empty instead of failing under a security manager. */
public final class SystemInfo {
    private SystemInfo() {
    }

    public static String getProperty(String key) {
        try {
            return System.getProperty(key);
        } catch (SecurityException | IllegalArgumentException e) {
            return null; // no permission, or an empty key
        }
    }

    public static Properties getProperties() {
        try {
            return System.getProperties();
        } catch (SecurityException e) {
            return new Properties();
        }
    }
}
