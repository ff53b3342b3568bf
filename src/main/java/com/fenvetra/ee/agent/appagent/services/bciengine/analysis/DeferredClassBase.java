package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

/**
 * Base for class definitions bound to a class loader.
 */
abstract class DeferredClassBase {
    ClassLoader loader;

    protected DeferredClassBase(ClassLoader loader) {
        this.loader = loader;
    }

    abstract String getClassName();

    abstract AnnotatedClassNode createClassInfo();
}
