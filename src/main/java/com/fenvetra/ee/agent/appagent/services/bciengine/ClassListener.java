package com.fenvetra.ee.agent.appagent.services.bciengine;

/** Told which classes a request to (re)instrument classes has handed to the JVM. */
public interface ClassListener {
    void onInstrumented(Class<?>[] classes);
}
