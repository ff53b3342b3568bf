/*
 * Tracks one transaction per thread through a ThreadLocal context and records per-name statistics
 * when the outermost call ends. init sets the status to INITIALIZED and start sets it to STARTED;
 * new transactions begin only while STARTED. Nested starts on one thread reuse the context and
 * raise its depth. applyRules reloads settings from the configuration manager and notifies
 * observers with the settings object.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.snapshot.SnapshotContext;
import com.fenvetra.ee.agent.appagent.services.snapshot.SnapshotManager;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.SingletonContextHolder;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ThrowableFilter;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.AgentInternalErrorDefinition;
import com.fenvetra.ee.util.DateMath;

import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The transaction monitor: keeps the current transaction of each thread and the statistics per transaction name.
 * Create it, {@link #init(DataDescriptor, IConfigManager)} and {@link #start(EngineApi, SnapshotManager)} it;
 * {@link #applyRules()} re-reads its settings from the configuration manager. Observers are told of every change.
 */
public class TransactionMonitor extends Observable implements TransactionMonitorAgent, TransactionMonitorLifecycle, TransactionMonitorMarker {
    /**
     * Status codes from getStatusCode. init and start each assign their code whatever the current
     * value, so calling init after start makes the monitor inactive.
     */
    public static final int CREATED = 0, INITIALIZED = 1, STARTED = 2;
    private final String id;
    private final AgentContext configurationSource;
    private final IConfigurationChannel configurationChannel;
    private final TransactionMonitorSettings config;
    private final Map<String, TransactionStats> statistics = new ConcurrentHashMap<String, TransactionStats>();
    /**
     * At most one Context per thread; nested starts on the same thread share it.
     */
    private final ThreadLocal<Context> current = new ThreadLocal<Context>();
    private volatile TransactionMonitorListener listener;
    private volatile IConfigManager configManager;
    private volatile EngineApi engine;
    private volatile SnapshotManager snapshotManager;
    private volatile int status = CREATED;

    public TransactionMonitor(String id, String serviceName, AgentContext configurationSource, IConfigurationChannel configurationChannel) {
        this.id = id;
        this.config = new TransactionMonitorSettings(serviceName);
        this.configurationSource = configurationSource;
        this.configurationChannel = configurationChannel;
    }

    /**
     * Stores the manager before applying the descriptor so that applyRules can later fetch this
     * service's config by name.
     */
    public void init(DataDescriptor descriptor, IConfigManager configManager) {
        this.configManager = configManager;
        init(descriptor);
    }

    public void init(DataDescriptor descriptor) {
        // A null descriptor leaves the settings untouched but still marks the monitor initialized.
        if (descriptor != null) config.apply(descriptor.getProperties());
        status = INITIALIZED;
    }

    public void start(EngineApi engine, SnapshotManager snapshotManager) {
        this.snapshotManager = snapshotManager;
        start(engine);
    }

    public void start(EngineApi engine) {
        this.engine = engine;
        status = STARTED;
        // Status is set before publishing, so code that obtains the monitor through the holder
        // already sees isActive true.
        SingletonContextHolder.getInstance().setContext(this);
    }

    public void applyRules() {
        // Without a config manager, as after the one-argument init, nothing is reloaded, yet
        // observers are still notified with the current settings.
        DataSet ds = configManager == null ? null : configManager.getServiceConfig(config.getName());
        if (ds != null && ds.getDescriptor() != null) config.apply(ds.getDescriptor().getProperties());
        // Required first: Observable.notifyObservers does nothing unless the changed flag is set.
        setChanged();
        notifyObservers(config);
    }

    public NonBootTransactionContext startTransaction(String name) {
        Context ctx = current.get();
        // A nested start reuses the outer context whatever name is passed. It checks neither
        // isActive nor the name filter and only raises the depth by one.
        if (ctx != null) {
            ctx.depth++;
            return ctx;
        }
        // Returns null when the monitor is not STARTED or the settings reject the name; callers
        // must cope with a null context.
        if (!isActive() || !config.accepts(name)) return null;
        ctx = new Context(name, getCurrentTime());
        current.set(ctx);
        return ctx;
    }

