/*
 * Builds an InstrumentationRule that selects classes by name. The base constructors record the
 * StringMatch used and set a ClassNameMatch as the class condition, an always-true trailing
 * filter, a scope and an accept-all matcher. The other constructors run a base constructor and
 * then replace the matcher with one built from their extra argument. addCondition narrows the
 * class condition after construction, and getMatch returns the recorded match.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.List;
import java.util.Set;

public class NamedMatcher extends InstrumentationRule {

   private StringMatch match;

   /**
    * The class name is matched for equality, and the scope is a fresh AlwaysMatcher, so every
    * method of a matching class is in scope.
    */
   public NamedMatcher(String className) {

      StringMatch thisMatches = new StringMatch(StringMatchType.EQUALS, className);
      match = thisMatches;
      ClassNameMatch settings = new ClassNameMatch(thisMatches);
      setSettings(settings);

      setFilter(trailingFilter);
      setScope(new AlwaysMatcher());

      StringMatcher stringMatcher = new StringMatcher(className.replace(".", "/"));
      setMatcher(stringMatcher);

      setMatcher(new AcceptAllMatcher());
   }

   public NamedMatcher(String className, String[] names) {
      this(className);
      // Duplicate names collapse in the set; the SetNameMatcher then replaces the accept-all
      // matcher set by the base constructor.
      Set<String> nameSet = CollectionUtils2.hashSetOf( names);

      SetNameMatcher nameMatcher = new SetNameMatcher(nameSet);

      setMatcher( nameMatcher);
   }

   public NamedMatcher(String className, StringMatch stringMatch) {
      this(className);

      setMatcher(new StringMatchFilter2(stringMatch));
   }

   public NamedMatcher(String className, StringMatch methodRule, boolean ignoreParams) {
      this(className);

      // ignoreParams is passed straight to StringMatchFilter2, which decides how it affects
      // matching.
      setMatcher(new StringMatchFilter2(methodRule, ignoreParams));
   }

   public NamedMatcher(String className, AbstractMatcher methodRule) {
      this(className);
      setMatcher(methodRule);
   }

      public NamedMatcher(String className, List<RuleDescriptor> witnesses) {
      this(className);
      setMatcher(RuleBuilder.buildComposite(witnesses));
   }

   public NamedMatcher(String className, RuleDescriptor methodRule) {
      this(className);

      setMatcher(RuleBuilder.toRule(methodRule));
   }

   /**
    * Unlike the String constructor, this one stores the caller's StringMatch object itself and
    * uses a StringMatchRule over the pattern as the scope.
    */
   public NamedMatcher(StringMatch stringMatch) {
      match = stringMatch;
      ClassNameMatch m = new ClassNameMatch(stringMatch);
      setSettings(m);
      setFilter(trailingFilter);

      // The scope gets its own copy. For non-regex types, dots in the pattern become slashes, so
      // EQUALS "com.a.B" is checked as "com/a/B". A regex pattern is left alone, since a dot there
      // is a wildcard.
      StringMatch stringMatch2 = stringMatch.deepCopy();
      // non-regex patterns are converted to internal class names
      if (stringMatch.getMatchType() != StringMatchType.REGEX) {
         stringMatch2 = new StringMatch(stringMatch.getMatchType(), stringMatch.getMatchPattern().replace(".", "/"));
      }

      StringMatchRule stringMatchRule = new StringMatchRule(stringMatch2);
      setScope(stringMatchRule);

      setMatcher(new AcceptAllMatcher());

   }

   public NamedMatcher(StringMatch stringMatchRule, StringMatch methodRule) {

      this(stringMatchRule);

      setMatcher(StringMatchUtil.create(methodRule));

   }

      public NamedMatcher(StringMatch stringMatch, List<RuleDescriptor> witnessParameters) {

      this(stringMatch);

      setMatcher(RuleBuilder.buildComposite(witnessParameters));
   }

      public NamedMatcher(StringMatch stringMatch, RuleDescriptor witness) {

      this(stringMatch);

      setMatcher(RuleBuilder.toRule(witness));
   }

      public NamedMatcher(StringMatch stringMatch, Set<String> names) {
      this(stringMatch);
      setMatcher(new SetNameMatcher(names));

   }

   /** Narrows the class condition: a class must also meet the given one. */
   public void addCondition(Condition2 condition) {
      // By De Morgan's law, NOT(NOT a OR NOT b) equals a AND b, so a class now matches only when
      // both the old condition and the new one hold. Each further call nests one more AND around
      // the current condition.
      setSettings(new NotCondition(new OrCondition(new NotCondition(getSettings()), new NotCondition(condition))));
   }

   /**
    * Returns the match given to or built by the constructor, not the slash-converted copy used for
    * the scope.
    */
   public StringMatch getMatch() {
      return match;
   }

   private static final Condition2 matchAllCondition = new MatchAll();

   /**
    * One shared always-accepting filter is used as the trailing filter by every instance.
    */
   private static final MethodRule trailingFilter = new AlwaysMatchRule();

}
