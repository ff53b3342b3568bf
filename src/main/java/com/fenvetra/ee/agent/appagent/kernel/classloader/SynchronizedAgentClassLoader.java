package com.fenvetra.ee.agent.appagent.kernel.classloader;

import java.net.URL;

/** The agent class loader for older JVMs, where class loading must be serialized on the loader. */
class SynchronizedAgentClassLoader extends ReflectiveClassLoader {
    SynchronizedAgentClassLoader(URL[] urls, ClassLoader parent, String agentInstalledPath) {
        super(urls, parent, agentInstalledPath);
    }

    SynchronizedAgentClassLoader(URL[] urls, String agentInstalledPath) {
        super(urls, agentInstalledPath);
    }

    @Override
    protected synchronized Class<?> loadAgentClass(String className, boolean resolveClass) throws ClassNotFoundException {
        return loadClassDelegating(className, resolveClass);
    }
}
