package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * The result of a transient (session bound) operation.
 */
public interface ITransientOperationResult extends SingularitySerializable
{
}
