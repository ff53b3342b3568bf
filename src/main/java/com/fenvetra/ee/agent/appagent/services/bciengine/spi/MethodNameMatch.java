/*
 * Method rule that holds when a StringMatch pattern accepts the method descriptor's name in either
 * its class-name or internal-name form, much as ExactNameMatch does with plain equality. Equality
 * and hashing use the pattern alone, and toString puts a fixed constant before it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * Rule that applies based upon method name.
 */
public class MethodNameMatch extends MethodRule {
   private static final String prefix = xxor("");
   /**
    * Expected to be non-null, because equals and hashCode dereference it without a check.
    */
   private final StringMatch matcher;

   public MethodNameMatch(StringMatch matcher) {
      this.matcher = matcher;
   }

   @Override
   public boolean matches(ClassIdentity c, ClassContext dc, MethodDescriptor md) {
      // We match on either of the two forms of the name.
      String superName = md.getName();
      // The internal-name form is tried only when the class-name form fails, so one pattern covers
      // names written either way.
      return matcher.matchString(ClassNameUtils.toClassName(superName))
            || matcher.matchString(ClassNameUtils.toInternalName(superName));
   }

   @Override
   public boolean equals(Object obj) {
      // instanceof admits subclass instances that have an equal pattern.
      if (obj != null && obj instanceof MethodNameMatch) {
         return ((MethodNameMatch) obj).matcher.equals(matcher);
      }
      return false;
   }

   @Override
   public int hashCode() {
      // Consistent with equals, which also compares only the pattern.
      return 17 * 37 + matcher.hashCode();
   }

   @Override
   public String toString() {
      return prefix + matcher;
   }

   // Decodes an obfuscated string constant.
   private static String xxor(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 17;
               break;
            case 1:
               key = 97;
               break;
            case 2:
               key = 20;
               break;
            case 3:
               key = 81;
               break;
            default:
               key = 22;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
