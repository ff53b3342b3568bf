/*
 * Lookup table from TimeRangeSpecifierType ordinal to a fixed index: BEFORE_NOW 1, BEFORE_TIME 2,
 * AFTER_TIME 3, BETWEEN_TIMES 4, ALL 5, NON_RESTRICTIVE_ALL 6. Indexes are assigned by name, so
 * reordering the enum leaves them unchanged.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;

/**
 * Maps TimeRangeSpecifierType constants to switch indexes.
 */
class TimeRangeSpecifierTypeSwitchMap {
    static final int[] ordinalMap = new int[TimeRangeSpecifierType.values().length];

    static {
        // Each assignment has its own try, so a constant gone at runtime is skipped via
        // NoSuchFieldError while later entries are still filled; unfilled slots read 0.
        try {
            ordinalMap[TimeRangeSpecifierType.BEFORE_NOW.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[TimeRangeSpecifierType.BEFORE_TIME.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[TimeRangeSpecifierType.AFTER_TIME.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[TimeRangeSpecifierType.BETWEEN_TIMES.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[TimeRangeSpecifierType.ALL.ordinal()] = 5;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[TimeRangeSpecifierType.NON_RESTRICTIVE_ALL.ordinal()] = 6;
        } catch (final NoSuchFieldError e) {
        }
    }
}
