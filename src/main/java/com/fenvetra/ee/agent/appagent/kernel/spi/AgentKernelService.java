package com.fenvetra.ee.agent.appagent.kernel.spi;

/** A service that lives in the kernel (not on the boot path). */
public interface AgentKernelService extends AgentService {
}
