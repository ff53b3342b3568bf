/*
 * Method rule that holds when any parameter type in the method descriptor satisfies a StringMatch
 * pattern, with each type tried in class-name form and then internal-name form. Equality and
 * hashing use the pattern alone, and toString puts a fixed constant before it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * Rule that applies based on parameter types.
 */
public class ParameterMatch extends MethodRule {
   /**
    * Expected to be non-null, because equals and hashCode dereference it without a check.
    */
   private final StringMatch matcher;
   private static final String prefix = xxor("");

   public ParameterMatch(StringMatch matcher) {
      this.matcher = matcher;
   }

   @Override
   public boolean matches(ClassIdentity cn, ClassContext dc, MethodDescriptor md) {
      // parameter types may be missing
      if (md.getTypes() != null) {
         // Returns on the first hit, and an empty type array gives false; for example, types "A"
         // and "B" against a pattern accepting only "B" return true at index 1.
         for (int i = 0; i < md.getTypes().length; i++) {
            String type = md.getTypes()[i];
            if (matcher.matchString(ClassNameUtils.toClassName(type)) || matcher.matchString(ClassNameUtils.toInternalName(type))) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj != null && obj instanceof ParameterMatch) {
         // instanceof admits subclass instances that have an equal pattern.
         return ((ParameterMatch) obj).matcher.equals(matcher);
      }
      return false;
   }

   @Override
   public int hashCode() {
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
               key = 13;
               break;
            case 1:
               key = 108;
               break;
            case 2:
               key = 126;
               break;
            case 3:
               key = 120;
               break;
            default:
               key = 116;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
