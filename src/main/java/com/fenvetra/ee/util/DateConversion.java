/*
 * Wraps epoch milliseconds in a java.util.Date, where 0 gives the epoch instant.
 */
package com.fenvetra.ee.util;

import java.util.Date;

public final class DateConversion {
    private DateConversion() {
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }
}
