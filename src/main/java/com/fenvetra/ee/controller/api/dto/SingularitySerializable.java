package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

/**
 * Marker for objects exchanged with the controller.
 */
public interface SingularitySerializable extends Serializable
{
}
