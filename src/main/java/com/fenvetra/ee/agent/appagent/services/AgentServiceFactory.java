/*
 * Contract for a kernel service that is also an instrumentation registry and a factory for agent
 * services. It reports whether it is enabled and builds a log monitor service from a logger,
 * identity fields, a log path and a controller host. It builds an IntListener wired to an event
 * sink, a configuration channel and a timed executor, and it receives the engine API through
 * initEngine.
 */
package com.fenvetra.ee.agent.appagent.services;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentKernelService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRegistry;
import com.fenvetra.ee.agent.appagent.services.logmonitoring.LogMonitorService;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.IntListener;
import com.fenvetra.ee.agent.commonservices.EventSink;
import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.ee.util.spi.TimedExecutor;

public interface AgentServiceFactory extends AgentKernelService, InstrumentationRegistry {

	public boolean isEnabled();
	public LogMonitorService createLogMonitorService(Logger2 logger, String id, String name, String version, String logPath,
			String controllerHost);
	public IntListener createIntListener(EventSink eventSink, IConfigurationChannel cc, TimedExecutor timedExecutor);
	public void initEngine(EngineApi engineApi);
}
