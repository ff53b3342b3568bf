package com.fenvetra.ee.agent.util.reflect;

/** The value found by a field lookup and the object that holds it. */
public class FieldLookupResult {
	public final Object value;
	public final Object owner;
	public final Object context;

	public FieldLookupResult(Object value, Object owner, Object context) {
		this.value = value;
		this.owner = owner;
		this.context = context;
	}
}
