/*
 * Carries a rule name, a match pattern and an ordered list of argument patterns, which
 * RuleBuilder.toSpec reads through the getters. Constructors that take no pattern use the shared
 * defaultDescription instead.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.ArrayList;
import java.util.List;

public class RuleDescriptor {

    private String ruleName;

    private String matchPattern;

    /**
     * This starts as a fresh list, but the List constructors replace it with the caller's own
     * list. addArg then writes into that list and throws UnsupportedOperationException if the list
     * is unmodifiable.
     */
    private List<String> args = new ArrayList<String>();

    public void addArg(String arg) {
        args.add(arg);
    }

    public RuleDescriptor(String ruleName, String matchPattern) {
        this.ruleName = ruleName;
        this.matchPattern = matchPattern;
    }

    public RuleDescriptor(String ruleName, String matchPattern, String[] args) {
        this.ruleName = ruleName;
        this.matchPattern = matchPattern;

        // Array arguments are copied one by one into the owned list, and a null array throws
        // NullPointerException here.
        for (String arg : args) {
            addArg(arg);
        }
    }

    public RuleDescriptor(String ruleName, String matchPattern, List<String> args) {
        this.ruleName = ruleName;
        this.matchPattern = matchPattern;
        // The caller's list is kept by reference, so changes on either side are visible to the
        // other.
        this.args = args;
    }


    public RuleDescriptor(String ruleName, String[] args) {
        this.ruleName = ruleName;
        // The default pattern is still run through translateName by RuleBuilder, just like a given
        // pattern.
        this.matchPattern = defaultDescription;

        for (String arg : args) {
            addArg(arg);
        }
    }

    public RuleDescriptor(String ruleName, List<String> args) {
        this.ruleName = ruleName;
        this.matchPattern = defaultDescription;
        this.args = args;
    }

    private static String defaultDescription = ""
        .intern();

    public String getRuleName() {
        return ruleName;
    }

    public String getMatchPattern() {
        return matchPattern;
    }

    public List<String> getArgs() {
        return args;
    }

}
