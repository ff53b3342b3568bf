package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** What all boot delegators share: switching interception off and on, and reporting. */
public interface IBaseMethodInterceptorDelegator {
    boolean isDisabled();

    void disable();

    void enable();

    void setAgentDisabled(boolean disabled);

    void setUsePrivilegedAction(boolean on);

    void setLogger(IAgentBootLogger logger);

    void safeWarn(String warn, Throwable t);

    void safeError(Throwable t);
}
