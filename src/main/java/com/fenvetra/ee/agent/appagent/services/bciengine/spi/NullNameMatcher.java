/*
 * A NameMatcher that matches nothing. Every predicate returns false and filterNames returns an
 * empty array, so it can be supplied wherever a matcher is required but no class should be
 * selected. Its only data is a pattern string built once in the static initialiser and returned
 * from getPattern.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

final class NullNameMatcher implements NameMatcher {

    private static final String potentialSpecialString;

    // XOR-decodes the pattern string
    static {
        char[] chars = "".toCharArray();
        // Each character is XORed with a key chosen by its position modulo 5, so the key sequence
        // repeats every five characters.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that getPattern returns the canonical shared String instance for this value.
        potentialSpecialString = new String(chars).intern();
    }

    public boolean matchesName(String s) {
        return false;
    }

    public boolean matchesNameExact(String s) {
        return false;
    }

    public boolean matchesPattern(com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch match) {
        return false;
    }

    public boolean matchesPatternExact(com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch match) {
        return false;
    }

    public boolean matchesSuffixPattern(com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch match) {
        return false;
    }

    public boolean matchesPrefixPattern(com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch match) {
        return false;
    }

    public boolean matchesSuffix(String s) {
        return false;
    }

    public boolean matchesAnyPattern(com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch match) {
        return false;
    }

    public String getPattern() {
        return potentialSpecialString;
    }

    public boolean matchesPrefix(String s) {
        return false;
    }

    public String[] filterNames(String[] strings) {
        // Returns a fresh zero-length array, never null, so callers can iterate the result without
        // a check.
        return new String[0];
    }
}
