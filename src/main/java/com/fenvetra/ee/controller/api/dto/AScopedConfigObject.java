package com.fenvetra.ee.controller.api.dto;

/**
 * A configuration object that is the scope of other configuration.
 */
public abstract class AScopedConfigObject extends AConfigObject
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;
}
