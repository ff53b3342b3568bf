package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of SQL statement.
 */
public enum SQLStatementType
{
}
