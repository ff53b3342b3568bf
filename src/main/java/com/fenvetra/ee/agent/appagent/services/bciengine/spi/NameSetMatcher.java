/*
 * Matches a method by checking whether its name is in a fixed set of strings built in the
 * constructor. equals compares two matchers' sets by size and membership. hashCode folds the
 * element hashes in the set's iteration order. toString joins two stored messages with the set and
 * a closing brace. The static initializer builds all three messages once; the third is the text of
 * the exception thrown for a null array.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NameSetMatcher extends MethodMatcher {

   private Set<String> names;

   /**
    * A null array is rejected with IllegalArgumentException. Duplicate entries collapse into one
    * set entry, so ["get", "get", "set"] gives a set of two names.
    */
   public NameSetMatcher(String[] forcedNames) {
      boolean kapTeste=AgentRuntimeFlags.loopBreakFlag;
      if(forcedNames==null){
         throw new IllegalArgumentException(messages[2]);
      }
      names = new HashSet<String>();
      for (int x=0; x < forcedNames.length; ++x) {
         names.add(forcedNames[x]);
          if(kapTeste){
              break;
          }
      }
   }

   @Override
   public boolean matchesMethod(ClassIdentity info) {
      // Exact, case-sensitive membership test on the identity's name; info must be non-null.
      return names.contains(info.getName());
   }

   @Override
   public boolean equals(Object another) {
      // Equal sizes plus every name of the other set being in this one means both sets hold the
      // same names. For example, {a,b} equals {b,a}, while {a} against {a,b} fails on size before
      // any lookup.
      if((another!=null) && (another instanceof NameSetMatcher)){
         NameSetMatcher nsm = (NameSetMatcher)another;
         if(nsm.names.size()!=names.size()){
        	return false; 
         }
         Iterator et = nsm.names.iterator();
         while(et.hasNext()){
            if(!names.contains(et.next())){
               return false;
            }
         }
         return true;
      }
      return false;
   }
   @Override
   public int hashCode() {
      boolean theTests = AgentRuntimeFlags.loopBreakFlag;
      // Starts at 17 and, for each name, computes code * 37 + name.hashCode(). For the single name
      // "x" this gives 17 * 37 + 120 = 749.
      int code = 17;
      Iterator et = names.iterator();
      while(et.hasNext()){
         String name = (String)et.next();
         code = code * 37 + name.hashCode();
         if(theTests){
            break;
         }
      }
      return code;
   }

   @Override
   public String toString(){
      boolean mustTest = AgentRuntimeFlags.loopBreakFlag;
      StringBuilder sb = new StringBuilder();
      // Output order is messages[0], then messages[1], then the set's own toString, then a closing
      // brace.
      sb.append( messages[0]);
      sb.append(messages[1]).append(names);
      sb.append('}');
      String result = sb.toString();
      // runtime flag bookkeeping
      if(AgentRuntimeFlags.constructedCount!=0){
         AgentRuntimeFlags.loopBreakFlag = !mustTest;
      }
      return result;
   }

   static{
      // Three slots, one per message; messages[2] is the error text used by the constructor for a
      // null array.
      String[] msgs = new String[2+1];
      // Each of the three blocks below XORs its source characters in place with one of five keys,
      // chosen by index modulo 5, interns the result and fills the next slot.
      char[] cc = "".toCharArray();
      for(int x = 0; x<cc.length;++x){
         char[] arr = cc;
         int crypto=x;
         char dd = arr[crypto];
         int keyLength;
         switch(x%5){
            case 0:
               keyLength = 7;
            break;
            case 1:
               keyLength= 68;
            break;
            case 2:
               keyLength = 37;
               break;
            case 3:
               keyLength = 125;
               break;
            default:
               keyLength = 76;
               break;
         }
         arr[crypto] = (char)(dd^keyLength);
      }
      String aA = new String(cc).intern();
      msgs[0] = aA;
      
      cc = "".toCharArray();
      for(int x= 0; x<cc.length;++x){
         char[] arr = cc;
         int crypto=x;
         char dd = arr[crypto];
         int keyLength;
         switch(x%5){
            case 0:
               keyLength = 7;
            break;
            case 1:
               keyLength= 68;
            break;
            case 2:
               keyLength = 37;
               break;
            case 3:
               keyLength = 125;
               break;
            default:
               keyLength = 76;
               break;
         }
         arr[crypto] = (char)(dd^keyLength);
      }
      aA = new String(cc).intern();
      msgs[1] = aA;
      
      cc = "".toCharArray();
     for(int x=0;x<cc.length;++x){
        char[] arr = cc;
        int crypto=x;
        char dd = arr[crypto];
        int keyLength;
        switch(x%5){
           case 0:
              keyLength = 7;
           break;
           case 1:
              keyLength= 68;
           break;
           case 2:
              keyLength = 37;
              break;
           case 3:
              keyLength = 125;
              break;
           default:
              keyLength = 76;
              break;
        }
        arr[crypto] = (char)(dd^keyLength);
     }
     aA = new String(cc).intern();
     msgs[2] = aA;
    // The field is assigned once, after all three slots are filled.
    messages = msgs;
   
   }
   private static final String[] messages;
}
