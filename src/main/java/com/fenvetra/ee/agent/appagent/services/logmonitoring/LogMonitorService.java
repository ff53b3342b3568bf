package com.fenvetra.ee.agent.appagent.services.logmonitoring;

/** A service that watches an application log (type only). */
public interface LogMonitorService {
}
