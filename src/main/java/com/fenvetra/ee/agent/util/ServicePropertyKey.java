/*
 * Pairs a service name with a property name as a value key, equal only when both names match;
 * neither name may be null.
 */
package com.fenvetra.ee.agent.util;

/** A service name and property name pair. */
final class ServicePropertyKey {
	final String serviceName;
	final String propertyName;

	ServicePropertyKey(String serviceName, String propertyName) {
		this.serviceName = serviceName;
		this.propertyName = propertyName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ServicePropertyKey)) return false;
		ServicePropertyKey k = (ServicePropertyKey) o;
		return serviceName.equals(k.serviceName) && propertyName.equals(k.propertyName);
	}

	@Override
	public int hashCode() {
		// Weighting the first hash by 31 keeps swapped pairs apart: ("a","b") gives 97*31+98 =
		// 3105, while ("b","a") gives 3135.
		return serviceName.hashCode() * 31 + propertyName.hashCode();
	}
}
