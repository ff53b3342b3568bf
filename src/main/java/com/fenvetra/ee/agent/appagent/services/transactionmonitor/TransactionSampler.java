/*
 * Records transaction times, either alone or with an error count and a sample flag.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

public abstract interface TransactionSampler
{
  public abstract void recordTime(long time);
  
  public abstract void recordSample(long time, int errorCount, boolean sample);
}
