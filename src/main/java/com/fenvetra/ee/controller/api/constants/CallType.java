package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of call recorded in a call graph.
 */
public enum CallType
{
    POJO, METHOD_BEGIN, METHOD_END, SAFE_ON_METHOD_BEGIN, SAFE_ON_METHOD_END
}
