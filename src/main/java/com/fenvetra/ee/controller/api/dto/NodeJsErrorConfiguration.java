/*
 * Node.js error configuration that adds no fields; its default value is a new, empty instance.
 */
package com.fenvetra.ee.controller.api.dto;

@DtoMarker2
public class NodeJsErrorConfiguration
extends ErrorConfiguration
implements SingularitySerializable {
    private static final long serialVersionUID = 1L;

    public static NodeJsErrorConfiguration getDefaultValue() {
        return new NodeJsErrorConfiguration();
    }
}
