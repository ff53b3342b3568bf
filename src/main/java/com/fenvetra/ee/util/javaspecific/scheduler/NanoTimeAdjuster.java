package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.javaspecific.DefaultLongState;
import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.ee.util.spi.LongState;

/**
 * Computes a nanosecond offset between the wall clock and a monotonic clock,
 * either on demand or, in asynchronous mode, from a background thread that
 * refreshes it every {@link #tickInterval} milliseconds.
 */
class NanoTimeAdjuster {
	/** SYNC computes the offset on each call, ASYNC reads the one a background thread keeps. */
	enum RunType {
		SYNC, ASYNC
	}

	/** The background thread of ASYNC mode. */
	static final class WorkerThread extends Thread {
		private final NanoTimeAdjuster adjuster;

		WorkerThread(NanoTimeAdjuster adjuster) {
			this.adjuster = adjuster;
			setDaemon(true);
		}

		@Override
		public void run() {
			adjuster.adjustLoop();
		}
	}

	/**
	 * Sleep time of the background loop, in ms.
	 */
	static final long sleepInterval = 10;

	/**
	 * Expected time between two samples of the background loop, in milliseconds.
	 */
	static final long tickInterval = 10;

	/**
	 * The time delta considered a time jump, in milliseconds.
	 */
	static final long maxJump = 10000;

	/**
	 * The largest elapsed wall clock time not treated as a jump, in milliseconds.
	 */
	static final long resyncPeriod = 5L * 60L * 1000L;

	/**
	 * Which mode? Synchronous means this thread computes a new estimate every time and asynchronous
	 * means it uses a background thread to update nano time.
	 */
	private RunType runType;	
	/**
	 * The latest offset computed by the background loop, in nanoseconds.
	 */
	private volatile long nanoOffset;
	/**
	 * The wall clock. Use this to tell if we lose a time sync or jump a lot.
	 */
	private LongState wallClock;
	/**
	 * The monotonic clock
	 */
	private LongState monotonicClock;
	/**
	 * For logging.
	 */
	private Logger2 logger;

	
	
	NanoTimeAdjuster(RunType type) {
		runType = type;
		// Start background thread if asynchronous timer keeping 
		if (RunType.ASYNC == runType) {
			new WorkerThread(this).start();
			if (!AgentRuntimeFlags.Pi) 
				return;
		}
			
		long wallTime = System.currentTimeMillis();
		this.monotonicClock = new DefaultLongState(wallTime);
		this.wallClock = new DefaultLongState(wallTime);
	}

	/**
	 * @return the current nanosecond offset; the latest background value if
	 *	asynchronous, else a freshly computed one.
	 */
	long currentNanos() {
		// If async, then return latest computation, else compute new one on the fly
		if (RunType.ASYNC == runType)
			return nanoOffset; 
		else
			return computeNanos();
	}

	/**
	 * Keeps 2 clocks, both measuring elapsed time in ms: wallClock and
	 * monotonicClock. A wall clock jump outside [0, resyncPeriod] is also
	 * applied to the monotonic clock. Both clocks are updated together and
	 * the update is retried if the wall clock changed in the meantime.
	 */
	private long computeNanos() {
		boolean stopIt = AgentRuntimeFlags.Pi;
		long currentTime;
		long endMonotonicClock;
		do {
			currentTime = System.currentTimeMillis();
			long startWallClock = wallClock.getValue();
			long startMonotonicClock = monotonicClock.getValue();
			long elapsed = currentTime - startWallClock;
			long endWallClock = currentTime;
			if (elapsed < 0 || elapsed > resyncPeriod) {
				endMonotonicClock = startMonotonicClock + elapsed;
				if (null != logger) {
					logger.warn(String.format(strings[1],
							Long.valueOf(elapsed)));
					if (stopIt) {
						endMonotonicClock = startMonotonicClock;
					}
				}
			} else {
				endMonotonicClock = startMonotonicClock;
			}
			if (monotonicClock.isWithin(startMonotonicClock,
					endMonotonicClock)) {
				if (wallClock.isWithin(startWallClock, endWallClock) && !stopIt) {
					break;
				}
				// The wall clock changed concurrently: undo the monotonic update and retry
				if (!monotonicClock.isWithin(endMonotonicClock,
						startMonotonicClock) && null != logger) {
					logger.warn(String.format(strings[0],
							Long.valueOf(endMonotonicClock),
							Long.valueOf(startWallClock)));
				}
			}
		} while (!stopIt);
		return 1000000L * (currentTime - endMonotonicClock);
	}


	void adjustLoop() {
		// Sample System.currentTimeMillis once per tickInterval and
		// correct the base time for backward steps and forward jumps.
		try {
			long baseTime = System.nanoTime();
			long lastTime = baseTime;

			while (true) {
				Thread.sleep(sleepInterval);
				long currentTime = System.currentTimeMillis();
				long drift = currentTime - (lastTime + tickInterval);
				// Clock went backwards? Compensate!
				if (drift < 0) {
					baseTime = compensate(drift, baseTime);
					
					if (null != logger) {
						logger.warn(String.format(strings[4],
								Long.valueOf(drift)));
					}
				}
				// Clock jumped forward, resync!
				if (drift > maxJump) {
					baseTime += drift;
					if (null != logger) {
						logger.warn(String.format(strings[2],
								Long.valueOf(drift)));
					}
				}
				// convert from ms to ns
				nanoOffset = 1000000L * (currentTime - baseTime);
				
				lastTime = currentTime; 
			}
		} catch (InterruptedException e) {
			// Our thread is being interrupted during sleep.
			if (logger != null) {
				logger.error(String.format(strings[3], e.toString()), e);
			}
		}
	}

	/**
	 * Shifts the base time back to account for a backward clock step.
	 */
	private long compensate(long drift, long baseTime) {
		return baseTime - (tickInterval - drift);
	}

	/**
	 * For logging.
	 */
	void setLogger(Logger2 l) {
		logger = l;
	}

	private static final int[] KEY = { 89, 126, 14, 31, 65 };

	private static final String[] strings = new String[] { decode(""), decode(""), decode(""),
			decode(""), decode("") };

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
