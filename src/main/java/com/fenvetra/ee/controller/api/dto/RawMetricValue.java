/*
 * A serializable raw metric value with no fields of its own.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class RawMetricValue implements Serializable {
    private static final long serialVersionUID = 1L;
}
