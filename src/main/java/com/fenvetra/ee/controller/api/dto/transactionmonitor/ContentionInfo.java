package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * A lock contention seen during a call: the blocking stack and its duration.
 */
public class ContentionInfo implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;
}
