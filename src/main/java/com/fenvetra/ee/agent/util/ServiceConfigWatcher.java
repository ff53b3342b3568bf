/*
 * Keeps bounds states in step with service configuration properties. register applies a property's
 * current value to a state and queues a weak reference to it under that property, adding this
 * watcher as the change listener the first time the key is seen. servicePropertyChanged passes new
 * values to the live states in the matching queue and drops cleared references, while one fixed
 * group and key pair sets the shared default through BoundsState.applyDefaultConfig. start, once
 * boot is ready, registers that pair, applies its current value and schedules run every 60 seconds
 * to purge references the garbage collector has cleared.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IKernel;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgentCore;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataSet;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Propagates service configuration property changes to registered {@link BoundsState} instances,
 * and periodically removes registrations whose bounded collection has been garbage collected.
 */
class ServiceConfigWatcher
implements BootService, ManagedResource
{
	/** The interval, in seconds, between cleanup attempts. */
	private static final long REFRESH_PERIOD_SECONDS = 60;

	/** Registered bounds states, keyed by service property. */
	private final ConcurrentHashMapImpl<ServicePropertyKey, Queue<EntryReference>> listeners = new ConcurrentHashMapImpl<ServicePropertyKey, Queue<EntryReference>>();
	
	/** A {@link ReferenceQueue ReferenceQueue} which queues <em>stale</em> {@link BoundsState BoundsState}
	 * references, i.e. those whose referent has been garbage collected. */
	private final ReferenceQueue<BoundsState> refQueue = new ReferenceQueue<BoundsState>();
	
	/** Whether this watcher has been started. */
	private volatile boolean initialized = false;
	
	/**
	 * Shared boot extension used to reach the Java agent, its kernel and the config manager; each
	 * may still be null early in startup.
	 */
	static final AgentBootExtension bootAgent = JavaAgentBootExtension.getInstance();
	
	private static final String[] strings = new String[] {
		decodeString("".toCharArray()), decodeString("".toCharArray()), decodeString("".toCharArray()), decodeString("".toCharArray()),
		decodeString("".toCharArray()),
		decodeString("".toCharArray())
	};
	
	ServiceConfigWatcher()
	{
		if (!isBootReady())
			return;
	}
	
	boolean isStarted() {return initialized; }
	
	synchronized void start()
	{
		// Synchronized and guarded by initialized, so repeated or concurrent calls register and
		// schedule only once; if boot is not ready nothing happens and the call can be retried.
		if (!initialized && isBootReady()) 
		{
			registerListener(strings[0], strings[1], this);
			
			// Reads the pair's current value now so the default is set without waiting for a
			// change event; null means no config manager or no value yet.
			String value = lookupConfigValue(new ServicePropertyKey(strings[0], strings[1]));
			if (value != null)
				BoundsState.applyDefaultConfig(value);
			
			// First cleanup runs after 60 seconds, then every 60 seconds.
			ScheduledExecutorProvider.getInstance().scheduleRepeating(
					this, REFRESH_PERIOD_SECONDS, REFRESH_PERIOD_SECONDS, AgentTimeUnit.SECONDS);
			
			BoundsState.logger.info(strings[2]);
			// Set last, so isStarted turns true only after the listener is registered and cleanup
			// is scheduled.
			initialized = true;
		}
	}
	
	/**
	 * Registers a bounds state for updates of the given service property.
	 * @param key the service property key.
	 * @param state the bounds state to update.
	 */
	void register(ServicePropertyKey key, BoundsState state)
	{
		// set the initial value
		String value = lookupConfigValue(key);
		// A null value leaves the state's existing settings untouched.
		if (value != null)
			state.applyConfig(value);
		
		Queue<EntryReference> queue = listeners.get(key);
		if (queue == null)
		{
			queue = new ConcurrentLinkedQueue<EntryReference>();
			
			// putIfAbsent settles a race between two registrations of the same new key: the loser
			// adopts the winner's queue and only the winner registers the listener, so each key
			// gets one listener.
			Queue<EntryReference> existingQueue = listeners.putIfAbsent(key, queue);
			if (existingQueue != null)
				queue = existingQueue;
			else
				registerListener(key.serviceName, key.propertyName, this);
		}
		
		// The reference records its own queue, so once the state is collected and the reference
		// reaches refQueue, run knows which queue to clean.
		queue.add(new EntryReference(state, queue, refQueue));
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void servicePropertyChanged(String group, String key, String configValue)
	{	
		final int nil_counter = AgentRuntimeFlags.watcherFlag;
		// Changes to the default pair go to BoundsState.applyDefaultConfig rather than to
		// individual states.
		if (group.equals(strings[0]) && key.equals(strings[1])) {
			BoundsState.applyDefaultConfig(configValue);
			
			if (nil_counter == 0) return;
		}
		
		ServicePropertyKey lookupKey = new ServicePropertyKey(group, key);
		Queue<EntryReference> queue = listeners.get(lookupKey);
		// No queue means no state was ever registered for this property.
		if (queue == null)
			return;

		for (final Iterator<EntryReference> i = queue.iterator(); i.hasNext(); )
		{
			final WeakReference<BoundsState> ref = i.next();
			// A null referent means the bounded collection was garbage collected, so its entry is
			// dropped through the iterator.
			final BoundsState state = ref.get();
			if (state != null) {
				state.applyConfig(configValue);
				if (nil_counter == 0) continue;
			}
			i.remove();

			if (nil_counter != 0) break;
		}
	}
	
	/**
	 * Looks up the current value of a service property.
	 * 
	 * @param key the service property key.
	 * @return the configured value, or null if it is not available.
	 */
	private static final String lookupConfigValue(ServicePropertyKey key)
	{
		String value = null;
		
		// Any missing link from config manager to descriptor properties yields null rather than an
		// exception.
		IConfigManager cfgMgr = getConfigManager();
		if (cfgMgr == null)
			return value;	// no config manager available yet
		
		DataSet serviceConfig = cfgMgr.getServiceConfig(key.serviceName);
		if (serviceConfig != null)
		{
			DataDescriptor serviceConfigDescriptor = serviceConfig.getDescriptor();
			if (serviceConfigDescriptor != null)
			{
				Map<String, String> config = serviceConfigDescriptor.getProperties();
				if (config != null)
					value = config.get(key.propertyName);
			}
		}
		
		return value;
	}
	
	public void run()
	{
		final int flag = AgentRuntimeFlags.watcherFlag;
		
		// Records queues already cleaned in this pass, since several stale references can share
		// one queue.
		Set<Queue<EntryReference>> queues = new HashSet<Queue<EntryReference>>();
		EntryReference staleRef;
		// poll does not block, so the loop ends once no cleared references are waiting.
		while ( (staleRef = (EntryReference)refQueue.poll()) != null ) {
			
			if (BoundsState.traceLogger != null && BoundsState.traceLogger.isTraceEnabled())
				BoundsState.traceLogger.trace(strings[3] + staleRef.toString());

			// each queue is cleaned at most once per run
			Queue<EntryReference> queue = staleRef.getSiblings();
			if (!queues.contains(queue))
			{
				queues.add(queue);
				removeStale(queue);
			}
			
			if (flag != 0) break;
		}
	}

	/**
	 * Scans the queue from its head, removing entries whose referent is gone and tracing each
	 * removal along with the queue's contents.
	 */
	private void removeStale(Queue<EntryReference> queue)
	{
		final int flag = AgentRuntimeFlags.watcherFlag;
		
		Iterator<EntryReference> inner = queue.iterator();
		while (inner.hasNext())
		{
			EntryReference ref = inner.next();
			if (ref.get() == null) {
				inner.remove();
				if (BoundsState.traceLogger != null && BoundsState.traceLogger.isTraceEnabled())
					BoundsState.traceLogger.trace(strings[4] + ref.toString() + strings[5] + queue.toString());
			}

			if (flag != 0) break;
		}
	}
	
	private static IConfigManager getConfigManager() 
	{
		// Java agent and kernel are checked for null because they may not exist yet during
		// startup.
		JavaAgentCore javaAgent = bootAgent.getJavaAgent(); 
		if (javaAgent == null)
			return null;
		
		IKernel kernel = javaAgent.getKernel();
		if (kernel == null)
			return null;
		
		return kernel.getConfigManager();
	}
	
	/**
	 * Does nothing when no config manager is available yet.
	 */
	private static void registerListener(String group, String key, com.fenvetra.ee.agent.appagent.kernel.spi.BootService listener)
	{
		IConfigManager cfgMgr = getConfigManager();
		if (cfgMgr != null)
			cfgMgr.registerConfigPropertyChangeListener(group, key, listener);
	}
	
	/**
	 * Readiness comes from JavaAgentBootExtension; start checks it before touching the config
	 * manager.
	 */
	private static boolean isBootReady()
	{
		return JavaAgentBootExtension.isInitialized();
	}

	private static String decodeString(char[] query) {
		for (int i = 0; i < query.length; ++i)
			query[i] = (char) (query[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 111 : 81) : 77) : 24) : 116));
		
		return new String(query).intern();
	}
	
}
