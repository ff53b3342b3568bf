/*
 * Checks small matching and collection helpers: a suffix trie built from reversed words, long
 * predicates that forward to or negate a long set, an iterator over the occupied slots of a long
 * set, and counting over an int-pair collection through a filter.
 */
package com.fenvetra.ee.agent.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class TrieAndFiltersTest {
	@Test
	public void reversedSuffixTrieMatchesSuffixes() {
		SuffixMatcher trie = new ReversedSuffixTrie(new String[] { "Bean", "Servlet" });
		// "MyServlet" ends in "Servlet", but "Beans" does not end in "Bean", so matching is
		// anchored at the end of the string.
		assertTrue(trie.matchesSuffix("com.x.MyServlet"));
		assertFalse(trie.matchesSuffix("com.x.Beans"));
		// matches needs the whole string to equal a stored word, so "MyBean" fails though it ends
		// in "Bean".
		assertTrue(trie.matches("Bean"));
		assertFalse(trie.matches("MyBean"));
		// The trie can also be built from a List; "box" ends in "x".
		assertTrue(new ReversedSuffixTrie(Arrays.asList("x")).matchesSuffix("box"));
	}

	@Test
	public void longPredicatesForwardAndNegate() {
		ReadableLongSet evens = new ReadableLongSet() {
			public boolean contains(long v) { return v % 2 == 0; }
		};
		LongPredicate fwd = new ForwardingLongPredicate(new Clock(), evens);
		assertTrue(fwd.test(4));
		// 3 is not in the even set, so the negated predicate returns true.
		assertTrue(new NegatedLongPredicate(new Clock(), evens).test(3));
		// 4 is even, so the forwarding predicate gives true and its negation false.
		assertFalse(new NegatingLongPredicate(new LongPredicates(), fwd).test(4));
	}

	@Test
	public void longSetIteratorVisitsOccupiedSlots() {
		LongBitSet set = new LongBitSet(4);
		// Slots 0 and 2 stay unoccupied; the iterator skips them and yields 10 then 30 in slot
		// order.
		set.occupied[1] = true; set.values[1] = 10;
		set.occupied[3] = true; set.values[3] = 30;
		ImmutableLongSetIterator it = new ImmutableLongSetIterator(set, set);
		assertEquals(10, it.next().value);
		assertEquals(30, it.next().value);
		assertFalse(it.hasNext());
	}

	@Test
	public void intPairCollectionCountsThroughFilters() {
		final IntPair[] pairs = { pair(1, 5), pair(2, 8), pair(3, 9) };
		AbstractIntPairCollection c = new AbstractIntPairCollection() {
			public java.util.Iterator<IntPair> iterator() { return Arrays.asList(pairs).iterator(); }
			public boolean contains(int length) { return false; }
			public int size() { return pairs.length; }
			public boolean isEmpty() { return false; }
			public <T extends IntAction> T forEach(T action) { return action; }
			public <T extends IntFilter2> T filter(T filter) { return filter; }
			public int count(IntFilter2 f) { int n = 0; for (IntPair p : pairs) if (f.test(p.end)) n++; return n; }
		};
		IntFilter2 odd = new IntFilter2() { public boolean test(int v) { return v % 2 == 1; } };
		// toArray collects each pair's end value in iteration order: 5, 8, 9.
		assertArrayEquals(new int[] { 5, 8, 9 }, c.toArray());
		// Ends 5 and 9 are odd, giving 2; 8 is the one end that fails the filter.
		assertEquals(2, c.countMatching(odd));
		assertEquals(1, c.countNotMatching(odd));
	}

	private static IntPair pair(int s, int e) {
		IntPair p = new IntPair();
		p.start = s;
		p.end = e;
		return p;
	}
}
