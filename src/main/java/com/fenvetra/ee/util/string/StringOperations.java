package com.fenvetra.ee.util.string;

public final class StringOperations {
    private StringOperations() {
    }

    /** Case conversion applied to each token of a split. */
    public enum CaseConvert {
        none, upper, lower
    }
}
