package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;

import java.util.Collections;

/**
 * Sorts the methods of a class node by name and descriptor.
 */
class ClassMethodSorter {
    private final ClassNode classNode;
    private final ClassLoader loader;

    ClassMethodSorter(ClassNode classNode, ClassLoader loader) {
        this.classNode = classNode;
        this.loader = loader;
    }

    void sortMethods() {
        Collections.sort(classNode.methods, new MethodNodeComparator(this));
    }
}
