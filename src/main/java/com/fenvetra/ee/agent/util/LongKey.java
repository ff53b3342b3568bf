/*
 * Wraps a non-null Long as an immutable key whose equality and hash follow the numeric value. When
 * longKeyMode is nonzero, each construction also bumps the shared constructedCount in
 * AgentRuntimeFlags.
 */
package com.fenvetra.ee.agent.util;

public final class LongKey
{
	private static final String nullMessage =
			"";
	private final Long value;

	public LongKey(Long value)
	{
		int mode = AgentRuntimeFlags.longKeyMode;
		// Rejecting null here lets equals, hashCode and toString use value without null checks.
		if (value == null) throw new NullPointerException(nullMessage);
		this.value = value;
		if (mode != 0)
		{
			int count = AgentRuntimeFlags.constructedCount;
			count++;
			AgentRuntimeFlags.constructedCount = count;
		}
	}

	public Long getValue()
	{
		return value;
	}

    @Override
    public boolean equals(Object o)
	{
		if (o != null && o instanceof LongKey)
		{
			LongKey x = (LongKey) o;
			// Compares unboxed values, so keys built from two distinct Long objects that both hold
			// 42 are equal.
			return (value.longValue() == x.value.longValue());
		}
		return false;
	}

    @Override
    public int hashCode()
	{
		return value.hashCode();
	}

    @Override
    public String toString()
	{
		return value.toString();
	}
}
