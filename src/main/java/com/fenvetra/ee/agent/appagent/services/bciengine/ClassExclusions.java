/*
 * Decides whether a class is left out of bytecode transformation. Annotations, enums and
 * primitives are excluded by kind, and so are interfaces unless isJava18() reports true. Any other
 * class is excluded when its name meets one of the StringMatch rules in a set built at class load.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.HashSet;
import java.util.Set;

public class ClassExclusions
{
    /**
     * Filled only by the second static block and never changed afterwards within this class.
     */
    private static final Set<StringMatch> excludedMatches;

    public static final String containsMarker;


    static {
        // Decodes the marker with a rotating five-value XOR key.
        char[] chars = "".toCharArray();
        for (int idx = 0, len = chars.length; idx < len; idx++)
        {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[idx] = (char)(chars[idx] ^ key);
        }
        containsMarker = new String(chars).intern();
    }

    static {
        // This block must stay after the marker block: the qualified name
        // ClassExclusions.containsMarker bypasses Java's forward-reference check, so reordering
        // would build the CONTAINS match from null.
        excludedMatches = new HashSet();
        ClassExclusions.excludedMatches.add(new StringMatch(StringMatchType.STARTSWITH, ""));
        ClassExclusions.excludedMatches.add(new StringMatch(StringMatchType.CONTAINS, ClassExclusions.containsMarker));
    }
    
    public static boolean isExcluded(final Class clazz) {
        // Interfaces are excluded by kind only when isJava18() returns false; otherwise they fall
        // through to the name check like ordinary classes.
        if (clazz.isAnnotation() || (!JavaAgentBootExtension.getInstance().isJava18() && clazz.isInterface()) || clazz.isEnum() || clazz.isPrimitive()) {
            return true;
        }
        return matchesExclusion(clazz.getName());
    }
    
    private static boolean matchesExclusion(final String clazzName) {
        final int debugLoadTime = AgentRuntimeFlags.debugLoadTimeTransform;
        for (final StringMatch stringMatch : ClassExclusions.excludedMatches) {
            // A match whose pattern is empty is skipped rather than tested, so it never excludes a
            // class.
            if (!stringMatch.getMatchPattern().isEmpty() && stringMatch.matchString(clazzName)) {
                return true;
            }
            // With a nonzero flag only the first entry the HashSet yields is tested, and HashSet
            // has no fixed iteration order, so which rule applies is not defined.
            if (debugLoadTime != 0) {
                break;
            }
        }
        return false;
    }
    
}
