/*
 * Keeps a loader and a class name given in either form; once setClass is called, the class's own
 * name and loader take over.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;

/**
 * A class as the rules see it: its name (internal form from getClassName, dotted form from getName) and loader.
 */
public class ClassIdentity {
    private final ClassLoader classLoader;
    private String className;
    private Class<?> type;

    public ClassIdentity(ClassLoader classLoader, String className) {
        this.classLoader = classLoader;
        this.className = className;
    }

    public void setClass(Class<?> type) {
        this.type = type;
        // The stored name may be dotted or internal, because both getters convert it when read.
        this.className = type.getName();
    }

    public String getClassName() {
        return className == null ? null : ClassNameUtils.toInternalName(className);
    }

    public String getName() {
        return className == null ? null : ClassNameUtils.toClassName(className);
    }

    public ClassLoader getClassLoader() {
        // After setClass, the class's own loader wins over the one given at construction. A null
        // className makes both getters and toString return null.
        return type != null ? type.getClassLoader() : classLoader;
    }

    public String toString() {
        return getName();
    }
}
