/*
 * Condition that holds when either of two required conditions holds, checking the right one only
 * when the left fails. matches asks each side through evaluate, while matchesOther calls
 * matchesOther directly. Equality ignores operand order, and hashCode sums the operand hashes to
 * match that.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Disjunction of two conditions.
 */
public class OrCondition extends Condition2 {
   private Condition2 left, right;
   private static final String prefix = xxor("");

   /**
    * Rejecting null here lets every other method dereference both operands without checks.
    */
   public OrCondition(Condition2 left, Condition2 right) {
      if (left == null || right == null) {
         throw new IllegalArgumentException(prefix);
      }
      this.left = left;
      this.right = right;
   }

   @Override
   public boolean matches(ClassIdentity c, ClassContext dc) {
      return left.evaluate(c, dc) || right.evaluate(c, dc);
   }

   @Override
   public boolean matchesOther(ClassIdentity c, ClassContext dc) {
      return left.matchesOther(c, dc) || right.matchesOther(c, dc);
   }

   @Override
   public boolean equals(Object obj) {
      if (obj != null && obj instanceof OrCondition) {
         OrCondition c = (OrCondition) obj;
         // For example, Or(A, B) equals Or(B, A): two instances compare equal when their operands
         // pair up in either order.
         return (c.left.equals(left) && c.right.equals(right)) || (c.left.equals(right) && c.right.equals(left));
      }
      return false;
   }

   /**
    * The hash is 629 plus the two operand hashes, and because addition commutes even when it
    * overflows, swapped operands give the same value.
    */
   @Override
   public int hashCode() {
      // order-independent, since equals accepts swapped operands
      return 37 * 17 + left.hashCode() + right.hashCode();
   }

   // Decodes an obfuscated string constant.
   private static String xxor(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 109;
               break;
            case 1:
               key = 6;
               break;
            case 2:
               key = 108;
               break;
            case 3:
               key = 125;
               break;
            default:
               key = 85;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
