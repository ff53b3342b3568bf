package com.fenvetra.ee.controller.api.dto.transientoperations;

/** One class found by a class browse: its name, whether it is instrumented, and the agent that saw it. */
public class ClassBrowseInfo implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;
    private String className;
    private boolean instrumented;
    private String agentId;

    public ClassBrowseInfo(String className, boolean instrumented, String agentId) {
        this.className = className;
        this.instrumented = instrumented;
        this.agentId = agentId;
    }

    public String getClassName() { return className; }
    public boolean isInstrumented() { return instrumented; }
    public String getAgentId() { return agentId; }
}
