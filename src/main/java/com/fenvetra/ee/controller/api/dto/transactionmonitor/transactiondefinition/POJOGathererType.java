package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

/**
 * Kind of POJO data gatherer.
 */
public enum POJOGathererType
{
}
