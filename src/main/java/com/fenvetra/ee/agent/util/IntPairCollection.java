package com.fenvetra.ee.agent.util;

import java.util.Iterator;

public interface IntPairCollection extends Iterable<IntPair>
{
	public Iterator<IntPair> iterator();

	public boolean contains(int length);

	/**
	 * Returns the number of elements in this collection.
	 *
	 * @return the number of elements in this collection
	 */
	public int size();

	/**
	 * Returns the number of elements accepted by the filter.
	 */
	public int count(IntFilter2 filter);

	public boolean isEmpty();

	/**
	 * Returns the elements of this collection as an array.
	 * @return the elements as an array
	 */
	public int[] toArray();

		public <T extends IntAction> T forEach(T action);
		public <T extends IntFilter2> T filter(T filter);
}