    public void endTransaction(NonBootTransactionContext context) {
        Context ctx = current.get();
        // Only the outermost end records. With depth 2, the first end drops it to 1 and returns,
        // and the second drops it to 0 and continues. A context that is not this thread's current
        // one is ignored without touching its depth.
        if (ctx == null || ctx != context || --ctx.depth > 0) return;
        // Cleared before recording so the thread starts fresh even if recording the sample throws.
        current.remove();
        ctx.active = false;
        long time = getCurrentTime() - ctx.start;
        long timeout = config.getTimeout();
        // The third argument is true when recording is on or the duration exceeds a positive
        // timeout: timeout 500 with time 620 gives true, and timeout 0 never does by itself.
        getStatistics(ctx.name).recordSample(time, ctx.errors, config.isRecording() || timeout > 0 && time > timeout);
    }

    public void reportError(Throwable t) {
        // Throwables the filter rejects change neither the error count nor the listener.
        if (!ThrowableFilter.isReportable(t)) return;
        Context ctx = current.get();
        // Errors count against the current transaction only; with none open, the event still
        // reaches the listener.
        if (ctx != null) ctx.errors++;
        AgentInternalErrorDefinition error = AgentInternalErrorDefinition.INSTANCE;
        // The shared INSTANCE is mutated and then passed on. The lock keeps concurrent reports
        // from interleaving timestamp and flag, and the listener is called while it is held.
        synchronized (error) {
            error.setTimestamp(getCurrentTime());
            error.setErrored(true);
            // Read once into a local because the volatile listener may be replaced between the
            // null check and the call.
            TransactionMonitorListener l = listener;
            if (l != null) l.onTransactionEvent(error);
        }
    }

    /** @return the statistics of the transactions of this name (created on first use) */
    public TransactionStats getStatistics(String name) {
        TransactionStats stats = statistics.get(name);
        // putIfAbsent followed by a fresh get makes racing first callers end up with the same
        // instance; the losing thread's new object is discarded.
        if (stats == null) {
            statistics.putIfAbsent(name, new TransactionStats());
            stats = statistics.get(name);
        }
        return stats;
    }

    public TransactionMonitorSettings getConfig() { return config; }
    public void setListener(TransactionMonitorListener listener) { this.listener = listener; }
    public TransactionMonitorListener getListener() { return listener; }
    public AgentContext getConfigurationSource() { return configurationSource; }
    public int getStatusCode() { return status; }
    public EngineApi getBciEngine() { return engine; }
    public EngineApi d() { return engine; }
    public NonBootTransactionContext getContext() { return current.get(); }
    public NonBootTransactionContext getCurrentContext() { return current.get(); }
    public com.fenvetra.ee.agent.appagent.boot.transactionmonitor.IBootTransactionContext getBootCurrentTransaction() { return current.get(); }
    public boolean isActive() { return status == STARTED; }
    public long getCurrentTime() { return DateMath.currentMillis(); }
    public IConfigurationChannel getConfigurationChannel() { return configurationChannel; }
    public String getId() { return id; }

    private static class Context implements NonBootTransactionContext {
        final String name;
        final long start;
        /**
         * One for the outermost startTransaction; each nested start adds one and each matching end
         * removes one.
         */
        int depth = 1;
        /**
         * Raised by reportError on the owning thread and passed to recordSample when the
         * transaction ends.
         */
        int errors;
        volatile boolean active = true;

        Context(String name, long start) {
            this.name = name;
            this.start = start;
        }

        public boolean isActive() { return active; }
        public SnapshotContext getSnapshotContext() { return null; }
        public String getContextName() { return name; }
        public String toString() { return name; }
        int socketReads, socketWrites;
        long socketReadMs, socketWriteMs, socketBytesRead, socketBytesWritten;
        /**
         * Each start returns the new count of open reads, and the matching end lowers it again.
         */
        public int startOfSocketRead() { return ++socketReads; }
        public void endOfSocketRead() { socketReads--; }
        public int startOfSocketWrite() { return ++socketWrites; }
        public void endOfSocketWrite() { socketWrites--; }
        /**
         * Adds to running totals of milliseconds and bytes for this transaction.
         */
        public void socketBytesRead(long ms, long bytes) { socketReadMs += ms; socketBytesRead += bytes; }
        public void socketBytesWritten(long ms, long bytes) { socketWriteMs += ms; socketBytesWritten += bytes; }
    }
}
