/*
 * A checked exception that always carries one fixed message, built once in the static initializer
 * and passed to the superclass by the package-private no-argument constructor.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

public class TransformationException extends Exception {
   private static final String message;

   TransformationException() {
      super(message);
   }

   static {
      // XORs every character with a repeating five-value key
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 104;
            break;
         case 1:
            key = 15;
            break;
         case 2:
            key = 89;
            break;
         case 3:
            key = 35;
            break;
         default:
            key = 82;
         }
         chars[index] = (char)(chars[index] ^ key);
      }
      // Assigned once, when the class initializes and before any instance can be built; interning
      // lets equal decoded text share one String instance.
      message = new String(chars).intern();
   }
}
