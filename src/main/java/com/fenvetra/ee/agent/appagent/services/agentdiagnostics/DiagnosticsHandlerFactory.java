/*
 * Produces the agent's SafeErrorHandler. It first asks the boot service provider of the Java agent
 * boot extension, which is captured once at class load. Only when that yields nothing does it load
 * a named implementation class through this class's own loader and build it with a LogAdapter
 * constructor. The result can still be null when the extension route gives nothing and the loader
 * is null.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.util.LogAdapter;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;

public abstract class DiagnosticsHandlerFactory {
    private static final String handlerClassName = decode("".toCharArray()); // error handler implementation
    private static final AgentBootExtension bootExtension;

    static {
        bootExtension = JavaAgentBootExtension.getInstance();
    }

    public static SafeErrorHandler create(LogAdapter log) throws Exception {
        SafeErrorHandler handler = null;
        if (bootExtension != null) {
            BootServiceProvider bootServiceProvider = bootExtension.getBootServiceProvider();
            if (bootServiceProvider != null) {
                handler = bootServiceProvider.createErrorHandler(log);
            }
        }
        // Reached when the extension or its provider is absent, or when the provider returns null.
        if (handler == null) {
            handler = loadHandlerReflectively(log);
        }
        return handler;
    }

    private static SafeErrorHandler loadHandlerReflectively(LogAdapter log) throws Exception {
        SafeErrorHandler handler = null;
        ClassLoader classLoader =DiagnosticsHandlerFactory.class.getClassLoader();
        // getClassLoader returns null for classes on the bootstrap loader; in that case no
        // reflective load is tried and null comes back.
        if (classLoader != null) {
            // ClassNotFoundException and constructor failures propagate out of create as
            // Exception.
            Class extClass = classLoader.loadClass(handlerClassName);
            handler = (SafeErrorHandler) ReflectionUtil.newInstanceWithArgs(
                    extClass, new Class[] { LogAdapter.class }, log);
        }
        return handler;
    }

    // reverses the XOR encoding of the class name
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 31; break;
                case 1: key = 42; break;
                case 2: key = 58; break;
                case 3: key = 117; break;
                default: key = 113; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
