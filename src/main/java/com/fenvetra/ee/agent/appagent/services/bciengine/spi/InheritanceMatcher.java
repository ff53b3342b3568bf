/*
 * Builds a rule whose class part is a SuperTypeRule on the given name, with every scope and every
 * method accepted. The other constructors keep that and call setMatcher with a matcher built from
 * a string match, one descriptor or a composite list.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.List;

/** Rule for the methods of the classes that extend or implement a type. */
public class InheritanceMatcher extends InstrumentationRule {

    public InheritanceMatcher(String superName) {
        super(new AlwaysMatcher(), new SuperTypeRule(superName),
                new AlwaysMatchRule(), new AcceptAllMatcher());
    }

    public InheritanceMatcher(String superName, StringMatch methodMatch) {
        this(superName);
        setMatcher(StringMatchUtil.create(methodMatch));
    }

    public InheritanceMatcher(String superName, RuleDescriptor method) {
        this(superName);
        setMatcher(RuleBuilder.toRule(method));
    }

    public InheritanceMatcher(String superName, List<RuleDescriptor> methods) {
        this(superName);
        setMatcher(RuleBuilder.buildComposite(methods));
    }
}
