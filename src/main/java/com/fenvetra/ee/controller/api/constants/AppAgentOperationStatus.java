package com.fenvetra.ee.controller.api.constants;

/**
 * State of an agent operation.
 */
public enum AppAgentOperationStatus
{
}
