package com.fenvetra.ee.agent.util;

/** An immutable trie of names; subclasses decide how a string is matched against it. */
abstract class NameTrie implements StringMatcher {
	private static final TrieNode[] EMPTY = new TrieNode[0];
	final TrieNode root;

	NameTrie(String[] names) {
		TrieNode2 builder = new TrieNode2((char) 0);
		for (String name : names)
			builder.insert(name);
		root = builder.build();
	}

	static TrieNode[] getEmpty() {
		return EMPTY;
	}
}
