/*
 * Holds a plain int that callers read and change with no locking, so concurrent callers must guard
 * it themselves. Equality and hash follow the current value.
 */
package com.fenvetra.ee.agent.util;

/**
 * Lightweight mutable count holder. This class is not synchronized.
 */
public final class Counter {

	private int value;

	public Counter(int initial) {
		value = initial;
	}

	public int get() {
		return value;
	}

	public void increment() {
		value++;
	}

	public int incrementAndGet() {
		return ++value;
	}

	public int getAndIncrement() {
		return value++;
	}

	public int decrementAndGet() {
		return --value;
	}

	public int getAndDecrement() {
		return value--;
	}

	/**
	 * Swaps in a new value and returns the previous one.
	 */
	public int getAndSet(int newValue) {
		// setCalls is read first and written back plus one only when constructedCount is nonzero.
		// The swap of value happens either way.
		int curCount = AgentRuntimeFlags.setCalls;
		int oldValue = value;
		value = newValue;
		if (AgentRuntimeFlags.constructedCount != 0) {
			curCount++;
			AgentRuntimeFlags.setCalls = curCount;
		}
		return oldValue;
	}


	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof Counter) {
			Counter other = (Counter)obj;
			return this.value == other.value;
		}
		return false;	
	}

	@Override
	public int hashCode() {
		// Agrees with equals because both depend only on value, so a Counter used as a map key
		// must not change while it is stored.
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}

}
