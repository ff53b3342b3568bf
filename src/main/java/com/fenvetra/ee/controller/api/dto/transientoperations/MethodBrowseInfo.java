/*
 * A mutable bean describing one browsed method: its name, parameter types, return type, modifier
 * flags, instrumentation state and interceptor text, each with a plain getter and setter. No
 * setter checks a value or ties it to another, so whoever fills the bean must keep the values
 * consistent.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

/** One method of a browsed class: its signature, modifiers, and the interceptor instrumenting it. */
public class MethodBrowseInfo implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;
    private String name;
    /**
     * Kept apart from params and never worked out from it; calling setParams with two names leaves
     * this at 0 unless it is set as well.
     */
    private int paramLength;
    private String[] params;
    private String returnType;
    /**
     * Independent flags, all false until set; this class does not stop combinations such as
     * abstract together with final.
     */
    private boolean abstractMethod, finalMethod, nativeMethod, staticMethod, synchronizedMethod;
    /**
     * Separate booleans rather than one access value; nothing here enforces that at most one of
     * them is true.
     */
    private boolean privateMethod, protectedMethod, publicMethod;
    /**
     * Stored apart from interceptorDescription, and no rule here links the two values.
     */
    private boolean instrumented;
    private String interceptorDescription;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getParamLength() { return paramLength; }
    public void setParamLength(int paramLength) { this.paramLength = paramLength; }
    public String[] getParams() { return params; }
    public void setParams(String[] params) { this.params = params; }
    public String getReturnType() { return returnType; }
    public void setReturnType(String returnType) { this.returnType = returnType; }
    public boolean isAbstractMethod() { return abstractMethod; }
    public void setAbstractMethod(boolean value) { this.abstractMethod = value; }
    public boolean isFinalMethod() { return finalMethod; }
    public void setFinalMethod(boolean value) { this.finalMethod = value; }
    public boolean isNativeMethod() { return nativeMethod; }
    public void setNativeMethod(boolean value) { this.nativeMethod = value; }
    public boolean isStaticMethod() { return staticMethod; }
    public void setStaticMethod(boolean value) { this.staticMethod = value; }
    public boolean isSynchronizedMethod() { return synchronizedMethod; }
    public void setSynchronizedMethod(boolean value) { this.synchronizedMethod = value; }
    public boolean isPrivateMethod() { return privateMethod; }
    public void setPrivateMethod(boolean value) { this.privateMethod = value; }
    public boolean isProtectedMethod() { return protectedMethod; }
    public void setProtectedMethod(boolean value) { this.protectedMethod = value; }
    public boolean isPublicMethod() { return publicMethod; }
    public void setPublicMethod(boolean value) { this.publicMethod = value; }
    public boolean isInstrumented() { return instrumented; }
    public void setInstrumented(boolean instrumented) { this.instrumented = instrumented; }
    public String getInterceptorDescription() { return interceptorDescription; }
    public void setInterceptorDescription(String description) { this.interceptorDescription = description; }
}
