package com.fenvetra.ee.util.collections;

public final class DoubleEquality {
    private DoubleEquality() {
    }

    /** Equal as Double.equals sees it (NaN equals NaN, 0.0 differs from -0.0). */
    public static boolean areEqual(double a, double b) {
        return Double.compare(a, b) == 0;
    }
}
