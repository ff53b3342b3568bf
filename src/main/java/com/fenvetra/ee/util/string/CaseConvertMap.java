package com.fenvetra.ee.util.string;

class CaseConvertMap {
    static final int[] switchMap;

    static {
        switchMap = new int[StringOperations.CaseConvert.values().length];
        try {
            switchMap[StringOperations.CaseConvert.upper.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            // constant missing from the enum at runtime
        }
        try {
            switchMap[StringOperations.CaseConvert.lower.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            // constant missing from the enum at runtime
        }
    }

}
