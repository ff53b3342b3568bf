/*
 * Builds an InstrumentationRule whose class condition is an AnnotationRule over a StringMatch. The
 * base constructors set that condition, a filter, the shared always-true scope and an accept-all
 * matcher. The remaining constructors run a base constructor and then replace the matcher, and in
 * some cases the scope, with their arguments. The StringMatch base constructor also increments
 * AgentRuntimeFlags.constructedCount when the counting flag is non-zero.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.List;
import java.util.Set;

public class PrefixMatcher extends InstrumentationRule {


   /**
    * The uri is matched for equality, and the filter accepts every method.
    */
   public PrefixMatcher(String uri) {
      StringMatch stringMatch = new StringMatch(StringMatchType.EQUALS, uri);
      AnnotationRule m = new AnnotationRule(stringMatch);
      setSettings(m);

      setMatcher(new StringMatcher(uri.replace(".", "/")));
      setFilter(new AlwaysMatchRule());
      setScope(m_alwaysMatch);

      setMatcher(new AcceptAllMatcher());

   }


   /**
    * this(uri) installs the defaults first; only then do the given second matcher and first scope
    * overwrite them, so the order of these steps matters.
    */
   public PrefixMatcher(String uri, MethodMatcher first, AbstractMatcher second) {
      this(uri);

      setMatcher(second);
      setScope(first);
   }


   public PrefixMatcher(String uri, AbstractMatcher methodRule) {

      this(uri);

      setMatcher(methodRule);

   }


   public PrefixMatcher(String uri, StringMatch stringMatch) {
      this(uri);

      setMatcher(new StringMatchFilter2(stringMatch));
   }

   
   public PrefixMatcher(String uri, List<RuleDescriptor> witnessParameters) {
      this(uri);
      setMatcher(RuleBuilder.buildComposite(witnessParameters));
   }


      public PrefixMatcher(StringMatch stringMatch, StringMatch stringMatch2) {
      this(stringMatch);

      setMatcher(StringMatchUtil.create(stringMatch2));

   }

   
   public PrefixMatcher(StringMatch stringMatch) {
      int countingFlag = AgentRuntimeFlags.countingFlag;
      AnnotationRule m = new AnnotationRule(stringMatch);
      setSettings(m);

      // Dots become slashes only in the filter's copy of the pattern; the AnnotationRule condition
      // keeps the caller's original pattern.
      StringMatch aCopy = new StringMatch(stringMatch.getMatchType(), stringMatch.getMatchPattern().replace(".", "/"));
      ParameterMatch stringMatchRule = new ParameterMatch(aCopy);
      setFilter(stringMatchRule);
      setScope(m_alwaysMatch);

      setMatcher(new AcceptAllMatcher());

      // runtime flag bookkeeping
      if (countingFlag != 0) {
         // Counts instances made through this constructor, including those reached through the
         // delegating StringMatch constructors below.
         int count = AgentRuntimeFlags.constructedCount;
         count++;
         AgentRuntimeFlags.constructedCount = count;
      }
   }


      public PrefixMatcher(StringMatch stringMatch, RuleDescriptor witness) {
      this(stringMatch);

      setMatcher(RuleBuilder.toRule(witness));
   }


      public PrefixMatcher(StringMatch stringMatch, List<RuleDescriptor> witness) {
      this(stringMatch);

      setMatcher(RuleBuilder.buildComposite(witness));
   }

   
   public PrefixMatcher(String uri, RuleDescriptor witness) {
      this(uri);

      setMatcher(RuleBuilder.toRule(witness));
   }


      public PrefixMatcher(String uri, String[] witnesses) {
      this(uri);

      // Duplicate names collapse in the set; the SetNameMatcher then replaces the accept-all
      // matcher.
      Set<String> nameSet = CollectionUtils2.hashSetOf(witnesses);

      SetNameMatcher nameMatcher = new SetNameMatcher(nameSet);

      setMatcher(nameMatcher);
   }


      public PrefixMatcher(String uri, MethodMatcher scope, RuleDescriptor method) {
      this(uri);

      setScope(scope);
      setMatcher(RuleBuilder.toRule(method));
   }


      public PrefixMatcher(String uri, MethodMatcher methodMatcher, StringMatch stringMatch) {
      // Chains through the (uri, StringMatch) constructor, so the matcher is a StringMatchFilter2
      // and only the scope is replaced afterwards.
      this(uri, stringMatch);
      setScope(methodMatcher);
   }

      /**
       * One shared always-true scope is used by every instance until a constructor replaces it.
       */
      private static final MethodMatcher m_alwaysMatch = new AlwaysMatcher();

}
