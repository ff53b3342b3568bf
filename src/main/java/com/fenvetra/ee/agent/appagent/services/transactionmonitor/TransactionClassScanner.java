/*
 * Periodically walks every class the JVM has loaded, matches each one against the hook registry's
 * current instrumentation points, and turns each match into a per-class point that the base rule
 * set commits and retransforms. Lifecycle and property callbacks start or stop a periodic
 * ScanTask. scan() takes a snapshot of the loaded classes and the pending state, then schedules a
 * repeating ScanBatch. Each run of that batch calls scanBatch, which processes classes within a
 * time budget and resumes from a saved index. noteClassName feeds class names into a pending map
 * that the next scan() swaps out, and clearPendingClasses forces the next scan to cover every
 * class. rulesByClass records which generated points belong to which source point, so that later
 * scans can skip classes already handled and can unregister points that are no longer defined.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.IAgentClassLoader;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext2;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentLifecycleListener;
import com.fenvetra.ee.agent.appagent.services.bciengine.RetransformException;
import com.fenvetra.ee.agent.appagent.services.bciengine.InstrumentationIndex;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassMatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.AbstractRuleSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AlwaysMatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.LoadException;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NamedMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchAll;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxService;
import com.fenvetra.ee.agent.appagent.services.jmxservice.Ordered;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.util.SystemInfo;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedFuture;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class TransactionClassScanner extends AbstractRuleSet implements BootService, AgentLifecycleListener {
    private static final Logger log;
    /**
     * Initial delay of the periodic scan task: 300000 ms is five minutes. onStart and a re-enable
     * through setEnabled both use it.
     */
    private static final int SCAN_DELAY_MS = 300000;
    /**
     * Period of the periodic scan task: 900000 ms is fifteen minutes between scan() attempts.
     */
    private static final int SCAN_PERIOD_MS = 900000;
    private static final String matchedClassesName;
    /**
     * Time slice, in milliseconds, for one run of scanBatch. It is only checked every 50 classes,
     * so a run can overshoot it. servicePropertyChanged can change it at runtime.
     */
    private volatile int scanBudgetMillis = 100;
    /**
     * Seconds between successive runs of the repeating ScanBatch task that scan() schedules.
     */
    private volatile int scanIntervalSeconds = 5;
    private static final String agentClassLoaderName;
    private static final String ownerClassLoaderName;
    /**
     * Set only until the first scan() that gets past its gates. That scan is forced to be full and
     * discards any names collected before it.
     */
    private boolean firstScan = true;
    private final Instrumentation instrumentation;
    private final EngineApi agentContext;
    /**
     * Names of classes whose matching threw. scanBatch skips them in every later batch. The set is
     * synchronized because noteClassName-driven scans and batch runs can touch it from different
     * threads.
     */
    private final Set<String> failedClassNames;
    private final AtomicBoolean enabled;
    /**
     * Value of the trigger property that last caused a rescan. A repeated identical value does not
     * rescan again.
     */
    private String lastPropertyValue;
    /**
     * Handle of the periodic task that drives scans. Replacing it always cancels the old one
     * first.
     */
    private TimedFuture scanTask;
    /**
     * Handle of the repeating batch task of the scan in progress. While it is non-null, scan()
     * refuses to start another scan. scanBatch clears it when the batch reaches the last class.
     */
    private TimedFuture pendingScanTask;
    /**
     * Set by clearPendingClasses and consumed by scan(), which then does a full scan. While it is
     * set, noteClassName drops names because the full scan will cover them anyway.
     */
    private final AtomicBoolean resetPending = new AtomicBoolean(false);
    /**
     * Map used as a concurrent set of dotted class names, with empty values. scan() swaps in a
     * fresh map, so names noted during a scan land in the next one.
     */
    private final AtomicReference<Map<String, String>> pendingClassNames = new AtomicReference<>(new ConcurrentHashMap());
    /**
     * Set by onStart. Before it is set, scanLoadedClasses does nothing.
     */
    private volatile boolean started = false;
    private final TransactionMonitorStore resultSink;
    /**
     * Lazily looked up counter whose order value tells scan() whether something changed since the
     * last scan.
     */
    private Ordered counter;
    /**
     * Set before the lookup is attempted. It stays true when the lookup fails, so the lookup is
     * never retried.
     */
    private boolean counterLookupFailed;
    /**
     * Counter value seen at the previous read. It starts at zero, so the first delta equals the
     * full order value.
     */
    private int lastCounterValue;
    /**
     * Source point → class name → generated points for that class. scan() uses it to list classes
     * already instrumented and to unregister generated points when their source point disappears.
     */
    Map<InstrumentationPoint, Map<String, Set<InstrumentationPoint>>> rulesByClass;
    private static final String[] STRINGS;
    
    /**
     * The base rule set gets this class's logger and the engine context, and replace mode is
     * switched on before any rule is registered.
     */
    public TransactionClassScanner(final Instrumentation instrumentation, final EngineApi agentContext, final TransactionMonitorStore resultSink) {
        super(TransactionClassScanner.log, agentContext, false);
        this.failedClassNames = Collections.synchronizedSet(new HashSet<String>());
        this.enabled = new AtomicBoolean(true);
        this.rulesByClass = new HashMap<InstrumentationPoint, Map<String, Set<InstrumentationPoint>>>();
        this.instrumentation = instrumentation;
        this.agentContext = agentContext;
        this.resultSink = resultSink;
        super.setReplaceMode(true);
        if (AgentRuntimeFlags.ee) {
            int count = AgentRuntimeFlags.counter;
            count++;
            AgentRuntimeFlags.counter = count;
        }
    }
    
    // All texts are kept masked in the class file and unmasked once at class load.
    static {
        final String[] strings = new String[39];
        ownerClassLoaderName = unmask(prepare(""));
        matchedClassesName = unmask(prepare(""));
        agentClassLoaderName = unmask(prepare(""));
        strings[0] = unmask(prepare(""));
        strings[1] = unmask(prepare(""));
        strings[2] = unmask(prepare(""));
        strings[3] = unmask(prepare(""));
        strings[4] = unmask(prepare(""));
        strings[5] = unmask(prepare(""));
        strings[6] = unmask(prepare(""));
        strings[7] = unmask(prepare(""));
        strings[8] = unmask(prepare(""));
        strings[9] = unmask(prepare(""));
        strings[10] = unmask(prepare(""));
        strings[11] = unmask(prepare(""));
        strings[12] = unmask(prepare(""));
        strings[13] = unmask(prepare(""));
        strings[14] = unmask(prepare(""));
        strings[15] = unmask(prepare(""));
        strings[16] = unmask(prepare(""));
        strings[17] = unmask(prepare(""));
        strings[18] = unmask(prepare(""));
        strings[19] = unmask(prepare(""));
        strings[20] = unmask(prepare(""));
        strings[21] = unmask(prepare(""));
        strings[22] = unmask(prepare(""));
        strings[23] = unmask(prepare(""));
        strings[24] = unmask(prepare(""));
        strings[25] = unmask(prepare(""));
        strings[26] = unmask(prepare(""));
        strings[27] = unmask(prepare(""));
        strings[28] = unmask(prepare(""));
        strings[29] = unmask(prepare(""));
        strings[30] = unmask(prepare(""));
        strings[31] = unmask(prepare(""));
        strings[32] = unmask(prepare(""));
        strings[33] = unmask(prepare(""));
        strings[34] = unmask(prepare(""));
        strings[35] = unmask(prepare(""));
        strings[36] = unmask(prepare(""));
        strings[37] = unmask(prepare(""));
        strings[38] = unmask(prepare(""));
        STRINGS = strings;
        log = Logger.getLogger(unmask(prepare("")));
    }
    
    /**
     * Marks the scanner started. When the enabling property allows it, schedules the periodic scan
     * and logs a notice only if the engine context is not yet initialized. When the property
     * disables scanning, it logs the other message instead and schedules nothing.
     */
    public void onStart(final AgentContext2 agentContext2) {
        this.started = true;
        if (this.isEnabledByProperty()) {
            this.scheduleScan(SCAN_DELAY_MS, SCAN_PERIOD_MS);
            if (this.agentContext.isInitialized()) {
                return;
            }
            TransactionClassScanner.log.info(TransactionClassScanner.STRINGS[4]);
            if (!AgentRuntimeFlags.ee) {
                return;
            }
        }
        TransactionClassScanner.log.info(TransactionClassScanner.STRINGS[3]);
    }
    
    /**
     * Keeps at most one periodic task. The old one is cancelled without interrupting a run already
     * in progress.
     */
    private void scheduleScan(final int initialDelayMillis, final int period) {
        if (this.scanTask != null) {
            this.scanTask.cancel(false);
            this.scanTask = null;
        }
        // clearPendingClasses also sets resetPending, so the first scan after rescheduling is
        // always a full one.
        this.clearPendingClasses();
        TransactionClassScanner.log.info(TransactionClassScanner.STRINGS[24] + period + TransactionClassScanner.STRINGS[23]);
        this.scanTask = ScheduledExecutorProvider.getInstance().schedule(new ScanTask(this, null), initialDelayMillis, period, AgentTimeUnit.MILLISECONDS);
    }
    
    /**
     * A false → true transition reschedules the periodic task before the flag is set. Enabling
     * while already enabled does nothing. Disabling cancels both the periodic task and any running
     * batch, with interruption.
     */
    public void setEnabled(final boolean enable) {
        if (!this.enabled.get() && enable) {
            this.scheduleScan(SCAN_DELAY_MS, SCAN_PERIOD_MS);
        }
        this.enabled.set(enable);
        if (!this.enabled.get()) {
            if (this.scanTask != null) {
                TransactionClassScanner.log.info(TransactionClassScanner.STRINGS[8]);
                this.scanTask.cancel(true);
                this.scanTask = null;
            }
            if (this.pendingScanTask != null) {
                TransactionClassScanner.log.info(TransactionClassScanner.STRINGS[7]);
                this.pendingScanTask.cancel(true);
                this.pendingScanTask = null;
            }
        }
    }
    
    /**
     * Creates the inner map on first use. A second match for the same class under the same source
     * point replaces the earlier point set.
     */
    private void registerRuleClasses(final String className, final InstrumentationPoint instrumentationPoint, final Set<InstrumentationPoint> points) {
        Map<String, Set<InstrumentationPoint>> map = this.rulesByClass.get(instrumentationPoint);
        if (map == null) {
            map = new HashMap<String, Set<InstrumentationPoint>>();
            this.rulesByClass.put(instrumentationPoint, map);
        }
        map.put(className, points);
    }
    
    /**
     * Runs under the instance monitor, shared with scanLoadedClasses and clearPendingClasses. It
     * only prepares and schedules work; the classes are examined later by scanBatch.
     */
    private synchronized void scan(final Set<InstrumentationPoint> currentPoints) {
        boolean ee = AgentRuntimeFlags.ee;
        if (!this.enabled.get()) {
            return;
        }
        if (!this.isEnabledByProperty()) {
            return;
        }
        // No scan happens until the boot service registry reports itself registered.
        if (!JavaAgentBootExtension.getInstance().getBootServiceProvider().getRegistry().isRegistered()) {
            return;
        }
        // A scan whose batch is still running blocks new scans. Its pending names stay queued for
        // the next attempt.
        if (this.pendingScanTask != null) {
            return;
        }
        // The swap is atomic, so a noteClassName call racing with this line lands either in this
        // scan's map or in the next one, and is never lost.
        Map<String, String> changedClassNames = this.pendingClassNames.getAndSet(new ConcurrentHashMap<String, String>());
        // getAndSet consumes the reset request, so one clearPendingClasses call produces exactly
        // one full scan.
        boolean fullScan = this.resetPending.getAndSet(false);
        if (this.firstScan) {
            fullScan = true;
            changedClassNames.clear();
            this.firstScan = false;
        }
        // Returns -1 when no counter is available, so a missing counter never counts as
        // "unchanged". For example, with no names, no reset and no counter, the delta is -1 and
        // the scan still proceeds.
        final int readCounterDelta = this.readCounterDelta();
        // Nothing noted, the counter unchanged and no reset requested: there is nothing to rescan.
        if (changedClassNames.size() == 0 && readCounterDelta == 0 && !fullScan) {
            if (TransactionClassScanner.log.isDebugEnabled()) {
                TransactionClassScanner.log.debug(TransactionClassScanner.STRINGS[22]);
            }
            return;
        }
        if (TransactionClassScanner.log.isDebugEnabled()) {
            TransactionClassScanner.log.debug(TransactionClassScanner.STRINGS[17] + changedClassNames.size() + TransactionClassScanner.STRINGS[21] + fullScan);
        }
        // Classes that already carry generated points; the batch skips them. The second set
        // collects their points so the batch re-registers them when it commits.
        HashSet<String> instrumentedClassNames = new HashSet<String>();
        HashSet<InstrumentationPoint> registeredPoints = new HashSet<InstrumentationPoint>();
        boolean removed = false;
        final Iterator<InstrumentationPoint> iterator = this.rulesByClass.keySet().iterator();
        while (iterator.hasNext()) {
            final InstrumentationPoint instrumentationPoint = iterator.next();
            nextPoint: {
                // Points that are no longer defined are unregistered and dropped.
                if (!currentPoints.contains(instrumentationPoint)) {
                    final Map<String, Set<InstrumentationPoint>> map = this.rulesByClass.get(instrumentationPoint);
                    if (map != null) {
                        final Iterator<Set<InstrumentationPoint>> pointSetIterator = map.values().iterator();
                        while (pointSetIterator.hasNext()) {
                            final Set<InstrumentationPoint> points = pointSetIterator.next();
                            // Unhooks every generated point set of a source point that is no
                            // longer among the registry targets. removed then marks the batch as
                            // changed, so a commit happens even without new matches.
                            this.agentContext.getHookRegistry().removeTargets(points);
                            if (TransactionClassScanner.log.isDebugEnabled()) {
                                TransactionClassScanner.log.debug(TransactionClassScanner.STRINGS[19] + instrumentationPoint);
                            }
                            removed = true;
                            if (ee) {
                                break;
                            }
                        }
                    }
                    // Removes through the iterator, which is required while walking the key set;
                    // removing through the map here would break iteration.
                    iterator.remove();
                    if (!ee) {
                        break nextPoint;
                    }
                }
                // Surviving source points contribute their class names and generated points to the
                // snapshot passed to the batch.
                final Map<String, Set<InstrumentationPoint>> pointsByClassName = this.rulesByClass.get(instrumentationPoint);
                if (pointsByClassName != null) {
                    instrumentedClassNames.addAll(pointsByClassName.keySet());
                    final Iterator<Set<InstrumentationPoint>> pointSetIterator = pointsByClassName.values().iterator();
                    while (pointSetIterator.hasNext()) {
                        registeredPoints.addAll(pointSetIterator.next());
                        if (ee) {
                            break;
                        }
                    }
                }
            }
            if (ee) {
                break;
            }
        }
        // The loaded-class array is a snapshot taken now. Classes loaded after this line are only
        // seen by a later scan, through noteClassName or a full scan.
        final ScanBatch scanBatch = new ScanBatch(this, this.instrumentation.getAllLoadedClasses(), changedClassNames, instrumentedClassNames, currentPoints, fullScan, removed, registeredPoints, null);
        // Zero initial delay, then one run every scanIntervalSeconds until scanBatch cancels the
        // task after the last class.
        this.pendingScanTask = ScheduledExecutorProvider.getInstance().schedule(scanBatch, 0L, this.scanIntervalSeconds, AgentTimeUnit.SECONDS);
        if (TransactionClassScanner.log.isDebugEnabled()) {
            TransactionClassScanner.log.debug(TransactionClassScanner.STRINGS[18] + this.scanIntervalSeconds + TransactionClassScanner.STRINGS[20]);
        }
    }
    
    /**
     * Examines classes from the batch's saved index until the array ends or the time budget runs
     * out, then commits any new points. It returns how many classes reached rule matching, not how
     * many matched.
     */
    private int scanBatch(final ScanBatch scanBatch) {
        boolean ee = AgentRuntimeFlags.ee;
        final Set<InstrumentationPoint> rules = scanBatch.rules;
        final Map<String, String> changedClassNames = scanBatch.changedClassNames;
        final Set<String> instrumentedClassNames = scanBatch.instrumentedClassNames;
        final boolean fullScan = scanBatch.fullScan;
        boolean changed = scanBatch.changed;
        final Class[] classes = scanBatch.classes;
        // One identity object is reused for every class and reset through setClass, so the
        // rule-skip checks avoid an allocation per class.
        final ClassIdentity classIdentity = new ClassIdentity(null, null);
        final Set<InstrumentationPoint> pointsToApply = scanBatch.pointsToApply;
        final long currentTimeMillis = System.currentTimeMillis();
        int count = 0;
        while (scanBatch.index < classes.length) {
            final Class clazz = classes[scanBatch.index];
            // Stop once the time budget is used up; the next run resumes at the saved index.
            if (scanBatch.index % 50 == 0 && System.currentTimeMillis() - currentTimeMillis > this.scanBudgetMillis) {
                // Keeps the flag across runs, so matches found in an earlier slice still trigger
                // the commit at the end.
                scanBatch.changed = changed;
                return count;
            }
            final boolean eligible = this.isClassLoaderEligible(clazz);
            final String name = clazz.getName();
            classIdentity.setClass(clazz);
            classDone: {
                // A class is a candidate only when its loader is eligible and this is a full scan,
                // or the class was noted as changed, or it comes from the bootstrap loader.
                // Bootstrap classes are therefore rechecked on every scan.
                if (eligible && (fullScan || changedClassNames.get(name) != null || clazz.getClassLoader() == null) || ee) {
                    // Classes that already carry generated points are not matched again.
                    if (instrumentedClassNames.contains(name)) {
                        if (!TransactionClassScanner.log.isDebugEnabled()) {
                            break classDone;
                        }
                        TransactionClassScanner.log.debug(TransactionClassScanner.STRINGS[26] + clazz.getName());
                        if (!ee) {
                            break classDone;
                        }
                    }
                    if (!this.failedClassNames.contains(name) || ee) {
                        // Classes defined by the agent's own class loaders are never matched.
                        if (clazz.getClassLoader() != null && IAgentClassLoader.class.isAssignableFrom(clazz.getClassLoader().getClass())) {
                            if (!TransactionClassScanner.log.isDebugEnabled()) {
                                break classDone;
                            }
                            TransactionClassScanner.log.debug(TransactionClassScanner.STRINGS[32] + clazz.getName() + TransactionClassScanner.STRINGS[31]);
                            if (!ee) {
                                break classDone;
                            }
                        }
                        // Counted before matching, so the return value includes classes that end
                        // up with no match.
                        ++count;
                        try {
                            // The hook registry and interceptor index work with slash-separated
                            // internal names.
                            final String internalName = clazz.getName().replace('.', '/');
                            // Matching proceeds only when the check returns false, that is, for
                            // concrete classes not already loaded into the hook registry.
                            if (!this.shouldInstrumentClass(clazz, internalName) || ee) {
                                // Unlike the reused identity, this one carries the real loader and
                                // name and is handed to the rule's settings and to enterClassLoad.
                                final ClassIdentity loaderClassIdentity = new ClassIdentity(clazz.getClassLoader(), clazz.getName());
                                final ClassContext classContext = new ClassContext(clazz, this.agentContext.getHookRegistry().isExcluded(clazz.getName()), this.agentContext);
                                for (final InstrumentationPoint instrumentationPoint : rules) {
                                    final InstrumentationRule matcher = instrumentationPoint.getMatcher();
                                    if (this.shouldSkipRule(instrumentationPoint, matcher, name, internalName, classIdentity)) {
                                        if (!ee) {
                                            continue;
                                        }
                                    }
                                    MatchTarget matchTarget = null;
                                    try {
                                        matchTarget = this.findMatchingRule(instrumentationPoint, matcher, clazz, name, loaderClassIdentity, classContext);
                                    }
                                    catch (Throwable t) {
                                        TransactionClassScanner.log.warn(TransactionClassScanner.STRINGS[28] + name + TransactionClassScanner.STRINGS[25] + t.getMessage() + TransactionClassScanner.STRINGS[30]);
                                        if (TransactionClassScanner.log.isDebugEnabled()) {
                                            TransactionClassScanner.log.debug(TransactionClassScanner.STRINGS[28] + name + TransactionClassScanner.STRINGS[25] + t.getMessage() + TransactionClassScanner.STRINGS[30], t);
                                        }
                                        this.failedClassNames.add(name);
                                    }
                                    if (matchTarget != null) {
                                        // A target without generated rules is only reported to the
                                        // result sink under its name, together with the class
                                        // name.
                                        if (matchTarget.lacksRules()) {
                                            this.resultSink.dispatchValue(matchTarget.getName(), name);
                                            if (!ee) {
                                                continue;
                                            }
                                        }
                                        // Queues the generated points for commit, marks the batch
                                        // changed, and records them in rulesByClass so later scans
                                        // skip this class and can unregister them.
                                        pointsToApply.addAll(matchTarget.getRules());
                                        changed = true;
                                        this.registerRuleClasses(name, instrumentationPoint, matchTarget.getRules());
                                        this.resultSink.addValue(TransactionClassScanner.matchedClassesName, name);
                                    }
                                    if (ee) {
                                        break;
                                    }
                                }
                            }
                        }
                        catch (Throwable t2) {
                            // Any other failure for a class is logged and the scan moves on.
                            // Unlike a matching failure, this one does not put the class into
                            // failedClassNames.
                            TransactionClassScanner.log.warn(TransactionClassScanner.STRINGS[27] + name, t2);
                        }
                    }
                }
            }
            // The index advances for every class, including skipped ones, so a later run never
            // revisits a class.
            ++scanBatch.index;
            if (ee) {
                break;
            }
        }
        // Commits only when the engine context is initialized. Otherwise the queued points stay in
        // the batch and are committed by a later run.
        if (changed && this.agentContext.isInitialized()) {
            try {
                // Commit, register every queued point, then apply. The queue is cleared after the
                // attempt even when the retransform fails.
                super.commit();
                for (final InstrumentationPoint pointToApply : pointsToApply) {
                    super.register(pointToApply);
                    if (ee) {
                        break;
                    }
                }
                super.apply();
            }
            catch (RetransformException ex) {
                ex.reportFailure(TransactionClassScanner.log, this.getClass().getSimpleName() + TransactionClassScanner.STRINGS[29]);
            }
            pointsToApply.clear();
        }
        // Reaching the end cancels the repeating batch task and clears its handle, which lets the
        // next scan() start.
        if (scanBatch.index == classes.length && this.pendingScanTask != null) {
            this.pendingScanTask.cancel(true);
            this.pendingScanTask = null;
        }
        return count;
    }
    
    /**
     * Bootstrap classes and classes from unrecognised loaders are eligible. A loader matching the
     * first name, by its own class or an ancestor, makes the class ineligible when a no-arg method
     * on it returns true. A loader matching the second name makes it eligible only when a boolean
     * field on it is true. A reflection failure in either check counts as eligible, and an empty
     * loader name switches that check off.
     */
    private boolean isClassLoaderEligible(final Class clazz) {
        final ClassLoader classLoader = clazz.getClassLoader();
        if (classLoader != null) {
            final Class<? extends ClassLoader> loaderClass = classLoader.getClass();
            if (!agentClassLoaderName.isEmpty() && (loaderClass.getName().equals(TransactionClassScanner.agentClassLoaderName) || ReflectionUtil.hasAncestorNamed(loaderClass, TransactionClassScanner.agentClassLoaderName))) {
                try {
                    final Boolean value = (Boolean)ReflectionUtil.invokeNoArgs(classLoader, TransactionClassScanner.STRINGS[1]);
                    if (value != null && value) {
                        return false;
                    }
                }
                catch (ReflectionException ex) {
                    return true;
                }
            }
            if (!ownerClassLoaderName.isEmpty() && (loaderClass.getName().equals(TransactionClassScanner.ownerClassLoaderName) || ReflectionUtil.hasAncestorNamed(loaderClass, TransactionClassScanner.ownerClassLoaderName))) {
                try {
                    final Boolean value = (Boolean)ReflectionUtil.getFieldValueOf(classLoader, TransactionClassScanner.STRINGS[0], true);
                    return value != null && value;
                }
                catch (ReflectionException ex2) {
                    return true;
                }
            }
        }
        return true;
    }
    
    /**
     * The property name is built from two texts, with dashes in the second turned into dots. An
     * absent property means enabled. Otherwise Boolean.parseBoolean applies, so any value other
     * than a case-insensitive "true" disables scanning.
     */
    private boolean isEnabledByProperty() {
        final String property = SystemInfo.getProperty(TransactionClassScanner.STRINGS[10] + TransactionClassScanner.STRINGS[9].replace('-', '.'));
        return property == null || Boolean.parseBoolean(property);
    }
    
    /**
     * The rule's settings must accept the class first. After that, declared methods (not inherited
     * ones) are tried before public constructors, and the first matching member decides the
     * target. No match, or a LoadException during the attempt, yields null.
     */
    private MatchTarget findMatchingRule(final InstrumentationPoint instrumentationPoint, final InstrumentationRule instrumentationRule, final Class clazz, final String className, final ClassIdentity classIdentity, final ClassContext classContext) {
        boolean ee = AgentRuntimeFlags.ee;
        if (!instrumentationRule.getSettings().matches(classIdentity, classContext)) {
            return null;
        }
        try {
            instrumentationPoint.enterClassLoad(classIdentity.getClassName(), classIdentity.getClassLoader());
            final Method[] declaredMethods = clazz.getDeclaredMethods();
            for (int length = declaredMethods.length, index = 0; index < length; ++index) {
                final Method method = declaredMethods[index];
                if (instrumentationRule.getMatcher().matchesMethod(new MethodInfo(method))) {
                    return this.createRuleForMember(instrumentationPoint, instrumentationRule, clazz, className, method.getName(), method.getParameterTypes());
                }
                if (ee) {
                    break;
                }
            }
            final Constructor[] constructors = clazz.getConstructors();
            for (int length2 = constructors.length, index = 0; index < length2; ++index) {
                final Constructor constructor = constructors[index];
                if (instrumentationRule.getMatcher().matchesMethod(new MethodInfo(constructor))) {
                    return this.createRuleForMember(instrumentationPoint, instrumentationRule, clazz, className, constructor.getName(), constructor.getParameterTypes());
                }
                if (ee) {
                    break;
                }
            }
            return null;
        }
        catch (LoadException ex) {
            if (TransactionClassScanner.log.isDebugEnabled()) {
                TransactionClassScanner.log.debug(String.format(TransactionClassScanner.STRINGS[38], ex), ex);
            }
            return null;
        }
    }
    
    /**
     * A named source point needs no new hook: the class is recorded in the sink under that name
     * and a name-only target is returned. An unnamed point produces a new point whose matcher is
     * bound to this class name and which shares the source point's interceptor, entry and exit
     * configuration, and data gatherer.
     */
    private MatchTarget createRuleForMember(final InstrumentationPoint instrumentationPoint, final InstrumentationRule instrumentationRule, final Class clazz, final String className, final String memberName, final Class<?>[] parameterTypes) {
        if (TransactionClassScanner.log.isDebugEnabled()) {
            TransactionClassScanner.log.debug(TransactionClassScanner.STRINGS[36] + className + TransactionClassScanner.STRINGS[37] + TransactionClassScanner.STRINGS[35] + instrumentationPoint + TransactionClassScanner.STRINGS[33] + memberName + TransactionClassScanner.STRINGS[34] + instrumentationPoint.getName() + "");
        }
        if (instrumentationPoint.getName() != null) {
            this.resultSink.addValue(instrumentationPoint.getName(), className);
            return new MatchTarget(instrumentationPoint.getName());
        }
        final NamedMatcher namedMatcher = new NamedMatcher(className, instrumentationRule.getMatcher());
        final InstrumentationPoint memberPoint = new InstrumentationPoint(namedMatcher, instrumentationPoint.getInterceptorClass(), instrumentationPoint.getEntryConfig(), instrumentationPoint.getExitConfig());
        final HashSet<InstrumentationPoint> set = new HashSet<InstrumentationPoint>();
        final ClassMatchRule matchRule = this.createMatchRule(clazz.getName(), memberName, parameterTypes, instrumentationPoint.getInterceptorClass().getName());
        memberPoint.setDataGatherer(instrumentationPoint.getDataGatherer());
        matchRule.setDataGatherer(instrumentationPoint.getDataGatherer());
        set.add(memberPoint);
        return new MatchTarget(set);
    }
    
    /**
     * Returns true, meaning the class is left alone, for annotations, interfaces, enums,
     * primitives, or a class already loaded into the hook registry under the same loader.
     */
    public boolean shouldInstrumentClass(final Class clazz, final String internalName) {
        return clazz.isAnnotation() || clazz.isInterface() || clazz.isEnum() || clazz.isPrimitive() || ("".length() > 0 && clazz.getName().startsWith("")) || this.agentContext.getHookRegistry().isLoaded(internalName, clazz.getClassLoader());
    }
    
    /**
     * Returns true when the class is the rule's own interceptor, when a catch-all rule would
     * apply, when the point reports itself enabled, when the scope rejects the class, or when a
     * named point already recorded this class. For classes with a loader, both a MatchAll setting
     * and an AlwaysMatchRule filter count as catch-all; for bootstrap classes only MatchAll does.
     */
    public boolean shouldSkipRule(final InstrumentationPoint instrumentationPoint, final InstrumentationRule instrumentationRule, final String className, final String internalName, final ClassIdentity classIdentity) {
        if (InstrumentationIndex.matchesName(internalName, instrumentationPoint.getInterceptorClass().getName())) {
            return true;
        }
        if (classIdentity.getClassLoader() != null) {
            if (instrumentationRule.getSettings() instanceof MatchAll || instrumentationRule.getFilter() instanceof AlwaysMatchRule) {
                return true;
            }
        }
        else if (instrumentationRule.getSettings() instanceof MatchAll) {
            return true;
        }
        if (instrumentationPoint.isEnabled()) {
            return true;
        }
        if (!instrumentationRule.getScope().matches(classIdentity)) {
            return true;
        }
        if (instrumentationPoint.getName() != null && this.resultSink.containsValue(instrumentationPoint.getName(), className)) {
            return true;
        }
        return false;
    }
    
    /**
     * Parameter types are stored as canonical names, so an int array becomes "int[]".
     * Class.getCanonicalName returns null for local and anonymous classes.
     */
    public ClassMatchRule createMatchRule(final String className, final String methodName, final Class[] parameterTypes, final String interceptorClassName) {
        boolean ee = AgentRuntimeFlags.ee;
        final String[] parameterNames = new String[parameterTypes.length];
        int n = 0;
        while (n < parameterTypes.length) {
            parameterNames[n] = parameterTypes[n].getCanonicalName();
            ++n;
            if (ee) {
                break;
            }
        }
        return new ClassMatchRule(POJOMatchType.MATCHES_CLASS, className, methodName, parameterNames, interceptorClassName);
    }
    
    /**
     * Entry point for a scan, taking the hook registry's current targets. It does nothing before
     * onStart, and any throwable is logged so that the calling task keeps running.
     */
    public synchronized void scanLoadedClasses() {
        try {
            if (!this.started) {
                return;
            }
            this.scan(this.agentContext.getHookRegistry().getTargets());
        }
        catch (Throwable t) {
            TransactionClassScanner.log.error(TransactionClassScanner.STRINGS[2], t);
        }
    }
    
    /**
     * Records a changed class in dotted form for the next incremental scan. Names are dropped
     * while scanning is disabled or while a full rescan is already requested.
     */
    public void noteClassName(final String className) {
        if (!this.enabled.get()) {
            return;
        }
        if (this.resetPending.get()) {
            return;
        }
        // The map is capped: once it holds 2000 names, the next note clears it and requests a full
        // rescan instead.
        if (this.pendingClassNames.get().size() < 2000) {
            this.pendingClassNames.get().put(className.replace('/', '.'), "");
            if (!AgentRuntimeFlags.ee) {
                return;
            }
        }
        // Too many pending names: fall back to a full rescan.
        this.clearPendingClasses();
    }
    
    /**
     * Requests a full rescan, drops the names collected so far, and cancels any running batch
     * without interruption. The next scan then starts from the first class again.
     */
    public synchronized void clearPendingClasses() {
        this.resetPending.set(true);
        this.pendingClassNames.get().clear();
        if (this.pendingScanTask != null) {
            this.pendingScanTask.cancel(false);
            this.pendingScanTask = null;
        }
    }
    
    /**
     * Two properties tune the time budget and the batch interval; an unparsable value keeps the
     * current setting. A third property controls scanning: an empty value is ignored, two fixed
     * values disable scanning or enable it and scan at once, and any other new value forces a full
     * rescan.
     */
    public void servicePropertyChanged(final String source, final String propertyName, final String value) {
        propertyUpdated: {
            if (propertyName.equals(TransactionClassScanner.STRINGS[14])) {
                this.scanBudgetMillis = StringUtils.parseIntOrDefault(value, this.scanBudgetMillis);
                if (!AgentRuntimeFlags.ee) {
                    break propertyUpdated;
                }
            }
            if (propertyName.equals(TransactionClassScanner.STRINGS[15])) {
                this.scanIntervalSeconds = StringUtils.parseIntOrDefault(value, this.scanIntervalSeconds);
            }
        }
        if (!propertyName.equals(TransactionClassScanner.STRINGS[9])) {
            return;
        }
        if (StringUtils.isNullOrEmpty(value)) {
            return;
        }
        if (value.equals(TransactionClassScanner.STRINGS[12])) {
            this.setEnabled(false);
            return;
        }
        if (value.equals(TransactionClassScanner.STRINGS[13])) {
            this.setEnabled(true);
            // Runs the scan task directly on the calling thread instead of waiting for the
            // periodic schedule.
            new ScanTask(this, null).run();
            return;
        }
        // An identical repeated value is ignored. lastPropertyValue is only updated after the
        // rescan has run.
        if (!value.equals(this.lastPropertyValue)) {
            TransactionClassScanner.log.info(TransactionClassScanner.STRINGS[16] + value + TransactionClassScanner.STRINGS[11] + this.lastPropertyValue + "");
            int temporarilyEnabled = 0;
            this.clearPendingClasses();
            if (!this.enabled.get()) {
                // Scanning is enabled just for this run if it was disabled. The flag is later
                // reset directly rather than through setEnabled, so no task is cancelled here.
                temporarilyEnabled = 1;
                this.enabled.set(true);
            }
            new ScanTask(this, null).run();
            if (temporarilyEnabled != 0) {
                this.enabled.set(false);
            }
            this.lastPropertyValue = value;
        }
    }
    
    /**
     * Returns -1 when no counter is available. Otherwise it returns the change since the last read
     * and stores the new value: order values 7 and then 9 give deltas of 7 and then 2.
     */
    private int readCounterDelta() {
        this.getCounterService();
        int delta = -1;
        if (this.counter != null) {
            final int order = this.counter.getOrder();
            delta = order - this.lastCounterValue;
            this.lastCounterValue = order;
        }
        return delta;
    }
    
    /**
     * The lookup runs at most once: the flag is set before trying and stays set on a null service,
     * a null lifecycle, or an exception. A successful lookup keeps the counter, so this method
     * returns it directly afterwards.
     */
    private Ordered getCounterService() {
        if (this.counter == null && !this.counterLookupFailed) {
            this.counterLookupFailed = true;
            try {
                final JmxService jmxService = (JmxService)JavaAgentBootExtension.getInstance().getServiceForName(TransactionClassScanner.STRINGS[6]);
                if (jmxService != null) {
                    this.counter = (Ordered)jmxService.getLifecycle();
                    this.counterLookupFailed = (this.counter == null);
                }
            }
            catch (Throwable t) {
                TransactionClassScanner.log.error(TransactionClassScanner.STRINGS[5], t);
            }
        }
        return this.counter;
    }
    
    /**
     * Static entry point that lets the batch object run scanBatch on its owning scanner.
     */
    static int runScanBatch(final TransactionClassScanner scanner, final ScanBatch scanBatch) {
        return scanner.scanBatch(scanBatch);
    }
    
    /**
     * Gives helper classes in this package access to the scanner's result store.
     */
    static TransactionMonitorStore getResultSink(final TransactionClassScanner scanner) {
        return scanner.resultSink;
    }
    
    /**
     * Shares this class's logger with its helper classes.
     */
    static Logger getLog() {
        return log;
    }
    
    /**
     * Copies the text into a fresh char array. A text of exactly one character has that character
     * flipped with 0x40 first.
     */
    private static char[] prepare(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }
    
    /**
     * Flips each character in place with a key picked by its position modulo 5, then interns the
     * result, so repeated texts share one String instance.
     */
    private static String unmask(final char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
