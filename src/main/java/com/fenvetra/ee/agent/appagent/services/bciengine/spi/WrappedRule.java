/*
 * Matches a method by its exact signature. The constructor stores a non-null MethodSignature, and
 * matches builds a signature from the method's name and descriptor and compares the two with
 * equals. Equality and hashing delegate to the stored signature, so two rules with equal
 * signatures act as the same key in sets and maps. The static initializer builds two messages
 * once: the null-argument error text and the toString prefix.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class WrappedRule extends AbstractMatcher {
   private MethodSignature ms;

   public WrappedRule(MethodSignature methodSignature) {
      // Rejecting null here lets matches, equals, hashCode and toString use ms without checks.
      if (methodSignature == null) {
         throw new IllegalArgumentException(messages[0]);
      }
      ms = methodSignature;
   }

   @Override
   public boolean matches(MethodInfo methodInfo) {
      // A new MethodSignature is built on every call. The descriptor takes part in the comparison,
      // so overloads such as foo(I)V and foo(J)V are told apart even though their names match.
      return ms.equals(new MethodSignature(methodInfo.getName(), methodInfo.getDescriptor()));
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(Object o) {
      if ((o != null) && (o instanceof WrappedRule)) {
         WrappedRule wr = (WrappedRule) o;
         // Two rules are equal exactly when their signatures are equal; hashCode returns the
         // signature's hash, so the two stay consistent.
         return wr.ms.equals(ms);
      }
      return false;
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode() {
      return ms.hashCode();
   }

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      // Output is messages[1] followed by the signature's own toString.
      sb.append(messages[1]).append(ms);
      return sb.toString();
   }

   static {
      // Two slots: messages[0] is the constructor's error text and messages[1] is the toString
      // prefix.
      String[] msgs = new String[2];
      // Each of the two blocks XORs its source characters in place with one of five keys, chosen
      // by index modulo 5, interns the result and fills the next slot.
      char[] cc = "".toCharArray();
      for (int x = 0; x < (cc = cc).length; ++x) {
         char[] arr = cc;
         int crypto = x;
         char dd = arr[crypto];
         int keyLength;
         switch (x % 5) {
            case 0:
               keyLength = 50;
               break;
            case 1:
               keyLength = 62;
               break;
            case 2:
               keyLength = 51;
               break;
            case 3:
               keyLength = 25;
               break;
            default:
               keyLength = 88;
               break;
         }
         arr[crypto] = (char) (dd ^ keyLength);
      }
      String aA = new String(cc).intern();
      msgs[0] = aA;

      cc = "".toCharArray();
      for (int x = 0; x < (cc = cc).length; ++x) {
         char[] arr = cc;
         int crypto = x;
         char dd = arr[crypto];
         int keyLength;
         switch (x % 5) {
            case 0:
               keyLength = 50;
               break;
            case 1:
               keyLength = 62;
               break;
            case 2:
               keyLength = 51;
               break;
            case 3:
               keyLength = 25;
               break;
            default:
               keyLength = 88;
               break;
         }
         arr[crypto] = (char) (dd ^ keyLength);
      }
      aA = new String(cc).intern();
      msgs[1] = aA;

      // The field is assigned once, after both slots are filled.
      messages = msgs;
   }

   private static final String[] messages;
}
