package com.fenvetra.ee.agent.util;

public interface ObjectRegistry {
    AgentComponent provide(Class<AgentComponent> cls);

    void register(AgentComponent t);
}
