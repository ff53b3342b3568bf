package com.fenvetra.ee.controller.api.dto;

/**
 * A name-value pair with a type.
 */
public class TypedNameValuePair implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;
}
