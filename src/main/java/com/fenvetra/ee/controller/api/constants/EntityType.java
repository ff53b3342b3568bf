package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of entity an event or definition refers to.
 */
public enum EntityType
{
    APPLICATION_COMPONENT, BACKEND
}
