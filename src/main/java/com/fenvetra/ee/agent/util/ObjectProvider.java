package com.fenvetra.ee.agent.util;

public interface ObjectProvider {
    AgentComponent provide(Class<AgentComponent> cls);
}
