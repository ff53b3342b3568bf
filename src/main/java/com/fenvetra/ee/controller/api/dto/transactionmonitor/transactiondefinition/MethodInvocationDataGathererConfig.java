/*
 * A data gatherer configuration whose two copy methods give the same result: a new instance that
 * carries only the name.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.AConfigObject;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * Gathers data from a method invocation.
 */
public class MethodInvocationDataGathererConfig extends AConfigObject implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    public MethodInvocationDataGathererConfig deepCopy()
    {
        MethodInvocationDataGathererConfig copy = new MethodInvocationDataGathererConfig();
        copy.setName(getName());
        return copy;
    }

    /**
     * copy narrows the return type and delegates to deepCopy, so both entry points stay identical
     * if deepCopy later copies more fields.
     */
    @Override
    public MethodInvocationDataGathererConfig copy()
    {
        return deepCopy();
    }
}
