package com.fenvetra.ee.controller.api.dto;

/**
 * A comment a user attached.
 */
public class UserComment implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;
}
