/*
 * Transaction context that adds an active flag, a snapshot context and a context name to the
 * boot-side context.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.IBootTransactionContext;
import com.fenvetra.ee.agent.appagent.services.snapshot.SnapshotContext;

public abstract interface NonBootTransactionContext
  extends IBootTransactionContext
{
  public abstract boolean isActive();
  
  public abstract SnapshotContext getSnapshotContext();
  
  public abstract String getContextName();
}
