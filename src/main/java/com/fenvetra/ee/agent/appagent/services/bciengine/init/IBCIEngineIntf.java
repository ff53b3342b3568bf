package com.fenvetra.ee.agent.appagent.services.bciengine.init;

/** Marker interface: the engine's init hook matches classes that implement it. */
public interface IBCIEngineIntf {
}
