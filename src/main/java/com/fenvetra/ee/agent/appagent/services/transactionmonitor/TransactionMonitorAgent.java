package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.INonBootTransactionMonitor;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;

import java.util.Observer;

public abstract interface TransactionMonitorAgent
  extends INonBootTransactionMonitor
{
  public abstract TransactionMonitorListener getListener();
  
  public abstract AgentContext getConfigurationSource();
  
  public abstract int getStatusCode();
  
  public abstract EngineApi getBciEngine();
  
  public abstract NonBootTransactionContext getContext();
  
  public abstract boolean isActive();
  
  public abstract void addObserver(Observer observer);
  
  public abstract long getCurrentTime();
  
  public abstract IConfigurationChannel getConfigurationChannel();

  /** The current thread's transaction; the same as {@link #getContext()}. */
  public abstract NonBootTransactionContext getCurrentContext();

  public abstract String getId();

  /** The engine; the same as {@link #getBciEngine()}. */
  public abstract EngineApi d();

  /** Starts (or, when one runs on this thread, enters) a transaction; null when none is monitored. */
  public abstract NonBootTransactionContext startTransaction(String name);

  /** Leaves the transaction; the outermost call ends it and records its time. */
  public abstract void endTransaction(NonBootTransactionContext context);

  /** Records an error of the agent in the current transaction, if it is reportable. */
  public abstract void reportError(Throwable t);
}
