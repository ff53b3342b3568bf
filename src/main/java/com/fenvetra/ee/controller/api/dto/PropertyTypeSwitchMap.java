/*
 * Lookup table from PropertyType ordinal to a fixed index: STRING 1, FILE 2, INTEGER 3,
 * FLOATING_POINT 4, BOOLEAN 5, and 0 for any other constant.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.PropertyType;

/**
 * Maps PropertyType constants to switch indexes.
 */
class PropertyTypeSwitchMap {
    /**
     * Sized from values() so every ordinal is a valid index; a constant removed at runtime throws
     * NoSuchFieldError inside its own try below and is skipped.
     */
    static final int[] ordinalMap = new int[PropertyType.values().length];

    static {
        try {
            ordinalMap[PropertyType.STRING.ordinal()] = 1;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[PropertyType.FILE.ordinal()] = 2;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[PropertyType.INTEGER.ordinal()] = 3;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[PropertyType.FLOATING_POINT.ordinal()] = 4;
        } catch (final NoSuchFieldError e) {
        }
        try {
            ordinalMap[PropertyType.BOOLEAN.ordinal()] = 5;
        } catch (final NoSuchFieldError e) {
        }
    }
}
