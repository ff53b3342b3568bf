package com.fenvetra.ee.controller.api.dto;

/**
 * A backend call not yet resolved to a component.
 */
public class UnresolvedBackendCallInfo
{
    private final long id;

    public UnresolvedBackendCallInfo(long id)
    {
        this.id = id;
    }

    public String toUnresolvedString()
    {
        return "UNRESOLVED:" + id;
    }
}
