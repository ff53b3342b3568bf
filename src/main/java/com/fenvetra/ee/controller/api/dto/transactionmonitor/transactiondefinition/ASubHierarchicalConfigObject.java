/*
 * An abstract base that adds a mutable name to the hierarchical configuration base; the name
 * starts as null and is stored without checks.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

/**
 * A named hierarchical configuration object.
 */
public abstract class ASubHierarchicalConfigObject extends AHierarchicalConfigObject
{
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
