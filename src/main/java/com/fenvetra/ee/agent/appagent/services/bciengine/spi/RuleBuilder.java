/*
 * Turns RuleDescriptors into matchers. toSpec runs the match pattern and each argument through
 * PatternUtils.translateName and packs them with the rule name into a MethodSignature.
 * buildComposite gathers one signature per descriptor into a PairSetMatcher, and toRule wraps a
 * single one in a WrappedRule.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.List;

public class RuleBuilder {

    public static AbstractMatcher buildComposite(List<RuleDescriptor> ruleDescriptors) {
        // The array is sized from the list and filled in list order, so an empty list gives a
        // matcher over no signatures.
        MethodSignature[] methodSpecs = new MethodSignature[ruleDescriptors.size()];

        int counter = 0;

        // translate
        for (RuleDescriptor ruleDescriptor : ruleDescriptors) {            
            methodSpecs[counter++] = toSpec(ruleDescriptor);
        }

        return new PairSetMatcher(methodSpecs);
    }

    public static MethodSignature toSpec(RuleDescriptor ruleDescriptor) {
        int argCounter = 0;
        // Translated arguments keep the order of getArgs.
        String[] args = new String[ruleDescriptor.getArgs().size()];

        for (String arg : ruleDescriptor.getArgs()) {
            args[argCounter++] = PatternUtils.translateName(arg);
        }

        String sig = PatternUtils.translateName(ruleDescriptor.getMatchPattern());
        return new MethodSignature(ruleDescriptor.getRuleName(), sig, args);
    }

    public static AbstractMatcher toRule(RuleDescriptor ruleDescriptor) {
        return new WrappedRule(toSpec(ruleDescriptor));
    }
}
