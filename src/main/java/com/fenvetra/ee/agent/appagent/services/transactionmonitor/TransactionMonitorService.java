/*
 * Service that is set up with a data descriptor and a config manager, started with an engine and a
 * snapshot manager, and told to apply its rules through applyRules.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.snapshot.SnapshotManager;

public abstract interface TransactionMonitorService
{
  public abstract void init(DataDescriptor descriptor, IConfigManager configManager);
  
  public abstract void start(EngineApi engine, SnapshotManager snapshotManager);
  
  public abstract void applyRules();
}
