package com.fenvetra.ee.agent.appagent;

import java.io.InputStream;
import java.security.ProtectionDomain;

/** The agent's class loader as the engine sees it. */
public interface IAgentClassLoader {
    void defineGeneratedClass(String className, byte[] classBytes, ProtectionDomain protectionDomain);

    InputStream getBootstrapResource(String path) throws Throwable;

    ClassLoader getClassLoaderDynamicallyDefinedIn(String className);
}
