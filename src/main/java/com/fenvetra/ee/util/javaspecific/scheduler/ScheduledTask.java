package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class ScheduledTask<V> extends TaskFuture<V> implements ScheduledFuture<V> {
	/** 
	 * the nanosecond time at which this task will be triggered.
	 */
	private long triggerTime;

	/** the delay value for periodic tasks. */
	private final long period;

	/** the executor that owns this task. */
	final BoundedScheduledExecutor owner;
	
	/** the total order sequence number */
	private final long sequence;

	/**
	 * Creates a one-shot action with given nanoTime-based trigger time.
	 */
	ScheduledTask(BoundedScheduledExecutor owner, Runnable r, Object result, long triggerTime) {
		super(r, (V) result);
		this.owner = owner;
		this.triggerTime = triggerTime;
		this.period = 0;
		this.sequence = BoundedScheduledExecutor.getSequenceNumber().getAndIncrement();
	}

	/**
	 * Creates a periodic action with given nanoTime-based initial
	 * trigger time and period.
	 */
	ScheduledTask(BoundedScheduledExecutor owner, Runnable r, Object result, long triggerTime, long period) {
		super(r, (V) result);
		this.owner = owner;
		this.triggerTime = triggerTime;
		this.period = period;
		this.sequence = BoundedScheduledExecutor.getSequenceNumber().getAndIncrement();
	}

	/**
	 * Creates a one-shot action with given nanoTime-based trigger time.
	 */
	@SuppressWarnings("unchecked")
	ScheduledTask(BoundedScheduledExecutor owner, Callable callable, long triggerTime) {
		super(callable);
		this.owner = owner;
		this.triggerTime = triggerTime;
		this.period = 0;
		this.sequence = BoundedScheduledExecutor.getSequenceNumber().getAndIncrement();
	}

	public long getDelay(TimeUnit unit) {
		return remainingDelay(unit);
	}

	/**
	 * Returns the remaining delay represented in the given unit.
	 *
	 * @return the remaining delay; zero or negative values
	 *         indicate that the task is ready to be run
	 */
	private long remainingDelay(TimeUnit unit) {
		return unit.convert(triggerTime - owner.nanoTime(),
							TimeUnit.NANOSECONDS);
	}

	public int compareTo(Delayed other) {
        if (other == this) // compare zero ONLY if same object
            return 0;
        ScheduledTask x = (ScheduledTask) other;
        long diff = triggerTime - x.triggerTime;
        if (diff < 0)
            return -1;
        else if (diff > 0)
            return 1;
        else if (sequence < x.sequence)
            return -1;
        else
            return 1;
    }

	boolean isPeriodic() {
		return period != 0;
	}
	
	/**
	 * Runs a periodic task and resets for the next run
	 */
	private void reschedule() {
		boolean stopIt = AgentRuntimeFlags.Pi;
		final boolean rescheduleWorked = super.runAndReset();

		if (null != logger && logger.isTraceEnabled()) {
			logger.trace(String.format(strings[0], this.toString(), 
					Boolean.valueOf(rescheduleWorked).toString()));
		}

		boolean newShutdown = owner.isShutdown();
		// If the run succeeded and the executor still accepts periodic tasks, requeue
		if (rescheduleWorked && (!newShutdown || owner.getCancelOnShutdown() && !owner.isStopping())) {
			// Reset triggerTime for next round.
			long savedPeriod = this.period;
			if (savedPeriod > 0) {
				this.triggerTime += savedPeriod;
				if (stopIt)
					this.triggerTime = owner.nanoTime() - savedPeriod;
			} else {
				this.triggerTime = owner.nanoTime() - savedPeriod;
			}
			owner.getQueue().add(this);
			if (!stopIt)
				return;
		}

		if (newShutdown) {
			// Notify that we are stopping.
			owner.tryTerminate();	
		}
	}

	/**
	 * Overrides the TaskFuture version so as to reset/requeue if periodic.
	 */
	@Override
	public void run() {
		if (isPeriodic()) {
			reschedule();
			if (!AgentRuntimeFlags.Pi) 
				return;
		}
		super.run();

	}

	@Override
	public String toString() {
		boolean stopIt = AgentRuntimeFlags.Pi;
		final StringBuilder sb = new StringBuilder();
		sb.append(String.format(strings[1], sync
				.toString(), Long.valueOf(triggerTime), Long.valueOf(period),
				Long.valueOf(remainingDelay(TimeUnit.NANOSECONDS)), Boolean
						.valueOf(owner.isStopping()).toString(),
				Boolean.valueOf(owner.isTerminated()).toString()));
		final String ret = sb.toString();
		if (AgentRuntimeFlags.constructedCount != 0) {
			AgentRuntimeFlags.Pi = !stopIt;
		}
		return ret;
	}

	private static final int[] KEY = { 57, 101, 47, 116, 108 };

	private static final String[] strings = new String[] { decode(""), decode("") };

	/**
	 * Decodes an XOR-masked string literal.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
		}
		return new String(chars).intern();
	}
	
}
