/*
 * Marker interface that tags a kernel service and declares no members of its own.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentKernelService;

public abstract interface TransactionMonitorMarker
  extends AgentKernelService
{}
