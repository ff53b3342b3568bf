package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.bounded.Boundable;
import com.fenvetra.ee.util.collections.bounded.BoundsExceededHandler;
import com.fenvetra.ee.util.collections.bounded.BoundsGuard;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.logging.AgentLoggerImpl;
import com.fenvetra.ee.util.logging.Logger2;

/**
 * A named bounds guard whose limit can be set from configuration; built by {@link BoundedSetBuilder}.
 */
public class BoundsState extends BoundsGuard {
	static final Logger2 logger = new AgentLoggerImpl(BoundsState.class.getName());
	static final Logger2 traceLogger = logger;

	private final String name;
	private final String description;

	BoundsState(Boundable collection, int limit, BoundsPolicy policy, BoundsExceededHandler handler, String name, String description) {
		super(collection, limit, policy, handler);
		this.name = name;
		this.description = description;
	}

	/** Same as {@link #reserve(int)}. */
	public boolean canAdd(int needs) {
		return reserve(needs);
	}

	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/** Applies a configured limit. */
	void applyConfig(String value) {
		try {
			setLimit(Integer.parseInt(value.trim()));
		} catch (NumberFormatException e) {
			logger.warn(value, e);
		}
	}

	/** Applies a configured global policy; an unknown name clears it. */
	static void applyDefaultConfig(String value) {
		setGlobalPolicy(policyByName(value.trim()));
	}
}
