package com.fenvetra.ee.controller.api.dto;

/**
 * An item of a container.
 */
public class Item implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;
}
