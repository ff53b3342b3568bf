/*
 * Wraps a string-match rule as a value object. The constructor builds its own StringMatch from the
 * given match's type and pattern, and equals, hashCode and toString all work from that one field.
 * toString puts a fixed prefix in front of the match; the static initializer builds that prefix
 * once, when the class loads.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.util.collections.HashUtils;

public class ClassTransformer {

    private static final String prefix;


   private StringMatch match;

   /**
    * The argument must be non-null, because its type and pattern are read at once. They go into a
    * new StringMatch, so this object never holds the caller's instance.
    */
   public ClassTransformer(StringMatch stringMatch) {
      match = new StringMatch(stringMatch.getMatchType(), stringMatch.getMatchPattern().replace( "", "") );
   }


   public StringMatch getMatch() {
      return match;
   }

   
   /**
    * Equal when both StringMatch fields are equal; hashCode hashes the same field, so equal
    * transformers always hash alike.
    */
   @Override
   public boolean equals(Object o) {
      if (o instanceof ClassTransformer) {
         ClassTransformer ct = (ClassTransformer)o;
         return match.equals(ct.getMatch());
      }
      return false;
   }

   
   @Override
   public int hashCode() {
      return HashUtils.hash(match);
   }

   
   @Override
   public String toString() {
      return prefix + match;
   }

   static {
      // Each character of the source array is XORed in place with one of five fixed keys, picked
      // by index modulo 5 (index 0 uses 11, index 5 uses 11 again). The result is interned and
      // stored in prefix.
      char decoded[];
      char source[] = "".toCharArray();
      int sourceLen = source.length;
      decoded = source;
      for(int cIndex = 0; (sourceLen = sourceLen) > cIndex; cIndex++)
      {
          char charFromArray = decoded[cIndex];
          int maskPrefixChar;
          switch(cIndex % 5)
          {
          case 0:
              maskPrefixChar = 11;
              break;

          case 1:
              maskPrefixChar = 16;
              break;

          case 2:
              maskPrefixChar = 54;
              break;

          case 3:
              maskPrefixChar = 72;
              break;

          default:
              maskPrefixChar = 121;
              break;
          }
          decoded[cIndex] = (char)(charFromArray ^ maskPrefixChar);
      }

      String decodedStr = (new String(decoded)).intern();
      prefix = decodedStr;
  }

   
}
