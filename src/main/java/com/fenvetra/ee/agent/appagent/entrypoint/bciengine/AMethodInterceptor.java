/*
 * Base class for interceptors that receive a MethodExecutionEnvironment at method begin and end,
 * and describe themselves through name, description and priority.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** An interceptor the slow-path delegator calls with the method's execution environment. */
public abstract class AMethodInterceptor {
    /**
     * Zero until setTransformationId is called; a plain field with no synchronisation.
     */
    private int transformationId;

    public int getTransformationId() {
        return transformationId;
    }

    public void setTransformationId(int transformationId) {
        this.transformationId = transformationId;
    }

    public abstract void onMethodBegin(MethodExecutionEnvironment execEnv);

    public abstract void onMethodEnd(MethodExecutionEnvironment execEnv);

    public abstract String getName();

    public abstract String getDescription();

    public abstract int getPriority();
}
