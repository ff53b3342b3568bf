/*
 * Adds the id of an application component to a named configuration object, and can copy the name
 * and that id onto another instance.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A configuration object belonging to an application component.
 */
public abstract class AAppComponentConfigObject extends AConfigObject
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(5)
    private long applicationComponentId;

    public long getApplicationComponentId()
    {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId)
    {
        this.applicationComponentId = applicationComponentId;
    }

    /**
     * Copies only the name and the component id into the given object, which must not be null.
     */
    public void deepCopy(AAppComponentConfigObject copy)
    {
        copy.setName(getName());
        copy.setApplicationComponentId(applicationComponentId);
    }
}
