package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * An option of a backend's identity.
 */
public class BackendIdentityOption implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;
}
