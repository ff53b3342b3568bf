/*
 * A tree node of an allocation graph whose children are set as an array and counted, with a null
 * array counted as no children.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * A node of a process allocation graph.
 */
public class AllocationElement implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    private AllocationElement[] children;

    public AllocationElement()
    {
    }

    /**
     * The array reference itself is kept, so later changes to the caller's array show through
     * here.
     */
    public void setChildren(AllocationElement[] children)
    {
        this.children = children;
    }

    public int getNumChildren()
    {
        return children == null ? 0 : children.length;
    }
}
