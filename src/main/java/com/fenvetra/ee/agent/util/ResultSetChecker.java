/*
 * Tests whether an object is a JDBC ResultSet; isResultSet returns false for null.
 */
package com.fenvetra.ee.agent.util;

import java.sql.ResultSet;

public class ResultSetChecker {
    public static int count = 0;

    public static boolean isResultSet(Object candidate) {
        return candidate instanceof ResultSet;
    }
}
