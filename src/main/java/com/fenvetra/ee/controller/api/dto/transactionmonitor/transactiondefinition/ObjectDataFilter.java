package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.ProtoExcluded;

@ProtoExcluded
public class ObjectDataFilter extends BackendIdentityOption {
}
