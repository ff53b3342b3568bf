/*
 * Builds a rule from four parts: an any-class scope, an exact (EQUALS) match on the annotation
 * name, an always-true rule and an accept-all method matcher. The other constructors start from
 * that and then call setMatcher with a matcher built from a string match, a single descriptor or a
 * composite of descriptors.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.List;

/** Rule for the methods of the classes that carry an annotation. */
public class AnnotationMatcher extends InstrumentationRule {

    public AnnotationMatcher(String annotationName) {
        super(new AlwaysMatcher(), new AnnotationRule(new StringMatch(StringMatchType.EQUALS, annotationName)),
                new AlwaysMatchRule(), new AcceptAllMatcher());
    }

    public AnnotationMatcher(String annotationName, StringMatch methodMatch) {
        this(annotationName);
        setMatcher(StringMatchUtil.create(methodMatch));
    }

    public AnnotationMatcher(String annotationName, RuleDescriptor method) {
        this(annotationName);
        setMatcher(RuleBuilder.toRule(method));
    }

    public AnnotationMatcher(String annotationName, List<RuleDescriptor> methods) {
        this(annotationName);
        setMatcher(RuleBuilder.buildComposite(methods));
    }
}
