package com.fenvetra.ee.agent.appagent.services.jmxservice;

/** Common base of the kernel services. */
public abstract class BaseService {
}
