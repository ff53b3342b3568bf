/*
 * Exposes an int order value that implementers report through getOrder.
 */
package com.fenvetra.ee.agent.appagent.services.jmxservice;

public interface Ordered {
    int getOrder();
}
