/*
 * Lookup table from FunctionType ordinal to fixed indexes 1 to 7, assigned by name in the order
 * CURRENT, SUM, COUNT, GROUP_COUNT, MIN, MAX, VALUE, so the indexes do not depend on how the enum
 * orders its constants.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.FunctionType;

/**
 * Maps FunctionType constants to switch indexes.
 */
class FunctionTypeSwitchMap {
    /**
     * One slot per constant; constants not named below, or missing at runtime and skipped through
     * NoSuchFieldError, read 0.
     */
    static final int[] ordinalMap = new int[FunctionType.values().length];

    static {
        try {
            ordinalMap[FunctionType.CURRENT.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[FunctionType.SUM.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[FunctionType.COUNT.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[FunctionType.GROUP_COUNT.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[FunctionType.MIN.ordinal()] = 5;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[FunctionType.MAX.ordinal()] = 6;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[FunctionType.VALUE.ordinal()] = 7;
        } catch (final NoSuchFieldError e) {
        }
    }
}
