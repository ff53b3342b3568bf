/*
 * Orders method nodes by name and then by descriptor, so overloads sharing a name are sorted by
 * their descriptor strings, giving one total order.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;

import java.util.Comparator;

class MethodNodeComparator
        implements Comparator<MethodNode> {
    final ClassMethodSorter owner;

    MethodNodeComparator(ClassMethodSorter owner) {
        this.owner = owner;
    }

    public int compare(MethodNode node, MethodNode node1) {
        int result = node.name.compareTo(node1.name);
        if (result == 0) {
            result = node.desc.compareTo(node1.desc);
        }
        return result;
    }
}
