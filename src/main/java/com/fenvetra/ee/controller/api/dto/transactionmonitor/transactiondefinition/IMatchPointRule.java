package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * A rule matching transaction entry points; rules of higher priority are evaluated first.
 */
public interface IMatchPointRule extends SingularitySerializable
{
    int getPriority();
}
