/*
 * Checked exception that wraps another exception as its cause.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

public class TransactionMonitorException
  extends Exception
{
  public TransactionMonitorException(Exception realCause)
  {
    super(realCause);
  }
}
