/*
 * Answers NameMatcher queries against a concrete Class object rather than a string pattern. Name
 * queries convert the given name, resolve it relative to the target class, and compare by
 * assignability in one direction or the other. Pattern queries delegate to ReflectionUtil ancestor
 * and interface searches, two of them only when the engine reports the class as loadable. A null
 * target makes the name, exact-name and any-pattern checks return false and getPattern return
 * null.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;
import com.fenvetra.ee.agent.util.reflect.ClassResolver;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

class ClassObjectMatcher implements NameMatcher {
    private final Class<?> targetClass;
    /**
     * Obtained once during class initialisation from the boot extension's transaction monitor, so
     * that chain must be ready before this class is first used.
     */
    private static final EngineApi engine;

    static {
        engine = JavaAgentBootExtension.getInstance().getTransactionMonitor().d();
    }

    ClassObjectMatcher(Class<?> klass) {
        super();
        this.targetClass = klass;
    }

    public boolean matchesName(String className) {
        if (targetClass == null) {
            return false;
        }

        Class<?> toCheck;

        try {
            className = ClassNameUtils.toClassName(className);
            toCheck = ClassResolver.resolve(targetClass, className);
        }
        catch (ClassNotFoundException ignored) {

            // A name that cannot be resolved from the target's context counts as no match rather
            // than an error.
            return false;

        }

        // True when the named class is the target or a subtype of it; for example, target List and
        // name ArrayList gives true.
        return targetClass.isAssignableFrom(toCheck);
    }

    public boolean matchesNameExact(String className) {
        if (targetClass == null) {
            return false;
        }

        Class<?> toCheck;

        try {
            className = ClassNameUtils.toClassName(className);
            toCheck = ClassResolver.resolve(targetClass, className);
        }
        catch (ClassNotFoundException ignored) {

            return false;

        }

        // Reverse direction: true when the target is the named class or one of its subtypes, so
        // target ArrayList and name List gives true.
        return toCheck.isAssignableFrom(targetClass);
    }

    public boolean matchesPattern(StringMatch match) {

        // A class the engine does not report as loadable never matches, whatever its ancestors
        // are.
        if (engine.isLoadable(targetClass)) {
            return ReflectionUtil.hasAncestorMatching(targetClass, match);
        }

        return false;
    }

    public boolean matchesPatternExact(StringMatch match) {
        if (engine.isLoadable(targetClass)) {
            return ReflectionUtil.hasAncestorMatching(targetClass, match);
        }

        return false;
    }

    public boolean matchesSuffixPattern(StringMatch match) {
        return ReflectionUtil.ancestorMatches(targetClass, match);
    }

    public boolean matchesPrefixPattern(StringMatch match) {
        return ReflectionUtil.hasInterfaceMatching(targetClass, match);
    }

    public boolean matchesSuffix(String interfaceName) {
        return ReflectionUtil.hasInterfaceName(targetClass, interfaceName);
    }

    public boolean matchesAnyPattern(StringMatch match) {

        if (targetClass != null) {
            return match.matchString(targetClass.getName());
        } else {
            return false;
        }
    }

    public String getPattern() {
        return targetClass != null ? targetClass.getName() : null;
    }

    public boolean matchesPrefix(String typeName) {
        return ReflectionUtil.isSubtypeNamed(targetClass, typeName);
    }

    public String[] filterNames(String[] toBeFiltered) {
        // the toBeFiltered parameter is ignored
        return ReflectionUtil.getAllInterfaceNames(targetClass);
    }
}
