/*
 * Method rule that holds when some parameter in the method descriptor has a name equal to the
 * configured one, so the decision depends only on the descriptor. Equality and hashing rest on
 * that name alone.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Rule that applies based on annotation.
 */
public class AnnotationMatch extends MethodRule {
   private String name;
   private static final String message = xxor("");

   /**
    * Null is rejected here, so matches, equals and hashCode can dereference name without checks.
    */
   public AnnotationMatch(String name) {
      // must supply name
      if (name == null) {
         throw new IllegalArgumentException(message);
      }
      this.name = name;
   }

   @Override
   public boolean matches(ClassIdentity c, ClassContext dc, MethodDescriptor md) {
      // the descriptor may carry no such information
      if (md.getParameters() != null) {
         // Returns on the first equal name, and an empty parameter array gives false; for example,
         // name "b" against parameters named "a" and "b" returns true at index 1.
         for (int i = 0; i < md.getParameters().length; i++) {
            if (name.equals(md.getParameters()[i].getName())) {
               return true;
            }
         }
      }
      return false;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj != null && obj instanceof AnnotationMatch) {
         return ((AnnotationMatch) obj).name.equals(name);
      }
      return false;
   }

   @Override
   public int hashCode() {
      // The hash is 629 plus the name's hash, which stays consistent with equals because both
      // depend only on name.
      return 17 * 37 + name.hashCode();
   }

   // Decodes an obfuscated string constant.
   private static String xxor(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 69;
               break;
            case 1:
               key = 14;
               break;
            case 2:
               key = 71;
               break;
            case 3:
               key = 66;
               break;
            default:
               key = 8;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
