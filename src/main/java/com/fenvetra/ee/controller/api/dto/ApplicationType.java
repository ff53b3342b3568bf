package com.fenvetra.ee.controller.api.dto;

/**
 * Kind of application.
 */
public enum ApplicationType
{
}
