package com.fenvetra.ee.agent.appagent.services.bciengine.init;

/** Marker super class: the engine's init hook matches classes that extend it. */
public abstract class ASuperClass {
}
