package com.fenvetra.ee.agent.util.reflect;

import java.lang.reflect.Field;

/** Follows a chain of field names from a host object; the first field is looked up on the given class. */
class FieldLookup {
	private final Object host;
	private final Class<?> clazz;
	private final String[] fields;
	Object result;
	Object owner;

	FieldLookup(Object host, Class<?> clazz, String[] fields) {
		this.host = host;
		this.clazz = clazz;
		this.fields = fields;
	}

	/** Sets result to the last field's value and owner to the object holding it; leaves them null when a link is missing. */
	void lookup() {
		Object current = host;
		Class<?> type = clazz;
		for (String name : fields) {
			if (current == null) {
				owner = result = null;
				return;
			}
			try {
				Field f = ReflectionUtil.findField(type, name, true);
				owner = current;
				current = f.get(current);
			} catch (Exception e) {
				owner = result = null;
				return;
			}
			type = current != null ? current.getClass() : null;
		}
		result = current;
	}
}
