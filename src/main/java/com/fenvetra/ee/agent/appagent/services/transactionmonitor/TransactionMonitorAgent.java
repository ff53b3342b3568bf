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
  
  public abstract void addObserver(Observer paramObserver);
  
  public abstract long getCurrentTime();
  
  public abstract IConfigurationChannel getConfigurationChannel();
}
