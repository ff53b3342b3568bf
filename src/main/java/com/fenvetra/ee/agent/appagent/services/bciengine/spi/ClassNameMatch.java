/*
 * Class condition that holds when the context's name matcher accepts the stored pattern through
 * matchesAnyPattern. matchesOther runs the same test, so both paths always agree. Equality and
 * hashing go through the pattern alone, and toString puts a fixed constant before it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * Rule that applies to class names.
 */
public class ClassNameMatch extends Condition2 {
   /**
    * Expected to be non-null, because equals and hashCode dereference it without a check.
    */
   private StringMatch matcher;
   private static final String prefix = xxor("");

   public ClassNameMatch(StringMatch matcher) {
      this.matcher = matcher;
   }

   @Override
   public boolean matches(ClassIdentity c, ClassContext dc) {
      // getEngine cannot return null, since ClassContext.init substitutes a shared fallback
      // matcher when none could be built.
      return dc.getEngine().matchesAnyPattern(matcher);
   }

   @Override
   public boolean matchesOther(ClassIdentity c, ClassContext dc) {
      return matches(c, dc);
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      // The exact class comparison means a subclass instance is never equal, even with the same
      // pattern.
      if (obj == null || getClass() != obj.getClass()) {
         return false;
      }

      ClassNameMatch matchName = (ClassNameMatch) obj;

      if (!matcher.equals(matchName.matcher)) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      return matcher.hashCode();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(prefix).append(matcher);
      return builder.toString();
   }

   // Decodes an obfuscated string constant.
   private static String xxor(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 78;
               break;
            case 1:
               key = 116;
               break;
            case 2:
               key = 98;
               break;
            case 3:
               key = 76;
               break;
            default:
               key = 80;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

}
