package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;

/**
 * Interceptor of the interceptor bindings: the class transformer merges the bound methods itself, so the calls
 * have nothing more to do.
 */
public class Interceptor extends AMethodInterceptor {
    public void onMethodBegin(MethodExecutionEnvironment execEnv) {
    }

    public void onMethodEnd(MethodExecutionEnvironment execEnv) {
    }

    public String getName() {
        return Interceptor.class.getName();
    }

    public String getDescription() {
        return getName();
    }

    public int getPriority() {
        return 0;
    }
}
