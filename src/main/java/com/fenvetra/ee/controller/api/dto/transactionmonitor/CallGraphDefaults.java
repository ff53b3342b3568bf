/*
 * Shared package prefix lists for call graphs: platform packages excluded by default, plus an
 * empty include list and an empty non-Java list.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Default package filters of call graphs.
 */
public class CallGraphDefaults
{
    public static final String[] JAVA_DEFAULT_EXCLUDED_PACKAGES = { "java.", "javax.", "sun.", "com.sun.", "jdk." };
    public static final String[] JAVA_DEFAULT_INCLUDED_PACKAGES = new String[0];
    public static final String[] NON_JAVA_DEFAULT_PACKAGES = new String[0];
}
