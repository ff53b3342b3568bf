package com.fenvetra.ee.agent.appagent.kernel.classloader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The agent class loader for current JVMs: loads child-first and finds the bootstrap loader fields by reflection. */
class ReflectiveClassLoader extends AgentClassLoader {
    ReflectiveClassLoader(URL[] urls, ClassLoader parent, String agentInstalledPath) {
        super(urls, parent, agentInstalledPath);
    }

    ReflectiveClassLoader(URL[] urls, String agentInstalledPath) {
        super(urls, agentInstalledPath);
    }

    @Override
    protected Class<?> loadAgentClass(String className, boolean resolveClass) throws ClassNotFoundException {
        return loadClassDelegating(className, resolveClass);
    }

    /** The static fields of ClassLoader that can hold a class loader. */
    @Override
    protected String[] getBootstrapFieldNames() {
        List<String> names = new ArrayList<>();
        for (Field f : ClassLoader.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && ClassLoader.class.isAssignableFrom(f.getType())) names.add(f.getName());
        }
        return names.toArray(new String[0]);
    }
}
