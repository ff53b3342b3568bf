/*
 * Inverts another method matcher: matchesMethod returns the opposite of the wrapped matcher's
 * answer. Equality and hashing depend only on the wrapped matcher and allow it to be null.
 * toString puts in front of it a prefix that the static initializer builds once.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class NegatedMatcher extends MethodMatcher {
   private final MethodMatcher inner;

  public  NegatedMatcher(MethodMatcher inner) {
      this.inner = inner;
   }

   @Override
   public boolean matchesMethod(ClassIdentity classInfo) {
      return !inner.matchesMethod(classInfo);
   }

      @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      // Requires the exact same class, so an instance of a subclass never equals an instance of
      // this class.
      if ((o == null) || (getClass() != o.getClass())) return false;
      NegatedMatcher that = (NegatedMatcher) o;
      // True when both wrapped matchers are null, or when both are non-null and equal.
      return !(inner != null ? !inner.equals(that.inner) : that.inner != null);
   }

      @Override
   public int hashCode() {
      // A null wrapped matcher hashes to 0, which keeps hashCode consistent with the null-tolerant
      // equals.
      return inner != null ? inner.hashCode() : 0;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */

      @Override
   public String toString() {
      return negationPrefix + inner + "";
   }

   private static final String negationPrefix;

   static {
      // Builds negationPrefix by XORing each character in place with one of five keys, chosen by
      // index modulo 5, then interning the string.
      char[] cc = "".toCharArray();
      for (int x = 0; x < (cc = cc).length; ++x) {
         char[] arr = cc;
         int crypto = x;
         char dd = arr[crypto];
         int keyLength;
         switch (x % 5) {
            case 0:
               keyLength = 124;
               break;
            case 1:
               keyLength = 63;
               break;
            case 2:
               keyLength = 102;
               break;
            case 3:
               keyLength = 42;
               break;
            default:
               keyLength = 70;
               break;
         }
         arr[crypto] = (char) (dd ^ keyLength);
      }
      String aA = new String(cc).intern();
      negationPrefix = aA;
   }
}
