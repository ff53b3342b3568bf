package com.fenvetra.ee.agent.appagent.kernel.spi;

/** The agent that was started by the JVM (the premain class). */
public interface JavaAgentCore {
    String getInstallDir();

    String getJavaAgentInstallDir();

    boolean isJava18();

    String getDefaultLogDirectory();

    boolean isDeadlockProneJVM();

    boolean isInitialized();

    IKernel getKernel();
}
