package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

/**
 * How a {@link StringMatch} pattern is compared with a string.
 */
public enum StringMatchType
{
    EQUALS, STARTSWITH, ENDSWITH, CONTAINS, REGEX
}
