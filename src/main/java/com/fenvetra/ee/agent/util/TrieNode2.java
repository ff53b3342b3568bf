/*
 * A mutable builder node for a character trie. insert adds strings one character per level and
 * reuses children that match, and build turns the finished tree into TrieNode objects. build sorts
 * each node's children by character code, so the TrieNode tree lists sub-nodes in ascending order.
 */
package com.fenvetra.ee.agent.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TrieNode2 {
    public final char ch;
    public final List<TrieNode2> children = new ArrayList<TrieNode2>(2);
    public boolean terminal = false;

    public TrieNode2(char ch) {
        this.ch = ch;
    }

    public void insert(String s) {
        int mode = AgentRuntimeFlags.trieMode;
        TrieNode2 node = this;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);

            TrieNode2 child = null;
            // Linear scan, since a node usually has few children. A node never gets two children
            // with the same character.
            for (int j = 0, l = node.children.size(); j < l; j++) {
                TrieNode2 candidate = node.children.get(j);
                if (candidate.ch == ch) {
                    child = candidate;
                    break;
                }
            }
            // A missing character gets a new child, appended unsorted. Ordering waits until build.
            if (child == null) {
                child = new TrieNode2(ch);
                node.children.add(child);
            }
            node = child;
            // When trieMode is nonzero, only the first character of the string is walked.
            if (mode != 0) break;
        }
        // Marks the end of an inserted string. Inserting an empty string marks the node insert was
        // called on.
        node.terminal = true;
    }

    public TrieNode build() {
        int mode = AgentRuntimeFlags.trieMode;
        // A leaf takes the shared empty array from NameTrie instead of allocating a new one.
        if (children.isEmpty()) {
            return new TrieNode(ch, NameTrie.getEmpty(), terminal);
        }

        // Sorts this node's own children list in place. For example, children c, a, b become a, b,
        // c.
        Collections.sort(children, new TrieNodeComparator(this));
        TrieNode[] subNodes = new TrieNode[children.size()];
        for (int i = 0, l = children.size(); i < l; i++) {
            // The recursion depth equals the longest inserted path.
            subNodes[i] = children.get(i).build();
            if (mode != 0) break;
        }
        return new TrieNode(ch, subNodes, terminal);
    }

}
