package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext2;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;

/** The engine-wide context and configuration the engine's parts read once the service starts. */
public final class TransactionStats {
    private static volatile AgentContext2 context;
    private static volatile DataDescriptor config;

    private TransactionStats() {
    }

    public static void configure(AgentContext2 serviceContext, DataDescriptor descriptor) {
        context = serviceContext;
        config = descriptor;
    }
}
