package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * Data of a transient operation session sent back with a response.
 */
public class TransientEventData implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;
}
