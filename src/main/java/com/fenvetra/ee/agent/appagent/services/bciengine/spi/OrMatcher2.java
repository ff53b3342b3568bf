/*
 * Combines two matchers so that a method matches when either one does. left is checked first, and
 * right is skipped once left accepts. The constructor rejects a null part with a message built by
 * the static initializer. equals ignores the order of the parts, and hashCode is built so the
 * swapped pair hashes the same.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class OrMatcher2 extends AbstractMatcher {
   private static final String errorMessage;

    public OrMatcher2(AbstractMatcher left,AbstractMatcher right){
      if((left==null) || (right==null)){
         // Rejecting nulls here lets matches, equals and hashCode call both parts without checks.
         throw new IllegalArgumentException(errorMessage);
      }
      this.left = left;
      this.right = right;
   }

    private AbstractMatcher left;
   private AbstractMatcher right;

    @Override
   public boolean matches(MethodInfo methodInfo){
      return  left.matches(methodInfo) || right.matches(methodInfo);
   }

    @Override
   public boolean equals(Object o){
      if((o!=null) && (o instanceof OrMatcher2)){
         OrMatcher2 om = (OrMatcher2)o;
         // A OR B equals B OR A, so either pairing of the parts counts as equal.
         return ((om.left.equals(left)) && (om.right.equals(right))) || ((om.left.equals(right))&&(om.right.equals(left)));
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
      // The hash comes to 37 * 17 + left + right = 629 + left + right. Swapping the parts gives
      // the same sum; for example, part hashes 5 and 9 give 643 either way, which matches the
      // order-free equals. Any int overflow wraps, but the sum stays order-free.
      int code = 17;
      code = 37 * code + left.hashCode();
      code += right.hashCode();
      return code;
   }

   static {
      // Builds errorMessage by XORing each character in place with one of five keys, chosen by
      // index modulo 5, then interning the string.
      char[] c = "".toCharArray();
      int x = c.length;
      char[] cipherString = c;
      for (int testString = 0; (x = x) > testString; testString++) {
         char[] aString = cipherString;
         int keystream = testString;
         char keyString = aString[keystream];
         int s;
         switch (testString % 5) {
            case 0:
               s = 117;
               break;
            case 1:
               s = 40;
               break;
            case 2:
               s = 117;
               break;
            case 3:
               s = 112;
               break;

            default:
               s = 18;
         }

         aString[keystream] = (char)(keyString ^ s);
      }

      String cipher = new String(cipherString);

      cipher = cipher.intern();
      errorMessage = cipher;
   }
}
