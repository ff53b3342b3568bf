package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

public abstract interface TransactionSampler
{
  public abstract void recordTime(long paramLong);
  
  public abstract void recordSample(long paramLong, int paramInt, boolean paramBoolean);
}
