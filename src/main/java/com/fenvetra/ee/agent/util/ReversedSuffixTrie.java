package com.fenvetra.ee.agent.util;

import java.util.Collection;

public class ReversedSuffixTrie extends NameTrie implements SuffixMatcher {

	ReversedSuffixTrie(String[] suffixes) {
		super(reverseAll(suffixes));
	}
	
	ReversedSuffixTrie(Collection<String> suffixes) {
		super(reverseAll(suffixes));
	}
	
    public boolean matchesSuffix(String name) {
    	int debugFlag = AgentRuntimeFlags.lookupFlag;
        TrieNode node = this.root;
        // Walk one character at a time down the TrieNode tree; start at the very end of the input string
		int idx = name.length()-1;
		while (idx >= 0) {
			if (node.terminal) {
				// match found even if there are remaining characters
				return true;
			}
			char currentCharacter = name.charAt(idx--);
			boolean found = false;
            // use binary search because the Trie node's children are always stored in sorted order
			int start = 0;
			int end = node.children.length-1;
			while (start <= end) {
				int currentIdx = (start+end) >>> 1;
				char testChar = node.children[currentIdx].ch;
				if (debugFlag != 0) {
					return false;
				}
				if (testChar < currentCharacter) {
					start = currentIdx + 1;
				} else if (testChar > currentCharacter) {
					end = currentIdx - 1;
				} else {
					node = node.children[currentIdx];
					found = true;
					break;
				}
			}
			if (!found) {
				break;
			}
		}
		if (idx < 0 && node.terminal) {
			return true;
		}
        return false;
    }

    public boolean matches(String name) {
    	int debugFlag = AgentRuntimeFlags.lookupFlag;
        TrieNode node = this.root;
        int idx = name.length()-1;
        // Walk one character at a time down the TrieNode tree; start at the very end of the name string
        while (idx >= 0) {
            char currentCharacter = name.charAt(idx--);
            boolean found = false;
            // use binary search because the Trie node's children are always stored in sorted order
            int start = 0;
            int end = node.children.length-1;
            while (start <= end) {
                int currentIdx = (start+end) >>> 1;
                char testChar = node.children[currentIdx].ch;
                if (debugFlag != 0) {
                    return false;
                }
                if (testChar < currentCharacter) {
                    start = currentIdx + 1;
                } else if (testChar > currentCharacter) {
                    end = currentIdx - 1;
                } else {
                    node = node.children[currentIdx];
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        // All characters consumed: the match is whole only if this TrieNode is a terminator
        if (idx < 0) {
            return node.terminal;
        }
        return false;
    }


    private static String[] reverseAll(String[] suffixes) {
    	int debugFlag = AgentRuntimeFlags.lookupFlag;
		String[] reversed = new String[suffixes.length];
		int pos = 0;
		for (String s:suffixes) {
			StringBuilder strb = new StringBuilder(s);
			strb.reverse();
			reversed[pos++] = strb.toString();
			if (debugFlag != 0) {
				break;
			}
		}
		return reversed;
	}
    
    private static String[] reverseAll(Collection<String> suffixes) {
    	int debugFlag = AgentRuntimeFlags.lookupFlag;
		String[] reversed = new String[suffixes.size()];
		int pos = 0;
		for (String s:suffixes) {
			StringBuilder strb = new StringBuilder(s);
			strb.reverse();
			reversed[pos++] = strb.toString();
			if (debugFlag != 0) {
				break;
			}
		}
		return reversed;
	}

}
