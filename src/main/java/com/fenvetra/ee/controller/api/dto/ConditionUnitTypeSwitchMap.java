/*
 * Lookup table from ConditionUnitType ordinal to a fixed index, ABSOLUTE 1 through
 * BASELINE_PERCENTILE 4 in listing order, with 0 for any constant not listed. Each assignment sits
 * in its own try, so a constant absent at runtime raises NoSuchFieldError, is skipped, and the
 * rest are still filled.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.ConditionUnitType;

/**
 * Maps ConditionUnitType constants to switch indexes.
 */
class ConditionUnitTypeSwitchMap {
    static final int[] ordinalMap = new int[ConditionUnitType.values().length];

    static {
        try {
            ordinalMap[ConditionUnitType.ABSOLUTE.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[ConditionUnitType.BASELINE_STANDARD_DEVIATION.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[ConditionUnitType.BASELINE_PERCENTAGE.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[ConditionUnitType.BASELINE_PERCENTILE.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {
        }
    }
}
