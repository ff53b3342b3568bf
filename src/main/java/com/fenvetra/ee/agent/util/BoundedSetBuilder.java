/*
 * Fluent builder that gathers a bounded collection, its limit, its policy, an overflow handler and
 * its labels, and then makes a BoundsState from them. Each setter returns the same builder, so
 * calls can be chained, and a later call for a field overwrites an earlier one. The limit and
 * policy start at the BoundsGuard defaults, and the other fields start at null. build passes on
 * the collection, limit, policy, handler, name (or resourceType) and description; the remaining
 * fields are package-visible.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.agent.configuration.AgentConfiguration;
import com.fenvetra.ee.agent.configuration.ConfigurationProvider;
import com.fenvetra.ee.util.collections.bounded.Boundable;
import com.fenvetra.ee.util.collections.bounded.BoundsExceededHandler;
import com.fenvetra.ee.util.collections.bounded.BoundsGuard;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

/**
 * Builds the {@link BoundsState} of a bounded collection.
 */
class BoundedSetBuilder {
	private Boundable collection;
	private int limit = BoundsGuard.DEFAULT_LIMIT;
	private BoundsPolicy policy = BoundsGuard.DEFAULT_POLICY;
	private BoundsExceededHandler handler;
	private String name;
	private String description;
	String resourceType;
	String outLogPrefix;
	String errLogPrefix;
	TransactionMonitorAgent transactionMonitor;
	AgentConfiguration configuration;
	ConfigurationProvider configurationProvider;

	BoundedSetBuilder boundable(Boundable collection) { this.collection = collection; return this; }
	/**
	 * forSet and collection are other names for boundable; all three set the same field.
	 */
	BoundedSetBuilder forSet(Boundable collection) { return boundable(collection); }
	BoundedSetBuilder collection(Boundable collection) { return boundable(collection); }
	BoundedSetBuilder limit(int limit) { this.limit = limit; return this; }
	BoundedSetBuilder policy(BoundsPolicy policy) { this.policy = policy; return this; }
	BoundedSetBuilder handler(BoundsExceededHandler handler) { this.handler = handler; return this; }
	BoundedSetBuilder name(String name) { this.name = name; return this; }
	BoundedSetBuilder description(String description) { this.description = description; return this; }
	BoundedSetBuilder resourceType(String resourceType) { this.resourceType = resourceType; return this; }
	BoundedSetBuilder outLogPrefix(String prefix) { this.outLogPrefix = prefix; return this; }
	BoundedSetBuilder errLogPrefix(String prefix) { this.errLogPrefix = prefix; return this; }
	BoundedSetBuilder transactionMonitor(TransactionMonitorAgent tma) { this.transactionMonitor = tma; return this; }
	BoundedSetBuilder configuration(AgentConfiguration configuration) { this.configuration = configuration; return this; }
	BoundedSetBuilder configurationProvider(ConfigurationProvider provider) { this.configurationProvider = provider; return this; }

	BoundsState build() {
		// The name falls back to resourceType when none was set, and it is null if both are null.
		// Example: resourceType("threads") with no name(...) call gives a state named threads.
		// Each call creates a new BoundsState over the same collection.
		return new BoundsState(collection, limit, policy, handler, name != null ? name : resourceType, description);
	}
}
