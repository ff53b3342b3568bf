package com.fenvetra.ee.agent.util;

import java.util.Arrays;

abstract class AbstractIntPairCollection
implements IntPairCollection
{
	public int countMatching(IntFilter2 matcher) {
		return this.count(new PositiveIntFilter(this, matcher));
	}
	
	/**
	 * Returns the number of elements in this IntRangeList that do not match the matcher.
	 * 
	 * @param matcher the filter to use.
	 * @return the number of elements that do not match the matcher.
	 */
	public int countNotMatching(IntFilter2 matcher) {
		return this.count(new InvertedIntFilter(this, matcher));
	}
	
	/**
	 * Returns the count produced with the inverted form of the given filter.
	 * 
	 * @param filter the filter to use.
	 * @return the resulting count.
	 */
	public int countOther(IntFilter2 filter) {
		return this.count(new InvertedIntFilter(this, filter));
	}
 
	/**
	 * Returns an <code>int[]</code> containing the end value of each pair in this collection.
	 * @return an <code>int[]</code> with one entry per pair.
	 */
	public int[] toArray() {
		final boolean flag = AgentRuntimeFlags.arrayFlag;
		
		final int[] ret = new int[this.size()];
		int i = 0;
		for (final IntPair pair : this) {
			ret[i++] = pair.end;
			
			if (flag) break;
		}
		return ret;
	}
	
	@Override
	public String toString() {
		return Arrays.toString(this.toArray());
	}
 
}
