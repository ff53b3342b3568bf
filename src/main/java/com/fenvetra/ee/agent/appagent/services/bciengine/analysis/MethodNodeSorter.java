/*
 * Sorts a list of method nodes in place, using a MethodDescComparator built from this sorter, so
 * the caller's own list is reordered.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;

import java.util.Collections;
import java.util.List;

/**
 * Sorts method nodes by descriptor.
 */
class MethodNodeSorter {
    void sort(List<MethodNode> methods) {
        Collections.sort(methods, new MethodDescComparator(this));
    }
}
