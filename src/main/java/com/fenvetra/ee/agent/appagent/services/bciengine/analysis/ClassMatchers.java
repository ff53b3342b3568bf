/*
 * Static predicates that test a TypeDescriptor against a StringMatch pattern or an exact name,
 * using its annotation names, its interface names, its own name or the chain reached by repeated
 * getOuter calls. The ancestor walks recurse one getOuter step at a time. They stop at a
 * descriptor named rootName or at a missing outer. The loops over name lists try only the first
 * entry while AgentRuntimeFlags.matchLoopFlag is set.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.agent.appagent.services.bciengine.TypeDescriptor;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.reflect.ReflectionBase;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.util.string.StringUtils;

public abstract class ClassMatchers extends ReflectionBase {
    /**
     * Name at which the upward walks stop, built once in the static block below; a descriptor
     * carrying this name ends those searches with false.
     */
    private static final String rootName;

    static {
        char[] _cs = "".toCharArray();
        int _cslen = _cs.length;
        for (int i = 0; _cslen > i; i++) {
            _cs[i] = (char)(_cs[i] ^ (i % 5 == 0 ? 24 : i % 5 == 1 ? 11 : i % 5 == 2 ? 1 : i % 5 == 3 ? 122 : 59));
        }
        rootName = new String(_cs).intern();
    }

    /**
     * Tests only the outer chain, not desc itself: for A whose outer is B whose outer is C, a
     * pattern matching C is found after two recursive steps, while one matching only A gives
     * false. An outer with a null or empty name ends the walk.
     */
    public static boolean matchesAncestor(TypeDescriptor desc, StringMatch name) {
        if(desc.getName().equals(rootName))
            return false;

        TypeDescriptor outer = desc.getOuter();
        if(outer == null || StringUtils.isNullOrEmpty(outer.getName()))
            return false;

        if(name.matchString(outer.getName()))
            return true;
        else
            return matchesAncestor(outer, name);
    }

    /**
     * True when an annotation name matches; with matchLoopFlag set only the first name is tried,
     * and an empty list yields false.
     */
    public static boolean matchesAnyName(AnnotatedClassNode desc, StringMatch name) {
        boolean stopAfterFirst = AgentRuntimeFlags.matchLoopFlag;
        for (String classToCheck : desc.getAnnotationNames()) {
            if (name.matchString(classToCheck)) {
                return true;
            }
            if (stopAfterFirst) {
                break;
            }
        }
        return false;
    }

    /**
     * Unlike matchesAncestor, this checks desc's own annotation names first and then repeats the
     * same test on each outer descriptor; a null desc gives false.
     */
    public static boolean matchesSelfOrAncestor(TypeDescriptor desc, StringMatch name) {
        boolean stopAfterFirst = AgentRuntimeFlags.matchLoopFlag;
        if (desc != null && !desc.getName().equals(rootName)) {
            for(String classToCheck : desc.getAnnotationNames())
            {
                if(name.matchString(classToCheck))
                    return true;
                if(stopAfterFirst)
                    break;
            }
            TypeDescriptor outer = desc.getOuter();
            return outer != null && matchesSelfOrAncestor(outer, name);
        }
        else
            return false;
    }

    public static boolean matchesInterface(TypeDescriptor annoDesc, StringMatch name)
    {
        boolean stopAfterFirst = AgentRuntimeFlags.matchLoopFlag;
        for(String intf : annoDesc.getInterfaceNames())
        {
            if(name.matchString(intf))
                return true;
            if(stopAfterFirst)
                break;
        }
        return false;
    }


    /**
     * Exact, case-sensitive comparison, unlike the pattern-based matchesInterface.
     */
    public static boolean hasInterfaceNamed(TypeDescriptor desc, String interfaceName) {
        boolean stopAfterFirst = AgentRuntimeFlags.matchLoopFlag;
        for (String t : desc.getInterfaceNames()) {
            if (t.equals(interfaceName)) {
                return true;
            }
            if (stopAfterFirst) {
                break;
            }
        }
        return false;

    }

    /**
     * Checks the class's own name, then its interface names, then its outer chain, returning on
     * the first exact hit.
     */
    public static boolean hasTypeNamed(AnnotatedClassNode desc, String name) {
        if (desc.getName().equals(name)) {
            return true;
        }
        if (hasInterfaceNamed(desc, name)) {
            return true;
        }
        if (hasAncestorNamed(desc, name)) {
            return true;
        }
        return false;
    }

    /**
     * Exact-name counterpart of matchesAncestor, with the same stopping rules: rootName, a null
     * outer or an outer with an empty name.
     */
    public static boolean hasAncestorNamed(TypeDescriptor desc, String name) {
        if (desc.getName().equals(rootName)) {
            return false;
        }

        TypeDescriptor outer = desc.getOuter();
        if (outer == null || StringUtils.isNullOrEmpty(outer.getName())) {
            return false;
        }

        if (outer.getName().equals(name)) {
            return true;
        }
        return hasAncestorNamed(outer, name);
    }

}
