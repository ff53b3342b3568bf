/*
 * Read-only aggregate figures for a transaction: invocation and error counts, total, minimum,
 * maximum and average time, plus a sampled flag.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

public abstract interface TransactionStatistics
{
  public abstract int getErrorCount();
  
  public abstract long getTotalTime();
  
  public abstract long getMaxTime();
  
  public abstract int getInvocationCount();
  
  public abstract long getMinTime();
  
  public abstract long getAverageTime();
  
  public abstract boolean isSampled();
}
