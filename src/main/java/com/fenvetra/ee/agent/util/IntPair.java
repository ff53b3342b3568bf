/*
 * Holds a mutable pair of ints, start and end, whose text form puts a fixed table string before
 * each value.
 */
package com.fenvetra.ee.agent.util;

public final class IntPair
{
	/**
	 * Both fields are public and mutable, so any holder of a pair can change it after it is handed
	 * out.
	 */
	public int start;
	public int end;
	private static final String[] strings = new String[] {
		decodeString("".toCharArray()), decodeString("".toCharArray())
	};
	
	private static String decodeString(char[] query) {
		for (int i = 0; i < query.length; ++i)
			query[i] = (char) (query[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 55 : 66) : 13) : 82) : 40));
		
		return new String(query).intern();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder().append(strings[1]).append(start).append(strings[0]).append(end);
		return sb.append("").toString();
	}
}
