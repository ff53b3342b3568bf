/*
 * Carries one call's target, class name, method name and arguments, fixed at construction, and a
 * return value that can change. BaseMethodInterceptorDelegatorBoot creates it at method begin and
 * hands the same object back at method end.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

import java.util.Arrays;

/** One call of an instrumented method as its interceptors see it. */
public class MethodExecutionEnvironment {
    private final Object invokedObject;
    private final String className;
    private final String methodName;
    private final Object[] args;
    /**
     * Stays null after an exception exit; BaseMethodInterceptorDelegatorBoot.onMethodEnd sets it
     * only when the method returned normally.
     */
    private Object returnValue;

    public MethodExecutionEnvironment(Object invokedObject, String className, String methodName, Object[] args) {
        this.invokedObject = invokedObject;
        this.className = className;
        this.methodName = methodName;
        this.args = args;
    }

    public Object getInvokedObject() {
        return invokedObject;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(Object returnValue) {
        this.returnValue = returnValue;
    }

    /**
     * Static form usable without an instance; for a static call toString(null, "example.Main",
     * "greet", new Object[] {"world 1"}) gives "example.Main.greet[world 1] on null".
     */
    public static String toString(Object target, String className, String methodName, Object[] args) {
        return className + "." + methodName + Arrays.toString(args) + " on " + (target == null ? null : target.getClass().getName());
    }

    @Override
    public String toString() {
        return toString(invokedObject, className, methodName, args);
    }
}
