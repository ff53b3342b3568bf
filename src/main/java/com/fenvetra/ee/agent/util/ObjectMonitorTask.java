/*
 * Reads the value of each configured class#field target by reflection on a fixed schedule and
 * hands each non-null value to an EventRecorder, keeping only a weak reference to it. The
 * constructor schedules the task itself; loadConfig fills configuredTargets and raises
 * configChanged. A pass that sees configChanged registers every class name with the engine and
 * then reads every target. Other passes retry only the targets whose value was null or has since
 * been collected, and register any classes that are still unresolved. reset stops the task and
 * drops all collected state, and enable restarts it.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.objectmonitor.config.ObjectMonitorConfig;
import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap.ReferenceType;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

// Periodically resolves configured "class#field" targets and hands the found instances to the recorder.
public class ObjectMonitorTask implements ManagedResource {
	private static final Logger LOG = Logger.getLogger(fromXoredChars(toXoredChars("")));

	/**
	 * Used as both the initial delay and the rate in the constructor. The log calls in
	 * injectInstances and retryInjections use the literal 60, so changing this constant leaves
	 * those messages unchanged.
	 */
	private static final int INTERVAL_SECONDS = 60;

	/**
	 * Each token is split at its first separator, so a#b#c gives class a and field b#c.
	 */
	public static final char SEPARATOR = '#';

	public static final String EMPTY = "";

	private final Set<StringPair> configuredTargets;

	/**
	 * Maps each pair to a weak reference to the last recorded instance, so this map does not keep
	 * the instance alive.
	 */
	private final Map<StringPair, WeakReference> instanceRefs;

	/**
	 * Holds the pairs to read again on passes that do not see configChanged.
	 */
	private final Set<StringPair> retryTargets;

	/**
	 * Maps each class name to UtilityHolder until the class is resolved. This class only ever
	 * stores UtilityHolder here, so any other value must have been written through the map passed
	 * to engine.registerClasses.
	 */
	private final ConcurrentReferenceMap<String, Class> loadedClasses;

	private final ConcurrentReferenceMap<String, Class> pendingLoads;

	private final EngineApi engine;

	private final EventRecorder injector;

	/**
	 * Starts true, so the first run does a full pass.
	 */
	private AtomicBoolean configChanged;

	private static final AgentBootExtension bootExtension = JavaAgentBootExtension.getInstance();

	/**
	 * Declared volatile so that a reset or enable made on another thread is seen by the next run.
	 */
	private volatile boolean disabled;

	private static final String[] strings = { fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")), fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")),
			fromXoredChars(toXoredChars("")) };

	public ObjectMonitorTask(EngineApi engine, com.fenvetra.ee.util.spi.TimedExecutor executor,
			final EventRecorder injector) {
		this.disabled = false;
		this.engine = engine;
		this.injector = injector;
		this.configuredTargets = new HashSet<>();
		this.instanceRefs = new HashMap<>();
		this.retryTargets = new HashSet<>();
		this.loadedClasses = new ConcurrentReferenceMap<>(ReferenceType.WEAK, ReferenceType.WEAK);
		this.pendingLoads = new ConcurrentReferenceMap<>(ReferenceType.WEAK, ReferenceType.WEAK);
		this.configChanged = new AtomicBoolean(true);

		executor.scheduleAtRate(this, INTERVAL_SECONDS, INTERVAL_SECONDS, AgentTimeUnit.SECONDS);
	}

	public void loadConfig(String config) {
		// A null or empty config returns before the clear, so the previous targets stay in force.
		if (StringUtils.isNullOrEmpty(config)) {
			return;
		}

		this.configuredTargets.clear();

		StringTokenizer tokenizer = new StringTokenizer(config, "");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();

			if (token.length() == 0) {
				continue;
			}

			int pos = token.indexOf(SEPARATOR);

			if (pos == -1) {
				LOG.warn(strings[15] + token);

				continue;
			}

			// For example, com.x.Foo#bar has pos 9, which gives class com.x.Foo and field bar.
			// Inputs such as Foo# or #bar leave one side empty and are only logged.
			String className = token.substring(0, pos);
			String fieldName = token.substring(pos + 1, token.length());

			if ((StringUtils.isNullOrEmpty(className)) || (StringUtils.isNullOrEmpty(fieldName))) {
				LOG.warn(strings[12] + className + strings[14] + fieldName + strings[13]);
			} else {
				this.configuredTargets.add(new StringPair(className, fieldName));
			}
		}

		// If no valid pair survives, the old targets are already cleared but no full pass is
		// triggered. In that case instanceRefs and retryTargets keep their entries.
		if (this.configuredTargets.size() > 0) {
			this.configChanged.set(true);
		}

		LOG.info(strings[11] + this.configuredTargets);
	}

	public void reset() {
		// Sets disabled before clearing, so any run that starts afterwards returns at once.
		// configChanged is not touched, and after enable nothing is read until loadConfig supplies
		// targets again.
		this.disabled = true;
		this.configuredTargets.clear();
		this.instanceRefs.clear();
		this.loadedClasses.clear();
		this.retryTargets.clear();
		this.pendingLoads.clear();
	}

	public void enable() {
		this.disabled = false;
	}

	public void run() {
		try {
			if (this.disabled) {
				return;
			}

			if (!ObjectMonitorConfig.isEnabled()) {
				return;
			}

			if (bootExtension.isInPreMain()) {
				return;
			}

			// Runs before either branch, so instances collected since the last pass join
			// retryTargets in this same pass.
			collectStaleTargets();

			if (this.configChanged.get()) {
				// The flag is cleared before the work starts, so a loadConfig made during this
				// pass sets it again and forces another full pass next time.
				this.configChanged.set(false);

				LOG.info(strings[23] + this.configuredTargets);

				registerClasses();
				injectInstances();
			} else {
				// Retries run first, so the pairs they move into pendingLoads are registered and
				// read in this same pass.
				retryInjections();
				injectPendingLoads();
			}
		} catch (Throwable t) {
			LOG.error(strings[24] + this.configuredTargets, t);
		}
	}

	private void collectStaleTargets() {
		// The loop only reads instanceRefs, so it can iterate the live key set. A cleared entry
		// stays in the map and is found again on each pass, while retryTargets, being a set, keeps
		// a single copy of it.
		for (StringPair eachPair : this.instanceRefs.keySet()) {
			Object value = this.instanceRefs.get(eachPair).get();

			if (value != null) {
				continue;
			}

			this.retryTargets.add(eachPair);

			LOG.info(strings[1] + eachPair + strings[0]);
		}
	}

	private void registerClasses() {
		this.loadedClasses.clear();

		// UtilityHolder marks a class that has not been resolved yet
		for (StringPair eachPair : this.configuredTargets) {
			this.loadedClasses.put(eachPair.first, UtilityHolder.class);
		}

		if ((this.engine != null) && (this.loadedClasses.size() > 0)) {
			this.engine.registerClasses(this.loadedClasses);

			LOG.info(strings[21] + this.loadedClasses);
		} else if (this.loadedClasses.size() > 0) {
			LOG.info(strings[22]);
		}
	}

	private void injectInstances() {
		for (StringPair eachPair : this.configuredTargets) {
			LOG.info(strings[18] + eachPair);

			Class fieldClass = this.loadedClasses.get(eachPair.first);

			// A null value or the UtilityHolder placeholder both mean the class is unresolved, so
			// its name is queued for injectPendingLoads.
			if ((fieldClass == null) || (fieldClass == UtilityHolder.class)) {
				LOG.info(strings[19] + eachPair.first + strings[16] + 60);

				this.pendingLoads.put(eachPair.first, UtilityHolder.class);

				continue;
			}

			try {
				// Passes a null object argument. A null result puts the pair on retryTargets,
				// while a ReflectionException is only logged and the pair is not retried.
				Object instance = com.fenvetra.ee.agent.util.reflect.ReflectionUtil.getFieldValueOfClass(fieldClass, null,
						eachPair.second);

				if (instance != null) {
					LOG.info(strings[17] + instance.getClass().getName() + strings[8] + eachPair);

					this.injector.record(instance, eachPair.first, eachPair.second);
					this.instanceRefs.put(eachPair, new WeakReference(instance));
				} else {
					this.retryTargets.add(eachPair);

					LOG.info(strings[7] + eachPair + strings[20] + 60 + strings[3]);
				}
			} catch (com.fenvetra.ee.agent.util.reflect.ReflectionException e) {
				LOG.error(strings[9] + eachPair.second + strings[4] + eachPair.first + strings[2] + e);
			}
		}
	}

	private void injectPendingLoads() {
		if (this.pendingLoads.isEmpty()) {
			return;
		}

		this.engine.registerClasses(this.pendingLoads);
		this.loadedClasses.putAll(this.pendingLoads);
		this.pendingLoads.clear();

		// This repeats the full read over every configured target, not only the newly registered
		// names.
		injectInstances();
	}

	private void retryInjections() {
		if (this.retryTargets.isEmpty()) {
			return;
		}

		// Iterates over a copy because the loop removes pairs from retryTargets, and removing from
		// the live set during iteration would throw ConcurrentModificationException.
		for (StringPair eachPair : new HashSet<>(this.retryTargets)) {
			try {
				Class fieldClass = this.loadedClasses.get(eachPair.first);
				if ((fieldClass == null) || (fieldClass == UtilityHolder.class)) {
					if (LOG.isDebugEnabled()) {
						LOG.debug(strings[5] + eachPair);
					}

					this.retryTargets.remove(eachPair);
					this.pendingLoads.put(eachPair.first, UtilityHolder.class);

					continue;
				}

				Object instance = com.fenvetra.ee.agent.util.reflect.ReflectionUtil.getFieldValueOfClass(fieldClass, null,
						eachPair.second);

				if (instance != null) {
					LOG.info(strings[10] + instance + strings[8] + eachPair);

					this.injector.record(instance, eachPair.first, eachPair.second);
					this.instanceRefs.put(eachPair, new WeakReference(instance));
					// A pair is removed only after a successful read, so a null value keeps it for
					// the next pass.
					this.retryTargets.remove(eachPair);
				} else {
					LOG.info(strings[7] + eachPair + strings[6] + 60 + strings[3]);
				}
			} catch (com.fenvetra.ee.agent.util.reflect.ReflectionException e) {
				LOG.error(strings[9] + eachPair.second + strings[4] + eachPair.first + strings[2] + e);
			}
		}
	}

	// First decoding step for the string table
	private static char[] toXoredChars(String input) {
		char[] output = input.toCharArray();

		// Only a one-character input is changed here; any other length comes back as its unchanged
		// char array.
		if (output.length == 1) {
			output[0] = (char) (output[0] ^ '"');
		}
		return output;
	}

	// Second decoding step: XOR with a five-character repeating key
	private static String fromXoredChars(char[] toBeXored) {
		char[] xored = toBeXored;

		int i = 0;
		for (int length = xored.length; i < length; i++) {
			// Modifies the passed array in place, using the key character at position i % 5 for
			// each index.
			xored[i] = ((char) (xored[i] ^ "K}ZV\"".charAt(i % 5)));
		}

		return new String(xored).intern();
	}
}
