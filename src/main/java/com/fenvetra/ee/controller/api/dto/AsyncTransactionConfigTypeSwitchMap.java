/*
 * Lookup table giving CLASS_METHOD_DEMARCATION index 1 and LAST_THREAD_ON_TIER index 2 by ordinal;
 * any other constant reads 0, and one missing at runtime is skipped through NoSuchFieldError.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Maps AsyncTransactionConfigType constants to switch indexes.
 */
class AsyncTransactionConfigTypeSwitchMap {
    static final int[] ordinalMap = new int[AsyncTransactionConfigType.values().length];

    static {
        try {
            ordinalMap[AsyncTransactionConfigType.CLASS_METHOD_DEMARCATION.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[AsyncTransactionConfigType.LAST_THREAD_ON_TIER.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
    }
}
