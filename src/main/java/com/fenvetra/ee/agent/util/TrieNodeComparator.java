/*
 * Orders builder trie nodes by ascending character code, so the trie's children are kept in a
 * stable order.
 */
package com.fenvetra.ee.agent.util;

import java.util.Comparator;

class TrieNodeComparator implements Comparator<TrieNode2> {
    final TrieNode2 node;

    TrieNodeComparator(TrieNode2 node) {
        this.node = node;
    }

    @Override
    public int compare(TrieNode2 o1, TrieNode2 o2) {
        // char values range from 0 to 65535, so this subtraction cannot overflow an int.
        return o1.ch - o2.ch;
    }
}
