/*
 * Binds an instrumentation rule to the interceptor class used on what it matches. Entry and exit
 * configuration objects are fixed at construction, while the data gatherer, attributes and element
 * holder are set afterwards. Equality and hashing rest only on the exact runtime class, the rule
 * and the interceptor class. getName always returns null and isEnabled always returns false. Class
 * loads are handed to a single listener shared by all points.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ElementHolder;

import java.util.Map;

/**
 * A rule bound to the interceptor class that instruments the methods it matches.
 */
public class InstrumentationPoint {
    /**
     * One listener instance shared by every point; enterClassLoad passes it each load together
     * with the calling point.
     */
    private static final ClassLoaderListener NO_LISTENER = new NoOpListener();

    private final InstrumentationRule rule;
    private final Class interceptorClass;
    private final Object entryConfig;
    private final Object exitConfig;
    private Object dataGatherer;
    private Map<String, String> attributes;
    private ElementHolder elementHolder;

    public InstrumentationPoint(InstrumentationRule rule, Class interceptorClass) {
        // Shorthand for a point with no entry or exit configuration; both stay null.
        this(rule, interceptorClass, null, null);
    }

    public InstrumentationPoint(InstrumentationRule rule, Class interceptorClass, Object entryConfig, Object exitConfig) {
        // Both are required because equals, hashCode and toString dereference them without null
        // checks.
        if (rule == null || interceptorClass == null)
            throw new IllegalArgumentException("rule and interceptor class are required");
        this.rule = rule;
        this.interceptorClass = interceptorClass;
        this.entryConfig = entryConfig;
        this.exitConfig = exitConfig;
    }

    public InstrumentationRule getMatcher() {
        return rule;
    }

    /** The name of the class set the matched classes are reported to; no caller names a point, so null. */
    public String getName() {
        return null;
    }

    public Class getInterceptorClass() {
        return interceptorClass;
    }

    public Object getEntryConfig() {
        return entryConfig;
    }

    public Object getExitConfig() {
        return exitConfig;
    }

    public Object getDataGatherer() {
        return dataGatherer;
    }

    public void setDataGatherer(Object dataGatherer) {
        this.dataGatherer = dataGatherer;
    }

    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setElementHolder(ElementHolder elementHolder) {
        this.elementHolder = elementHolder;
    }

    /** Whether the point is switched off for the scan of loaded classes; no caller switches one, so false. */
    public boolean isEnabled() {
        return false;
    }

    public void enterClassLoad(String className, ClassLoader loader) throws LoadException {
        NO_LISTENER.onLoad(className, loader, this);
    }

    public boolean equals(Object o) {
        if (!(o instanceof InstrumentationPoint)) return false;
        InstrumentationPoint p = (InstrumentationPoint) o;
        // The exact-class check keeps equality symmetric with subclasses. Configs, gatherer,
        // attributes and element holder are ignored, so two points differing only in these
        // collapse into one in a set or map.
        return p.getClass() == getClass() && p.rule.equals(rule) && p.interceptorClass.equals(interceptorClass);
    }

    public int hashCode() {
        // Built from the same two fields as equals: rule hash 2 and interceptor hash 5 give 37*2+5
        // = 79.
        return 37 * rule.hashCode() + interceptorClass.hashCode();
    }

    public String toString() {
        return interceptorClass.getName() + " " + rule;
    }
}
