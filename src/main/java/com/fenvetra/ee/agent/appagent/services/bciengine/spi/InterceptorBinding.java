/*
 * Builds its instrumentation rule from the given method matcher, class-scope condition and custom
 * method rule, adding a shared accept-all matcher, and always names Interceptor as the class to
 * bind. The class-name and method-name arrays are only stored and handed back through the getters.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;

/**
 * An InstrumentationPoint that specifically binds a method match to an interceptor
 *
 */
public class InterceptorBinding extends InstrumentationPoint {

    /**
     * A single AcceptAllMatcher instance is shared by every binding as the rule's last argument.
     */
    private static final AbstractMatcher defaultMatcher = new AcceptAllMatcher();

    static {
        // Registers Interceptor under its class name when this class is initialised, which happens
        // before any binding is constructed.
        InterceptorClassRegistryBoot.bindClass(Interceptor.class.getName(), Interceptor.class);
    }
    
    private final String[] classNames;
    
    private final String[] methodNames;

    public InterceptorBinding(MethodMatcher methodMatcher, Condition2 classScopeCondition,
            MethodRule custom, String[] classNames, String[] methodNames) {
        super(new InstrumentationRule(methodMatcher, classScopeCondition, custom, defaultMatcher),
                Interceptor.class);
        // The arrays are stored as passed, not copied, so later changes made by the caller show
        // through the getters.
        this.classNames = classNames;
        this.methodNames = methodNames;
    }

    public String[] getClassNames() {
        return classNames;
    }

    public String[] getMethodNames() {
        return methodNames;
    }
}
