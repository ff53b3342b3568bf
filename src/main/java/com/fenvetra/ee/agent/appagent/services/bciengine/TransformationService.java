/*
 * Runs class-file transformations for the agent, either inline on the calling thread or on a
 * pooled background executor, with the caller waiting up to a configurable time for the result.
 * When a transformation cannot or should not run now, the original bytes are handed to the
 * engine's deferral list instead, and a bounded per-class counter stops repeated deferrals of the
 * same class. The executor is created lazily under this object's monitor and tracked by
 * pendingCount. Disabling waits on the monitor until releaseExecutor brings that count to zero,
 * then shuts the pool down. Settings come from loadConfig, and initialize registers this service
 * for live changes through servicePropertyChanged.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext2;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StatsCollector;
import com.fenvetra.ee.agent.configuration.PoolConfiguration;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.BoundedConcurrentHashMap;
import com.fenvetra.ee.agent.util.Counter;
import com.fenvetra.ee.agent.util.Logger2;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.agent.util.ReportingLogger;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtils;
import com.fenvetra.ee.util.SystemInfo;
import com.fenvetra.ee.util.collections.bounded.BoundsGuard;
import com.fenvetra.ee.util.javaspecific.DefaultIntState;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IntState;
import com.fenvetra.ee.util.spi.ManagedExecutor;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.ee.util.spi.TimedFuture;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class TransformationService implements BootService {
   private static final Logger LOG = Logger.getLogger(decode(toXorChars("")));
   private static final ILogger loggerAdapter;
   private final AgentBootExtension bootExtension;
   /**
    * Shared with every TransformationTask; once its value reaches timeoutLimit, transform defers
    * new classes instead of queuing more background work.
    */
   private final IntState counter;
   private final ReportingLogger reportLogger;
   private final EngineApi environment;
   private final TimedExecutor scheduler;
   private final boolean deadlockProne;
   /**
    * Fixed at construction; when true, acquireExecutor returns no executor and setEnabled never
    * changes state.
    */
   private final boolean selfInstrumented;
   private PoolConfiguration configManager;
   private volatile ManagedExecutor executor;
   private StatsCollector statistics;
   /**
    * Created lazily in initFailureCounts and capped at 500 entries. It counts deferrals per class
    * and is cleared for a class whenever a transformation of it returns.
    */
   private volatile ConcurrentHashMap<String, Counter> failureCounts;
   private volatile TimedFuture timeoutTask;
   /**
    * Stored in slash form, so lookups with dotted or slashed names match.
    */
   private Set<String> excludedClasses;
   /**
    * Number of executor handouts not yet released; it is read and written under this object's
    * monitor, except where ensureExecutor resets it.
    */
   private volatile int pendingCount;
   private volatile boolean enabled;
   private volatile int cleanupPeriod;
   private volatile int concurrencyLimit;
   private volatile int timeoutLimit;
   private volatile int retryWindowSeconds;
   private volatile long waitTimeoutMillis;
   /**
    * Epoch milliseconds; until then, classes with a non-null loader may also be sent to the
    * executor, while bootstrap-loader classes may be sent at any time.
    */
   private volatile long retryDeadline;
   private volatile boolean alwaysActive;

   TransformationService(EngineApi environment) {
      this(environment, null);
   }

   /**
    * Defaults are a 120 s cleanup period, a 15 s retry window, a pool of 5, a limit of 25 and a
    * 5000 ms wait, the same fallbacks loadConfig uses.
    */
   TransformationService(EngineApi environment, TimedExecutor scheduler) {
      this.bootExtension = JavaAgentBootExtension.getInstance();
      this.counter = new DefaultIntState();
      this.cleanupPeriod = 120;
      this.retryWindowSeconds = 15;
      this.concurrencyLimit = 5;
      this.timeoutLimit = 25;
      this.waitTimeoutMillis = 5000L;
      this.environment = environment;
      this.selfInstrumented = ReflectionUtils.isSelfInstrumented(this);
      if(scheduler == null) {
         TimedExecutor defaultScheduler = ScheduledExecutorProvider.getTimedExecutor();
         if(AgentRuntimeFlags.mode != 0) {
            defaultScheduler = scheduler;
         }
         this.scheduler = defaultScheduler;
      } else {
         this.scheduler = scheduler;
      }

      this.deadlockProne = this.bootExtension.isDeadlockProneJVM();
      this.reportLogger = new ReportingLogger(LOG);
   }

   /**
    * When enabled and active, this creates the executor up front and opens the retry window. The
    * property listener is registered in every case.
    */
   void initialize(Logger2 sink, AgentContext2 context) {
      this.reportLogger.setSink(sink);
      if(this.enabled && this.isActive()) {
         this.ensureExecutor();
         // loads and initializes the task class
         new TransformationTask();
         this.extendRetryWindow();
      }

      String[] properties = new String[]{decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))};
      context.getServiceContext().getConfigManager().registerConfigPropertyChangeListener(decode(toXorChars("")), properties, this);
   }

   /**
    * Each value falls back to its default when missing or unparsable. alwaysActive is read from a
    * system property, not the descriptor, and is set before setEnabled because setEnabled's guard
    * calls isActive.
    */
   void loadConfig(DataDescriptor descriptor) {
      String waitTimeoutValue = descriptor.getProperties().get(decode(toXorChars("")));
      long waitTimeout = StringUtils.parseLongOrDefault(waitTimeoutValue, 5000L);
      this.setWaitTimeoutMillis(waitTimeout);
      String value = descriptor.getProperties().get(decode(toXorChars("")));
      boolean enabledValue = StringUtils.getBoolean(value, true);
      value = descriptor.getProperties().get(decode(toXorChars("")));
      int intValue = StringUtils.parseIntOrDefault(value, 5);
      this.setConcurrencyLimit(intValue);
      value = descriptor.getProperties().get(decode(toXorChars("")));
      intValue = StringUtils.parseIntOrDefault(value, 120);
      this.setCleanupPeriod(intValue);
      value = descriptor.getProperties().get(decode(toXorChars("")));
      intValue = StringUtils.parseIntOrDefault(value, 15);
      this.setRetryWindowSeconds(intValue);
      value = descriptor.getProperties().get(decode(toXorChars("")));
      intValue = StringUtils.parseIntOrDefault(value, 25);
      this.setTimeoutLimit(intValue);
      value = SystemInfo.getProperty(decode(toXorChars("")));
      boolean alwaysActiveValue = StringUtils.getBoolean(value, false);
      this.setAlwaysActive(alwaysActiveValue);
      this.setEnabled(enabledValue);
   }

   /**
    * Each update method keeps the current value when the new string does not parse.
    */
   public void servicePropertyChanged(String serviceName, String propertyName, String value) {
      LOG.info(decode(toXorChars("")) + propertyName + decode(toXorChars("")) + value);
      if(propertyName.equals(decode(toXorChars("")))) {
         this.updateEnabled(value);
         if(AgentRuntimeFlags.mode == 0) {
            return;
         }
      }

      if(propertyName.equals(decode(toXorChars("")))) {
         this.updateConcurrencyLimit(value);
         if(AgentRuntimeFlags.mode == 0) {
            return;
         }
      }

      if(propertyName.equals(decode(toXorChars("")))) {
         this.updateTimeoutLimit(value);
         if(AgentRuntimeFlags.mode == 0) {
            return;
         }
      }

      if(propertyName.equals(decode(toXorChars("")))) {
         this.updateWaitTimeout(value);
         if(AgentRuntimeFlags.mode == 0) {
            return;
         }
      }

      if(propertyName.equals(decode(toXorChars("")))) {
         this.updateCleanupPeriod(value);
         if(AgentRuntimeFlags.mode == 0) {
            return;
         }
      }

      if(propertyName.equals(decode(toXorChars("")))) {
         this.updateRetryWindow(value);
      }
   }

   /**
    * Returns transformed bytes, or null when the class was deferred, when the transformer produced
    * nothing, or when any Throwable was thrown; such errors are logged and not propagated.
    */
   byte[] transform(BciTransformer transformer, ClassLoader loader, String className, Class<?> classBeingRedefined, byte[] classBytes) {
      byte[] result = null;
      long startTime = System.currentTimeMillis();

      try {
         if(this.statistics == null) {
            this.fetchStatistics();
         }

         if(this.failureCounts == null) {
            this.initFailureCounts();
         }

         ManagedExecutor acquired = null;
         // In all other cases no executor is taken and the transformation runs inline on the
         // caller's thread.
         if(loader == null || System.currentTimeMillis() < this.retryDeadline) {
            acquired = this.acquireExecutor();
         }

         // Back-pressure: with timeoutLimit 25 and the counter at 25, the executor is released,
         // the timed-out statistic goes up by 1 and the class is deferred.
         if(acquired != null && this.counter.getValue() >= this.timeoutLimit) {
            this.releaseExecutor(acquired);
            String message = String.format(decode(toXorChars("")), new Object[]{className, Integer.valueOf(this.timeoutLimit)});
            if(this.statistics != null) {
               this.statistics.incrementNumTimedOutTransformations(1);
            }

            this.reportLogger.warn(message);
            this.passThrough(className, classBytes, loader);
            return null;
         }

         // Transformation goes ahead unless all of these hold: deadlock-prone JVM, past JVM init,
         // executor acquired, bootstrap loader, not a redefinition, and environment initialized.
         // In that case the class is deferred instead.
         if(!this.deadlockProne || this.bootExtension.isRunningAtJVMInit() || acquired == null || loader != null || classBeingRedefined != null || !this.environment.isInitialized()) {
            if(acquired != null) {
               try {
                  result = this.transformWithTimeout(transformer, loader, className, classBeingRedefined, classBytes, acquired);
                  if(result != null && this.statistics != null) {
                     this.statistics.incrementBackgroundTransformationTime(System.currentTimeMillis() - startTime);
                  }
               } finally {
                  // Released in finally so pendingCount stays balanced even if the wait is
                  // interrupted.
                  this.releaseExecutor(acquired);
               }
            } else {
               result = transformer.transformClass(loader, className, classBeingRedefined, classBytes);
               this.failureCounts.remove(className);
            }
         } else {
            this.releaseExecutor(acquired);
            this.passThrough(className, classBytes, loader);
            return null;
         }
      } catch (Throwable t) {
         String message = String.format(decode(toXorChars("")), new Object[]{t, className});
         // ThreadDumpException also writes its own details to the log after the warning.
         if(t instanceof ThreadDumpException) {
            LOG.warn(message, t);
            ((ThreadDumpException)t).logError(LOG);
            if(AgentRuntimeFlags.mode != 0) {
               LOG.error(message, t);
            }
         } else {
            LOG.error(message, t);
         }
      }

      // Elapsed time covers the whole call, including lazy setup and any wait, and is split by
      // whether a result was produced.
      long elapsed = System.currentTimeMillis() - startTime;
      if(this.statistics != null) {
         if(result != null) {
            this.statistics.incrementTransformationTime(elapsed);
            if(AgentRuntimeFlags.mode == 0) {
               return result;
            }
         }

         this.statistics.incrementNonTransformationTime(elapsed);
      }

      return result;
   }

   /**
    * The task is given the latch and scheduled with zero delay; the caller then blocks until the
    * latch counts down or waitTimeoutMillis passes. On timeout the transformer is told the class
    * is defined and the original bytes are deferred, so null is returned.
    */
   private byte[] transformWithTimeout(BciTransformer transformer, ClassLoader loader, String className, Class<?> classBeingRedefined, byte[] classBytes, ManagedExecutor taskExecutor) throws InterruptedException {
      byte[] result = null;
      CountDownLatch latch = new CountDownLatch(1);
      this.counter.getLimit();
      TransformationTask task = new TransformationTask(transformer, loader, className, classBeingRedefined, classBytes, latch, LOG, this.environment.getEventSink(), this.counter, this);
      if(LOG.isTraceEnabled()) {
         LOG.trace(String.format(decode(toXorChars("")), new Object[]{task}));
      }

      taskExecutor.schedule(task, 0L, AgentTimeUnit.MILLISECONDS);
      // With 5000 ms the caller waits up to 5 s. The warning reports waitTimeoutMillis / 1000 by
      // integer division, so 1500 ms is shown as 1.
      boolean completed = latch.await(this.waitTimeoutMillis, TimeUnit.MILLISECONDS);
      if(completed) {
         result = task.getResult();
         this.failureCounts.remove(className);
         if(LOG.isTraceEnabled()) {
            LOG.trace(String.format(decode(toXorChars("")), new Object[]{task, result == null?decode(toXorChars("")):decode(toXorChars(""))}));
         }
      } else {
         this.reportLogger.warn(String.format(decode(toXorChars("")), new Object[]{className, task, Long.valueOf(this.waitTimeoutMillis / 1000L)}));
         transformer.onClassDefined(className, loader, classBeingRedefined);
         if(this.statistics != null) {
            this.statistics.incrementNumTimedOutTransformations(1);
         }

         this.passThrough(className, classBytes, loader);
      }

      return result;
   }

   /**
    * Does nothing until the environment is initialized. Each call counts as one deferral attempt
    * for the class, and once shouldSkip reports more than five, a warning is logged instead of
    * queuing the class again.
    */
   private void passThrough(String className, byte[] classBytes, ClassLoader loader) {
      if(this.environment.isInitialized()) {
         if(!this.shouldSkip(className)) {
            // The deferral list takes dotted names, so "a/b/C" becomes "a.b.C".
            this.environment.getBciOptions().deferClass(className.replace('/', '.'), classBytes, loader);
            this.reportLogger.info(String.format(decode(toXorChars("")), new Object[]{className}));
            if(AgentRuntimeFlags.mode == 0) {
               return;
            }
         }

         this.reportLogger.warn(String.format(decode(toXorChars("")), new Object[]{className}));
      }

   }

   /**
    * putIfAbsent makes two racing threads share one counter for the same class. The count goes up
    * before the check, so calls 1 to 5 return false and call 6 returns true.
    */
   private boolean shouldSkip(String className) {
      Counter failures = this.failureCounts.get(className);
      if(failures == null) {
         failures = new Counter(0);
         Counter existing = this.failureCounts.putIfAbsent(className, failures);
         if(existing != null) {
            failures = existing;
         }
      }

      return failures.incrementAndGet() > 5;
   }

   /**
    * The unlocked checks avoid the monitor in the common case. enabled is checked again under the
    * lock because setEnabled(false) may have switched it in between. Each non-null return must be
    * paired with releaseExecutor.
    */
   private ManagedExecutor acquireExecutor() {
      ManagedExecutor acquired = null;
      if(!this.bootExtension.isRunningAtJVMInit() && this.enabled && this.isActive() && !this.selfInstrumented) {
         synchronized(this) {
            if(this.enabled) {
               this.ensureExecutor();
               ++this.pendingCount;
               acquired = this.executor;
            }
         }
      }

      return acquired;
   }

   /**
    * The pool is sized from concurrencyLimit only when the executor is created, so later limit
    * changes apply only after a disable and re-enable. Creation also resets pendingCount and
    * schedules one cleanup task when cleanupPeriod is positive.
    */
   synchronized ManagedExecutor ensureExecutor() {
      if(this.executor == null) {
         if(this.configManager == null) {
            this.configManager = ScheduledExecutorProvider.getPoolConfiguration();
         }

         ScheduledExecutorProvider.configurePool(this.concurrencyLimit, loggerAdapter);
         this.executor = ScheduledExecutorProvider.getManagedExecutor();
         if(this.cleanupPeriod > 0) {
            this.scheduleTimeout();
         }

         this.pendingCount = 0;
         if(this.reportLogger.isDebugEnabled()) {
            this.reportLogger.debug(String.format(decode(toXorChars("")), new Object[]{this.executor, Integer.valueOf(this.concurrencyLimit)}));
         }
      }

      return this.executor;
   }

   /**
    * Releases of an executor that is no longer current are ignored, so they cannot disturb the
    * count of its replacement. Reaching zero wakes a setEnabled call waiting in wait().
    */
   private synchronized void releaseExecutor(ManagedExecutor released) {
      if(this.executor == released) {
         --this.pendingCount;
         if(this.pendingCount == 0) {
            if(LOG.isTraceEnabled()) {
               LOG.trace(decode(toXorChars("")));
            }

            this.notify();
         }
      }

   }

   /**
    * The handle is kept so that disabling can cancel the pending cleanup.
    */
   private synchronized void scheduleTimeout() {
      ExecutorCleanupTask task = new ExecutorCleanupTask(this);
      this.timeoutTask = this.scheduler.schedule(task, this.cleanupPeriod, AgentTimeUnit.SECONDS);
   }

   /**
    * Does nothing unless the value changes, the service is active and it is not self-instrumented.
    * Enabling only sets the flag, and the executor is built on the next acquire. Disabling waits,
    * releasing the monitor so releaseExecutor can run, then shuts the pool down, clears the
    * executor and cancels the cleanup. If the wait is interrupted, the error is logged and those
    * shutdown steps are skipped while enabled stays false.
    */
   synchronized void setEnabled(boolean enabled) {
      if(this.enabled != enabled && this.isActive() && !this.selfInstrumented) {
         this.enabled = enabled;
         if(!this.enabled) {
            try {
               if(this.executor != null) {
                  while(this.pendingCount > 0) {
                     if(LOG.isDebugEnabled()) {
                        LOG.debug(String.format(decode(toXorChars("")), new Object[]{Integer.valueOf(this.pendingCount)}));
                     }

                     this.wait();
                     if(AgentRuntimeFlags.mode != 0) {
                        break;
                     }
                  }

                  // configManager is set by ensureExecutor before any executor exists, so it is
                  // non-null here.
                  this.configManager.shutdown();
                  this.executor = null;
                  if(this.timeoutTask != null) {
                     // false lets a cleanup that is already running finish.
                     this.timeoutTask.cancel(false);
                     this.timeoutTask = null;
                  }

                  if(LOG.isDebugEnabled()) {
                     LOG.debug(decode(toXorChars("")));
                  }
               }
            } catch (InterruptedException e) {
               String message = String.format(decode(toXorChars("")), new Object[]{e});
               this.reportLogger.error(message, e);
            }
         }
      }

      this.reportLogger.info(String.format(decode(toXorChars("")), new Object[]{this.enabled && this.isActive()?decode(toXorChars("")):decode(toXorChars(""))}));
   }

   /**
    * Both acquireExecutor and setEnabled depend on this, so with the environment enabled and
    * alwaysActive false, neither will hand out or change an executor.
    */
   boolean isActive() {
      return this.alwaysActive || !this.environment.isEnabled();
   }

   /**
    * For example, "a.b.C" is stored as "a/b/C", and isExcluded then matches either "a.b.C" or
    * "a/b/C".
    */
   void addExcludedClass(String className) {
      if(this.excludedClasses == null) {
         this.excludedClasses = new HashSet<>();
      }

      this.excludedClasses.add(className.replace('.', '/'));
   }

   boolean isExcluded(String className) {
      boolean excluded = false;
      if(this.excludedClasses != null) {
         excluded = this.excludedClasses.contains(className.replace('.', '/'));
      }

      return excluded;
   }

   /**
    * With 15 s the deadline becomes now plus 15000 ms; multiplying by 1000L keeps the arithmetic
    * in long.
    */
   void extendRetryWindow() {
      this.retryDeadline = System.currentTimeMillis() + this.retryWindowSeconds * 1000L;
   }

   void setTimeoutLimit(int timeoutLimit) {
      this.timeoutLimit = timeoutLimit;
   }

   void setRetryWindowSeconds(int retryWindowSeconds) {
      this.retryWindowSeconds = retryWindowSeconds;
   }

   void setCleanupPeriod(int cleanupPeriod) {
      this.cleanupPeriod = cleanupPeriod;
   }

   void setConcurrencyLimit(int concurrencyLimit) {
      this.concurrencyLimit = concurrencyLimit;
   }

   void setWaitTimeoutMillis(long waitTimeoutMillis) {
      this.waitTimeoutMillis = waitTimeoutMillis;
   }

   /**
    * This setter and those below keep the previous value when the string does not parse.
    */
   void updateConcurrencyLimit(String value) {
      this.concurrencyLimit = StringUtils.parseIntOrDefault(value, this.concurrencyLimit);
   }

   void updateTimeoutLimit(String value) {
      this.timeoutLimit = StringUtils.parseIntOrDefault(value, this.timeoutLimit);
   }

   long getWaitTimeoutMillis() {
      return this.waitTimeoutMillis;
   }

   void updateCleanupPeriod(String value) {
      this.cleanupPeriod = StringUtils.parseIntOrDefault(value, this.cleanupPeriod);
   }

   void updateWaitTimeout(String value) {
      this.waitTimeoutMillis = StringUtils.parseLongOrDefault(value, this.waitTimeoutMillis);
   }

   void updateRetryWindow(String value) {
      this.retryWindowSeconds = StringUtils.parseIntOrDefault(value, this.retryWindowSeconds);
   }

   void setAlwaysActive(boolean alwaysActive) {
      this.alwaysActive = alwaysActive;
   }

   /**
    * Goes through setEnabled so that disabling still waits for pending work.
    */
   void updateEnabled(String value) {
      this.setEnabled(StringUtils.getBoolean(value, this.enabled));
   }

   /**
    * The result may be null, so transform checks statistics before each use.
    */
   private StatsCollector fetchStatistics() {
      this.statistics = this.environment.getStats();
      return this.statistics;
   }

   /**
    * The field is volatile and checked again under the lock, so racing threads create only one
    * map.
    */
   private synchronized void initFailureCounts() {
      if(this.failureCounts == null) {
         this.failureCounts = new BoundedConcurrentHashMap<>(500, BoundsGuard.DEFAULT_POLICY);
      }

   }

   static {
      // Static initializers run in textual order, so LOG is already set when the adapter wraps it.
      loggerAdapter = new LoggerAdapter(LOG);
   }

   // strings shorter than two characters get an extra XOR with 39
   private static char[] toXorChars(String s) {
      // toCharArray returns a new array, which decode then modifies in place.
      char[] chars = s.toCharArray();
      if (chars.length == 1)
         chars[0] = (char)((int)chars[0] ^ 39);
      return chars;
   }

   // XORs every character with a repeating five-value key
   private static String decode(char[] chars) {
      int index = 0;
      int length = chars.length;
      while (length > index) {
         int key;
         switch (index % 5) {
         case 0:
            key = 126;
            break;
         case 1:
            key = 50;
            break;
         case 2:
            key = 47;
            break;
         case 3:
            key = 40;
            break;
         default:
            key = 39;
         }
         chars[index] = (char)((int)chars[index] ^ key);
         index++;
      }
      return new String(chars).intern();
   }
}
