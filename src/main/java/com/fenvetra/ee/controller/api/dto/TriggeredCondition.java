package com.fenvetra.ee.controller.api.dto;

/**
 * A condition that triggered.
 */
public class TriggeredCondition implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;
}
