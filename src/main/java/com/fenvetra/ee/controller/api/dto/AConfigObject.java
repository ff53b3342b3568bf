/*
 * Gives a persistent object a name held in a plain field; the name stays null until setName is
 * called.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A persistent configuration object with a name.
 */
public abstract class AConfigObject extends APersistentObject
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(4)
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
