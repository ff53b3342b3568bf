/*
 * Callback that is notified with the details of a transaction event.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

public abstract interface TransactionMonitorListener
{
  public abstract void onTransactionEvent(TransactionDetails details);
}
