/*
 * A persistent exclude rule whose copy carries over only the id and version it inherits from the
 * persistent base.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * A rule excluding entry points from discovery.
 */
public class ExcludeRule extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    @Override
    public APersistentObject copy()
    {
        ExcludeRule copy = new ExcludeRule();
        copy.setId(getId());
        copy.setVersion(getVersion());
        return copy;
    }
}
