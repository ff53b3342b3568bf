/*
 * Adds the id of an application to a named configuration object, through a plain getter and
 * setter; an unset id reads 0.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A configuration object belonging to an application.
 */
public abstract class AAppConfigObject extends AConfigObject
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(5)
    private long applicationId;

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }
}
