/*
 * Describes one transaction event as handed to TransactionMonitorListener: when it happened, where
 * it came from, and which error, if any, it carried. Timestamp, errored, flagged and count can be
 * changed after creation; the other values are read-only through this interface. matches tests the
 * details against a name or pattern.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorType;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorIdentity;

public abstract interface TransactionDetails
{
  public abstract long getTimestamp();
  
  public abstract ErrorType getErrorType();
  
  public abstract void setTimestamp(long timestamp);
  
  public abstract boolean isErrored();
  
  public abstract void setErrored(boolean errored);
  
  public abstract boolean matches(String nameOrPattern);
  
  public abstract String getOperationName();
  
  public abstract String getHost();
  
  public abstract String getPath();
  
  public abstract ErrorIdentity getErrorDetails();
  
  public abstract String getMessage();
  
  public abstract String getSourceClass();
  
  public abstract String getSourceMethod();
  
  public abstract String getThreadName();
  
  public abstract void setFlagged(boolean flagged);
  
  public abstract boolean isFlagged();
  
  public abstract int getCount();
  
  public abstract void setCount(int count);
  
  public abstract int getDepth();
}
