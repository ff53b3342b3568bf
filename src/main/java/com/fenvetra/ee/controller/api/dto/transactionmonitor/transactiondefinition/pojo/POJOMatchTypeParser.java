package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

/**
 * Reads a {@link POJOMatchType} from its configured name.
 */
public class POJOMatchTypeParser
{
    public static POJOMatchType parse(String name)
    {
        return POJOMatchType.valueOf(name.trim().toUpperCase());
    }
}
