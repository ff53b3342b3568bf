/*
 * Management interface of the engine. Under the standard MBean naming convention, each get or is
 * method without parameters becomes a readable attribute, and a matching set method makes that
 * attribute writable. The remaining methods, such as forceRetransform, traceFor and
 * removeTraceFor, become operations. getTransformedMethodsForClass takes a parameter, so it is
 * exposed as an operation rather than an attribute.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

/** The engine's counts and switches as a management bean shows them. */
public interface BCIEngineInfoProviderMBean {
    int getNumberOfTransformedClasses();
    int getNumberOfTransformedMethods();
    int getNumberOfClassesLoaded();
    int getNumberOfClassesRetransformed();
    int getNumberOfValidationFailures();
    int getNumberOfTimedOutTransformations();
    int getNumberOfAbandonedBCIAttempts();
    int getNumberOfFailedRetransforms();
    int getNumberOfBootstrapClassLookups();
    int getNumberOfBootstrapRefreshes();
    int getNumberOfBootstrapClassLoads();
    int getNumberOfBootstrapClassLoadMisses();
    boolean isDetailCollection();
    void setDetailCollection(boolean detailCollection);
    String getTransformedClassNames();
    String getTransformedMethodsForClass(String className);
    boolean isRetransformClassesSupported();
    boolean isSystemExclude(String className);
    boolean isTransformerDisabled();
    void setTransformerDisabled(boolean disabled);
    boolean forceRetransform(String className);
    void traceFor(String className);
    String getBCITraceClasses();
    void removeTraceFor(String className);
    boolean isTracingEnabledFor(String className);
    boolean isTracingEnabledForAnyClass();
    String getBCIWriteClassDirectory();
    void setBCIWriteClassDirectory(String writeClassDirectory);
}
