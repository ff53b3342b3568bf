package com.fenvetra.ee.controller.api.dto;

/**
 * The definition of a property.
 */
public class PropertyDefinition implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;
}
