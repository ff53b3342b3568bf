package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

/**
 * How a POJO rule selects classes.
 */
public enum POJOMatchType
{
    MATCHES_CLASS, IMPLEMENTS_INTERFACE, INHERITS_FROM_CLASS, HAS_CLASS_ANNOTATION
}
