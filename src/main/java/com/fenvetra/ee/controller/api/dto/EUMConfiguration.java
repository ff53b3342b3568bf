package com.fenvetra.ee.controller.api.dto;

/**
 * End user monitoring configuration of an application.
 */
public class EUMConfiguration implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    public static EUMConfiguration getDefaultValue()
    {
        return new EUMConfiguration();
    }
}
