package com.fenvetra.ee.controller.api.dto;

/**
 * Operating system family.
 */
public enum OSType
{
}
