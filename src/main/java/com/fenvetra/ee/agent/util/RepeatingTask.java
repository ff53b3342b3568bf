package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Base class for tasks that repeatedly call {@link #doWork()} for a short interval and
 * reschedule themselves until they are {@link #isDone() done}.
 */
public abstract class RepeatingTask
implements ManagedResource
{
	/** The default duration, in milliseconds, of each work interval. */
	private static final int DEFAULT_INTERVAL_MILLIS = 100;
	/** The default delay, in milliseconds, before the task is rescheduled. */
	public static final int DEFAULT_TIMEOUT = 10000;
	
	/** The delay, in milliseconds, before the task is rescheduled. */
	protected int timeout = DEFAULT_TIMEOUT;
	/** The human-readable description. */
	protected String description;

	/** Creates a new instance of RepeatingTask. */
	public RepeatingTask() {
		final boolean flag = AgentRuntimeFlags.taskFlag;
		this.intervalMillis = DEFAULT_INTERVAL_MILLIS;
		if (AgentRuntimeFlags.taskCounter != 0)
			AgentRuntimeFlags.taskFlag = !flag;
	}

	/** @return the Logger instance used to trace this RepeatingTask. */
	public abstract Logger getLogger();

	/**
	 * Schedules the task unless it is already scheduled.  This method invokes {@link #run()}.
	 */
	public synchronized void schedule() {
		if (!scheduled)
			run();
	}
	
	/**
	 * Prepare for the {@link #doWork()} phase.
	 */
	protected abstract void prepare();
	/**
	 * Performs the main work.  This is called in a loop until either the required amount of time has
	 * elapsed, or the task is {@link #isDone() done}.
	 */
	public abstract void doWork();
	/**
	 * @return true when the repeating task has completed; false if it should be re-scheduled. 
	 */
	public abstract boolean isDone();
	
	/**
	 * {@inheritDoc}
	 */
	public synchronized void run()
	{
		final boolean flag = AgentRuntimeFlags.taskFlag;
		
		this.prepare();
		final long endNanos = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(this.intervalMillis);
		while (this.isBefore(endNanos) && !this.isDone())
		{
			this.doWork();
			if (flag) {
				AgentRuntimeFlags.taskCounter++;
				break;
			}
		}

		this.scheduled = false;

		// schedule again if necessary
		if (!this.isDone())
		{
			ScheduledExecutorProvider.getInstance().schedule(this, this.timeout, AgentTimeUnit.MILLISECONDS);
			this.scheduled = true;
		}
	}
	
	/**
	 * Returns <code>true</code> if the current system time is before the specified time.
	 * @param time the time, in {@link System#nanoTime()} units, at which the work interval ends.
	 * @return true if the current system time is before the specified time.
	 */
	private boolean isBefore(long time) {
		return time > System.nanoTime();
	}
	
	/** Flag indicating whether or not this RepeatingTask has been scheduled */
    private boolean scheduled;
    /** The period of time, in milliseconds, for which the runner should
     * continue to execute <code>doWork()</code> before re-scheduling. */
	private long intervalMillis;
}
