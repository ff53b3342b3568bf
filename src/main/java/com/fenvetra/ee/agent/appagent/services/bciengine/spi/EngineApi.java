package com.fenvetra.ee.agent.appagent.services.bciengine.spi;
public interface EngineApi {}
