/*
 * A bean naming an HTTP request parameter, with a deep copy that builds a new instance holding the
 * same name.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * An HTTP request parameter to gather.
 */
public class HTTPRequestParameter implements SingularitySerializable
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

    /**
     * Strings are immutable, so sharing the name reference is enough to give an independent copy.
     */
    public HTTPRequestParameter deepCopy()
    {
        HTTPRequestParameter copy = new HTTPRequestParameter();
        copy.setName(name);
        return copy;
    }
}
