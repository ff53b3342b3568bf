/*
 * Sets up an InstrumentationRule from a method name or pattern. The two base constructors install
 * a name filter, a second filter built from the translated name, the shared always-true scope and
 * an accept-all matcher. Every other constructor first runs a base constructor and then replaces
 * only the matcher with one built from its extra argument, so the filters and scope stay as the
 * base set them.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.List;

public class ExactNameRule extends InstrumentationRule {

   public ExactNameRule(String exactMethodName) {

      // The name filter compares the raw name for equality; the annotation filter on the next step
      // receives the name only after PatternUtils.translateName.
      setFilter(new MethodNameRule(new StringMatch(StringMatchType.EQUALS, exactMethodName)));

      setFilter(new AnnotationMatch(PatternUtils.translateName(exactMethodName)));

      setScope(alwaysMatch);

      setMatcher(new AcceptAllMatcher());

   }

   public ExactNameRule(String uri, AbstractMatcher methodRule) {
      this(uri);
      setMatcher(methodRule);
   }

   public ExactNameRule(String uri, StringMatch methodRule) {
      this(uri);
      setMatcher(new StringMatchFilter2(methodRule));
   }

   public ExactNameRule(String uri, RuleDescriptor methodRule) {
      this(uri);

      // toRule turns one descriptor into a single matcher, while the list constructor below uses
      // buildComposite to combine several.
      setMatcher(RuleBuilder.toRule(methodRule));
   }

   public ExactNameRule(String uri, List<RuleDescriptor> witnesses) {
      this(uri);
      setMatcher(RuleBuilder.buildComposite(witnesses));
   }

    public ExactNameRule(StringMatch stringMatch) {

        MethodNameRule lastRuleMatch = new MethodNameRule(stringMatch);

        setFilter(lastRuleMatch);

        // The parameter filter gets a new StringMatch that keeps the match type but uses the
        // translated pattern; the name filter above keeps the caller's pattern unchanged.
        StringMatch copy  = new StringMatch(stringMatch.getMatchType(),PatternUtils.translateName(stringMatch.getMatchPattern()));
        ParameterMatchRule matchRule =new ParameterMatchRule(copy);

        setFilter(matchRule);

        setScope(alwaysMatch);

        setMatcher(new AcceptAllMatcher());
    }

    public ExactNameRule(StringMatch stringMatch, StringMatch stringMatch1) {
        this(stringMatch);
        setMatcher(StringMatchUtil.create(stringMatch1));
    }

    public ExactNameRule(StringMatch stringMatch, RuleDescriptor witness) {
        this(stringMatch);
        setMatcher(RuleBuilder.toRule(witness));
    }

    public ExactNameRule(StringMatch stringMatch, List<RuleDescriptor> witness) {
        this(stringMatch);
        setMatcher(RuleBuilder.buildComposite(witness));
    }

   private static final Condition2 matchAllCondition = new MatchAll();

   /**
    * One shared always-true scope is used by every instance built through the base constructors.
    */
   private static final MethodMatcher alwaysMatch = new AlwaysMatcher();
}
