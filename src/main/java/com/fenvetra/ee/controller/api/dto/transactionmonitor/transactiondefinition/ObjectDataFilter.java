/*
 * Adds no members; all state and behaviour come from BackendIdentityOption.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;

@DtoMarker2
public class ObjectDataFilter extends BackendIdentityOption {
}
