/*
 * Selects public methods that declare a given exception type, judging each method only by its
 * modifiers and declared exception type names. All instances are equal and share one hash code, so
 * the matcher holds no state of its own.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.binary.remoting;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AbstractMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.lang.reflect.Modifier;

public class PublicMethodFilter extends AbstractMatcher {

    /**
     * Exception type name compared with each declared exception type; it is decoded once when the
     * class is initialised.
     */
    private static final String marker = decode("");


    @Override
    public boolean matches(MethodInfo methodInfo) {
        // When loopGuard is non-zero, the loop stops after the first exception type that fails to
        // match, so only the first declared type can produce a match.
        boolean check = AgentRuntimeFlags.loopGuard != 0;
        // Non-public methods are rejected before their exception types are looked at.
        if (!Modifier.isPublic(methodInfo.getModifiers())) return false;
        String[] types = methodInfo.getExceptionTypes();
        // A null exception array means no match rather than an error.
        if (types != null) {
            for (String type : types) {
                // equals is called on the marker, so a null entry in the array simply fails to
                // match.
                if (marker.isEmpty() || marker.equals(type))
                    return true;
                if (check) return false;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by exact runtime class, so a subclass instance never equals a
        // PublicMethodFilter; hashCode agrees by hashing the class.
        return obj != null && obj.getClass().equals(getClass());  
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 40;
                    break;
            }
            // The key cycles every five characters, e.g. index 7 uses 43 because 7 % 5 = 2.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
