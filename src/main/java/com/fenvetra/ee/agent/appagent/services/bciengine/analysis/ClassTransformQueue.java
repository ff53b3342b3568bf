/*
 * Queues classes offered through shouldTransform and hands them in batches to the
 * InstrumentationBase built in the constructor, using a delayed task on a TimedExecutor. Each
 * accepted offer is added to the pending set and, if no flush is outstanding, schedules this
 * object to run after FLUSH_TIMEOUT_SECONDS. run takes the whole pending set under the lock,
 * passes it to selectTargets, logs whatever comes back, and re-queues entries still under the
 * retry limit. If anything is pending after that, it schedules another flush. pending and
 * flushScheduled are shared between offering threads (beginGuard/endGuard) and the flush thread
 * (lock/unlock) and are only touched while holding the lock.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassTransformFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.InstrumentationBase;
import com.fenvetra.ee.agent.appagent.services.bciengine.PendingClass;
import com.fenvetra.ee.agent.appagent.services.bciengine.ThreadDumpException;
import com.fenvetra.ee.agent.appagent.services.bciengine.TransformLock;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.Logger2;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedExecutor;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ClassTransformQueue
  implements ManagedResource, ClassTransformFilter
{
  /**
   * Entries whose getRetries value has reached this are dropped instead of being re-queued after a
   * flush.
   */
  private static final int MAX_RETRIES = 5;
  /**
   * Cap checked by shouldTransform: an offer made while 500 classes are already pending is
   * rejected until the next flush takes the set.
   */
  private static final int MAX_PENDING = 500;
  /**
   * Fetched lazily and may stay null, in which case no flush is scheduled and later offers try
   * again.
   */
  private TimedExecutor scheduler;
  private final TransformLock lock = new TransformLock(MESSAGES[3]);
  /**
   * Null between a flush taking the batch and the next offer or re-queue, which recreate it.
   */
  private Set<PendingClass> pending;
  /**
   * True from the moment a flush is scheduled until run starts its re-queue step, so offers in
   * between do not schedule a second one.
   */
  private boolean flushScheduled;
  /**
   * Delay between an offer that schedules a flush and the run that processes it.
   */
  private static final long FLUSH_TIMEOUT_SECONDS = 5L;
  private final InstrumentationBase agentTransformer;
  private final Logger2 logger;
  private static final String[] MESSAGES;
  
  static
  {
    String[] decoded = new String[4];
    decoded[0] = decode("");
    decoded[1] = decode("");
    decoded[2] = decode("");
    decoded[3] = decode("");
    MESSAGES = decoded;
  }
  
  // XOR-decodes an embedded string literal
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int key;
      switch (index % 5)
      {
      case 0: 
        key = 68;
        break;
      case 1: 
        key = 122;
        break;
      case 2: 
        key = 52;
        break;
      case 3: 
        key = 68;
        break;
      default: 
        key = 58;
      }
      chars[index] = ((char)(chars[index] ^ key));
    }
    return new String(chars).intern();
  }
  
  public ClassTransformQueue(Instrumentation instrumentation, ClassFileTransformer transformer, Logger2 logger, EngineApi engineApi)
  {
    this.logger = logger;
    // The result may be null here; scheduleFlush calls ensureScheduler again before each
    // scheduling attempt.
    ensureScheduler();
    this.agentTransformer = InstrumentationBase.create(instrumentation, transformer, engineApi);
    new PendingClass();
  }
  
  /**
   * Returns true only when the class was added to the pending set. It returns false when 500
   * entries are already waiting or when the guard throws ThreadDumpException, which is logged
   * instead of propagated.
   */
  public boolean shouldTransform(String className, byte[] classBytes, ClassLoader loader)
  {
    boolean accepted = false;
    try
    {
      this.lock.beginGuard();
      try
      {
        if (this.pending == null) {
          this.pending = newPendingSet();
        }
        if (this.pending.size() < MAX_PENDING)
        {
          // When the transformer reports it is unavailable, only the name and loader are queued
          // and the class bytes are discarded.
          if (!this.agentTransformer.isAvailable()) {
            classBytes = null;
          }
          this.pending.add(new PendingClass(className, classBytes, loader));
          // Cheap pre-check; scheduleFlush checks the flag again under its own guard before
          // scheduling.
          if (!this.flushScheduled) {
            scheduleFlush();
          }
          accepted = true;
        }
      }
      finally
      {
        this.lock.endGuard();
      }
    }
    catch (ThreadDumpException e)
    {
      this.logger.error(e);
    }
    return accepted;
  }
  
  private void scheduleFlush()
    throws ThreadDumpException
  {
    this.lock.beginGuard();
    try
    {
      if (!this.flushScheduled)
      {
        ensureScheduler();
        if (this.scheduler != null)
        {
          // Schedules this object itself, so the delayed task is run below.
          this.scheduler.schedule(this, FLUSH_TIMEOUT_SECONDS, AgentTimeUnit.SECONDS);
          this.flushScheduled = true;
        }
      }
    }
    finally
    {
      this.lock.endGuard();
    }
  }
  
  /**
   * Flushes one batch; after an empty or null batch it only clears flushScheduled.
   */
  public void run()
  {
    boolean flowFlag = AgentRuntimeFlags.flowFlag != 0;
    try
    {
      // Swapping the set out under the lock lets offers arriving during filtering go into a fresh
      // set instead of the batch being processed.
      this.lock.lock();
      Set<PendingClass> batch;
      try
      {
        batch = this.pending;
        this.pending = null;
      }
      finally
      {
        this.lock.unlock();
      }
      List<PendingClass> unprocessed = new ArrayList<PendingClass>();
      if (batch != null)
      {
        // A null result from selectTargets counts as nothing left over.
        Collection<PendingClass> remaining = filterBatch(batch);
        if (remaining != null) {
          unprocessed.addAll(remaining);
        }
      }
      Iterator<PendingClass> logIterator = unprocessed.iterator();
      while (logIterator.hasNext())
      {
        PendingClass pendingClass = logIterator.next();
        this.logger.debug(MESSAGES[0] + pendingClass.getName() + (pendingClass.getAttempts() < MAX_RETRIES ? MESSAGES[1] : MESSAGES[2]));
        if (flowFlag) {
          break;
        }
      }
      this.lock.lock();
      try
      {
        // Cleared before re-queueing so the scheduleFlush call below can schedule the next run.
        this.flushScheduled = false;
        if (unprocessed.size() > 0)
        {
          // Offers made during filtering may already have created a new set; left-over entries are
          // merged into it and are not checked against MAX_PENDING.
          if (this.pending == null) {
            this.pending = newPendingSet();
          }
          Iterator<PendingClass> retryIterator = unprocessed.iterator();
          do
          {
            if (!retryIterator.hasNext()) {
              break;
            }
            PendingClass pendingClass = retryIterator.next();
            if (pendingClass.getRetries() < MAX_RETRIES) {
              this.pending.add(pendingClass);
            }
          } while (!flowFlag);
        }
        // For example, if two entries are re-queued with retries below 5, another flush is
        // scheduled five seconds out; if all are dropped and nothing new arrived, none is
        // scheduled.
        if ((this.pending != null) && (this.pending.size() > 0)) {
          scheduleFlush();
        }
      }
      finally
      {
        this.lock.unlock();
      }
    }
    catch (ThreadDumpException e)
    {
      this.logger.error(e);
    }
  }
  
  /**
   * Returns the cached executor, asking ScheduledExecutorProvider only while none has been
   * obtained yet; the result may be null.
   */
  private TimedExecutor ensureScheduler()
  {
    if (this.scheduler == null) {
      this.scheduler = ScheduledExecutorProvider.getTimedExecutor();
    }
    return this.scheduler;
  }
  
  /**
   * The returned collection holds entries that were not handled and may be null.
   */
  private Collection<PendingClass> filterBatch(Collection<PendingClass> batch)
  {
    return this.agentTransformer.selectTargets(batch);
  }
  
  private static Set<PendingClass> newPendingSet()
  {
    return new HashSet();
  }
}
