/*
 * Interface for mapping one int to another, either alone or with two extra range arguments.
 */
package com.fenvetra.ee.agent.util;

public interface IntTransform {
    int apply(int value);

    int applyRange(int value, int i, int nodeCount1);
}
