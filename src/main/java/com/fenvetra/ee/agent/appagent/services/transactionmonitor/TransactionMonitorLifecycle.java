/*
 * Service variant that adds init and start overloads, taking only the descriptor or only the
 * engine.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;

public abstract interface TransactionMonitorLifecycle
  extends TransactionMonitorService
{
  public abstract void init(DataDescriptor descriptor);
  
  public abstract void start(EngineApi engine);
}
