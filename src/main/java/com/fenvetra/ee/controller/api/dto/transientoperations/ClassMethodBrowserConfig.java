/*
 * Request parameters of a class browse, fixed at construction because there are no setters: a
 * match type, a target class name, a package filter and a flag for all instrumented classes. Each
 * one is read back through its getter, and the constructor accepts null for any of the references.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

/** What a class browse looks for: classes related to a target class by the match type, in a package filter. */
public class ClassMethodBrowserConfig implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;
    private POJOMatchType matchType;
    private String targetClassName;
    /**
     * A StringMatch, so the filter can use any of its comparison modes, regular expressions
     * included.
     */
    private StringMatch packageFilter;
    /**
     * A plain flag; no link between it and the other fields is enforced here.
     */
    private boolean allInstrumentedClasses;

    public ClassMethodBrowserConfig(POJOMatchType matchType, String targetClassName, StringMatch packageFilter, boolean allInstrumentedClasses) {
        this.matchType = matchType;
        this.targetClassName = targetClassName;
        this.packageFilter = packageFilter;
        this.allInstrumentedClasses = allInstrumentedClasses;
    }

    public POJOMatchType getMatchType() { return matchType; }
    public String getTargetClassName() { return targetClassName; }
    public StringMatch getPackageFilter() { return packageFilter; }
    public boolean isAllInstrumentedClasses() { return allInstrumentedClasses; }
}
