package com.fenvetra.ee.agent.util;

/**
 * Nodes in the trie structure.
 * These are stored immutably.
 * 
 */
class TrieNode {

	/**
	 * The character associated with this TrieNode.
	 */
	final char ch;

	/**
	 * Array of child TrieNodes 
	 */
	final TrieNode[] children;
	
	/**
	 * Whether or not this TrieNode is a success terminator
	 */
	final boolean terminal;

	
	TrieNode(char ch, TrieNode[] children, boolean terminalFlag) {
		this.ch = ch;
		this.children = children;
		terminal = terminalFlag;
	}

}
