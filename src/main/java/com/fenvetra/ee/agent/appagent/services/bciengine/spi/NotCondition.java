/*
 * Condition that inverts both evaluation paths of one wrapped condition and takes its equality and
 * hashing from it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Negation of a condition.
 */
public class NotCondition extends Condition2 {
   /**
    * This is not null-checked, so a null inner makes matches, equals and hashCode throw.
    */
   private final Condition2 inner;

   public NotCondition(Condition2 inner) {
      this.inner = inner;
   }

   @Override
   public boolean matches(ClassIdentity c, ClassContext dc) {
      return !inner.matches(c, dc);
   }

   @Override
   public boolean matchesOther(ClassIdentity c, ClassContext dc) {
      return !inner.matchesOther(c, dc);
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null || getClass() != obj.getClass()) {
         return false;
      }

      NotCondition not = (NotCondition) obj;

      if (!inner.equals(not.inner)) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      // This is the same hash as the inner condition's, so a negation collides with its operand,
      // though equals still separates them by class.
      return inner.hashCode();
   }
}
