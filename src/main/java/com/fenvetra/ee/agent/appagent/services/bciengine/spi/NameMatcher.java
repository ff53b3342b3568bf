/*
 * Contract for the name tests that a class context answers for conditions and rules: exact and
 * pattern checks, prefix and suffix forms, the matcher's own pattern, and filtering of name
 * arrays.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * Interface for matching method/class names.
 */
public interface NameMatcher {

   boolean matchesName(String name);

   boolean matchesNameExact(String name);

   boolean matchesPattern(StringMatch matcher);

   boolean matchesPrefixPattern(StringMatch matcher);

   boolean matchesSuffixPattern(StringMatch matcher);

   boolean matchesPatternExact(StringMatch matcher);

   boolean matchesSuffix(String suffix);

   boolean matchesPrefix(String prefix);

   boolean matchesAnyPattern(StringMatch sm);

   /**
    * ClassContext.hasName treats a null result as no match.
    */
   String getPattern();

   String[] filterNames(String names[]);
}
