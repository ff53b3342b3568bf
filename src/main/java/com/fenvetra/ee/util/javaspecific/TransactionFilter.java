package com.fenvetra.ee.util.javaspecific;

/** The filter a transaction monitor configuration carries. */
public interface TransactionFilter {
}
