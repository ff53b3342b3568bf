/*
 * Mutable settings for one monitored transaction: name, description, match pattern, timeout,
 * enabled and ignored flags, exit points and a filter. Async and recording state can be read but
 * not set here. Async configurations can only be written, through setAsyncConfigs, and have no
 * getter.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;
import com.fenvetra.ee.util.javaspecific.TransactionFilter;

import java.util.List;
import java.util.Set;

public abstract interface TransactionMonitorConfig
{
  public abstract String getName();
  
  public abstract void setName(String name);
  
  /**
   * Exit points are ExitPointIdentity keys, whose equality covers name, qualifier, type and value.
   */
  public abstract List<ExitPointIdentity> getExitPoints();
  
  public abstract void setExitPoints(List<ExitPointIdentity> exitPoints);
  
  public abstract boolean isEnabled();
  
  public abstract void setEnabled(boolean enabled);
  
  public abstract String getDescription();
  
  public abstract void setDescription(String description);
  
  public abstract String getPattern();
  
  public abstract void setPattern(String pattern);
  
  public abstract long getTimeout();
  
  public abstract void setTimeout(long timeout);
  
  public abstract boolean isAsync();
  
  public abstract boolean isRecording();
  
  public abstract boolean isIgnored();
  
  public abstract void setIgnored(boolean ignored);
  
  public abstract void setAsyncConfigs(Set<AsyncTransactionConfig> asyncConfigs);
  
  public abstract TransactionFilter getFilter();
  
  public abstract void setFilter(TransactionFilter filter);
}
