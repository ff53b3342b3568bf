package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.logging.Logger2;

/**
 * Factory to create a new ObjectRegistry.
 */
public class RegistryFactory {
	
	/**
	 * Creates a new Object Registry using an internal default provider.
	 * 
	 * @param log logger
	 * @return ObjectRegistry
	 */
	public static ObjectRegistry create(Logger2 log) {
		return new DefaultObjectRegistry(log);
	}

	/**
	 * Creates a new Object Registry using the given provider to manage
	 * the lifecycle of pooled objects.
	 * 
	 * @param log logger
	 * @param provider object provider
	 * @return ObjectRegistry
	 */
	public static ObjectRegistry create(Logger2 log, ObjectProvider provider) {
		return new DefaultObjectRegistry(log, provider);
	}

}
