/*
 * Process-wide holder of two lazily created executors: a two-thread timed scheduler used by the
 * instance schedule methods, and a worker pool held by a PoolConfiguration whose size is
 * configured separately. getInstance and executor return the same single instance. All state is
 * static, so the schedule methods behave the same whichever reference they are called on.
 */
package com.fenvetra.ee.agent.configuration;

import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.javaspecific.scheduler.Schedulers;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ManagedExecutor;
import com.fenvetra.ee.util.spi.TimedFuture;

/**
 * Holds the agent's shared scheduler, created on first use.
 */
public class ScheduledExecutorProvider {
	private static final int POOL_SIZE = 2;
	private static final ScheduledExecutorProvider instance = new ScheduledExecutorProvider();
	/**
	 * Created on the first getTimedExecutor call, under the class lock, and never cleared in this
	 * class.
	 */
	private static ManagedExecutor executor;
	private static volatile AgentConfiguration configuration;

	public static ScheduledExecutorProvider getInstance() {
		return instance;
	}

	public static synchronized ManagedExecutor getTimedExecutor() {
		if (executor == null)
			executor = Schedulers.newScheduler(POOL_SIZE);
		return executor;
	}

	public static ScheduledExecutorProvider executor() {
		return instance;
	}

	public static ManagedExecutor getDefaultExecutor() {
		return getTimedExecutor();
	}

	/**
	 * Created lazily under the class lock by getPoolConfiguration, so every caller shares one
	 * pool.
	 */
	private static PoolConfiguration pool;

	public static synchronized PoolConfiguration getPoolConfiguration() {
		if (pool == null)
			pool = new PoolConfiguration();
		return pool;
	}

	/**
	 * After getManagedExecutor has built the pool, a new size takes effect only once the pool is
	 * shut down and rebuilt.
	 */
	public static void configurePool(int size, com.fenvetra.ee.util.logging.ILogger logger) {
		getPoolConfiguration().configure(size, logger);
	}

	public static ManagedExecutor getManagedExecutor() {
		return getPoolConfiguration().getExecutor();
	}

	/** @return the agent configuration, null while none is known */
	public static AgentConfiguration getConfiguration() {
		return configuration;
	}

	public TimedFuture schedule(ManagedResource task, long delay, AgentTimeUnit unit) {
		return getTimedExecutor().schedule(task, delay, unit);
	}

	/**
	 * Same executor call as scheduleRepeating: scheduleWithDelay with the given delay and period.
	 */
	public TimedFuture schedule(ManagedResource task, long delay, long period, AgentTimeUnit unit) {
		return getTimedExecutor().scheduleWithDelay(task, delay, period, unit);
	}

	public TimedFuture scheduleRepeating(ManagedResource task, long delay, long period, AgentTimeUnit unit) {
		return getTimedExecutor().scheduleWithDelay(task, delay, period, unit);
	}

	/**
	 * The only method here that uses the executor's scheduleAtRate rather than scheduleWithDelay.
	 */
	public TimedFuture scheduleAtFixedRate(ManagedResource task, long delay, long period, AgentTimeUnit unit) {
		return getTimedExecutor().scheduleAtRate(task, delay, period, unit);
	}
}
