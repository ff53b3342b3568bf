/*
 * Holds the raw header of a parsed class: name, superclass, interfaces, access flags, annotations
 * and class loader. It builds a full AnnotatedClassNode from these only when DeferredClassBase
 * calls createClassInfo. getClassName reports the name normalized through ClassNameUtils.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;

import java.util.Collection;

class DeferredClassNode extends DeferredClassBase {
    private final String className;
    private final String superName;
    private final String[] interfaces;
    private final int access;
    private final Collection<ClassElement> annotations;

    DeferredClassNode(final String className, final String superName, final String[] interfaces, final int access,
            final Collection<ClassElement> annotations, final ClassLoader loader) {
        super(loader);
        this.className = className;
        this.superName = superName;
        this.interfaces = interfaces;
        this.access = access;
        this.annotations = annotations;
    }

    @Override
    AnnotatedClassNode createClassInfo() {
       // Each call builds a new node from the held values. The interfaces array and annotations
       // collection are handed over as the same references this object keeps.
       return new AnnotatedClassNode(className, superName, interfaces, access, annotations, loader);
    }

    @Override
    String getClassName() {
        // The name is normalized on every call rather than once at construction.
        return ClassNameUtils.toClassName(className);
    }
}
