/*
 * Base for class-level conditions. Subclasses supply matches and matchesOther, and evaluate wraps
 * matches so that each evaluation is also passed to the inherited report method, with the outcome,
 * this condition and the class name. equals and hashCode are redeclared abstract, so every
 * concrete condition must define value equality. getDisplayName returns a name that the static
 * initializer fixes once, when the class loads.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public abstract class Condition2 extends InstrumentationReporter {

   public abstract boolean matches(ClassIdentity classIdentity, ClassContext readOnlyInfo);

   /**
    * Use this rather than matches when the result should be reported. The result is returned
    * unchanged after reporting, and classIdentity must be non-null because its name is read for
    * the report.
    */
   public boolean evaluate(ClassIdentity classIdentity, ClassContext readOnlyInfo) {
      boolean result = matches(classIdentity, readOnlyInfo);
      report(result, this, classIdentity.getName());
      return result;
   }

   public abstract boolean matchesOther(ClassIdentity classIdentity, ClassContext readOnlyInfo);

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#hashCode()
    */
   @Override
   public abstract int hashCode();

   /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public abstract boolean equals(Object o);

   /*
    * (non-Javadoc)
    *
    * @see
    * com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationReporter
    * #getDisplayName()
    */
   @Override
   protected String getDisplayName() {
      // Returns the same shared string for every subclass instance that does not override this
      // method.
      return name;
   }

   private static final String name;

   static {
      // Builds name by XORing each character in place with one of five keys, chosen by index
      // modulo 5, then interning the string.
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
               s = 107;
               break;
            case 1:
               s = 2;
               break;
            case 2:
               s = 63;
               break;
            case 3:
               s = 71;
               break;

            default:
               s = 62;
         }

         aString[keystream] = (char) (keyString ^ s);
      }

      String aA = new String(cipherString);

      aA = aA.intern();
      name = aA;
   }
}
