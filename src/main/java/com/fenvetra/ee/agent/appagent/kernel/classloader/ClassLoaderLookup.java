package com.fenvetra.ee.agent.appagent.kernel.classloader;

import com.fenvetra.ee.agent.appagent.IAgentClassLoader;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;

/** Finds the loader in which the agent dynamically defined a class (see AgentClassLoader.defineImplementedInterface). */
public final class ClassLoaderLookup {
    private ClassLoaderLookup() {
    }

    public static ClassLoader findClassLoader(String className) {
        ClassLoader agentLoader = JavaAgentBootExtension.getInstance().getJavaAgentClassLoader();
        return agentLoader instanceof IAgentClassLoader ? ((IAgentClassLoader) agentLoader).getClassLoaderDynamicallyDefinedIn(className) : null;
    }
}
