/*
 * Method rule that holds when a fixed, non-null name equals the method descriptor's name after
 * either ClassNameUtils conversion, with no wildcard handling; equality, hashing and text rest on
 * that name alone.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;

/**
 * Rule that matches method names exactly, without wildcards.
 */
public class ExactNameMatch extends MethodRule {
   /**
    * Index 0 is the message of the null-name exception, and index 1 is the prefix that toString
    * puts before the name.
    */
   private static final String[] names = new String[] {
      xxor(""),
      xxor("")
   };
   private final String name;

   public ExactNameMatch(String name) {
      if (name == null) {
         throw new IllegalArgumentException(names[0]);
      }
      this.name = name;
   }

   @Override
   public boolean matches(ClassIdentity c, ClassContext dc, MethodDescriptor md) {
      // We match on either of the two forms of the name.
      String superName = md.getName();
      // Both the class-name and internal-name conversions are tried, so a rule written in either
      // form hits, and the second comparison runs only when the first fails.
      return name.equals(ClassNameUtils.toClassName(superName))
            || name.equals(ClassNameUtils.toInternalName(superName));
   }

   @Override
   public boolean equals(Object obj) {
      // This uses instanceof, so a subclass instance with an equal name also counts as equal.
      if (obj != null && obj instanceof ExactNameMatch) {
         return ((ExactNameMatch) obj).name.equals(name);
      }
      return false;
   }

   @Override
   public int hashCode() {
      return 17 * 37 + name.hashCode();
   }

   @Override
   public String toString() {
      return names[1] + name;
   }

   // Decodes an obfuscated string constant.
   private static String xxor(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 102;
               break;
            case 1:
               key = 50;
               break;
            case 2:
               key = 74;
               break;
            case 3:
               key = 86;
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
