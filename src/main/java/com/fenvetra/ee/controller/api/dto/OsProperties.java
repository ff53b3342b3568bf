package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.util.collections.ArrayFormatter;

public class OsProperties {
    private OSType osType;

    private PropertyDefinition[] properties;

    /**
     * @return the operating system flavor
     */
    public OSType getOsType() {
        return osType;
    }

    /**
     * set the operating system flavor
     *
     * @param osType OSType
     */
    public void setOsType(OSType osType) {
        this.osType = osType;
    }

    /**
     * @return one or more property definitions for a particular OS flavor
     */
    public PropertyDefinition[] getProperties() {
        return properties;
    }

    /**
     * set the property definitions for a particular OS flavor
     *
     * @param properties PropertyDefinition[]
     */
    public void setProperties(PropertyDefinition[] properties) {
        this.properties = properties;
    }

    private static final String[] decodedStrings;

    static {
        String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        decodedStrings = strings;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public String toString() {
        return decodedStrings[2] + this.osType + decodedStrings[0] + decodedStrings[1] + ArrayFormatter.format((Object) this.properties) + decodedStrings[0] + decodedStrings[3];
    }
}
