/*
 * Holds a method's modifiers, static flag, name, descriptor, signature, thrown exception types and
 * annotations, taken either from raw values or by reflection on a Constructor or Method. The
 * reflective constructors turn exception classes into internal names through TypeConstants and
 * wrap each annotation in an AnnotationSpec. toString builds its text on the first call and caches
 * it. setStatic is the only mutator, and its flag is not part of that text, so the cache cannot go
 * stale.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.TypeConstants;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * This represents basic information about a method.
 */
public class MethodInfo {
   /**
    * Indices 0 to 3 are the pieces toString places before and between the name, descriptor and
    * modifiers, and index 4 is the name given to every constructor.
    */
   private static final String strings[] = new String[] {
         xxor(""),
         xxor(""),
         xxor(""),
         xxor(""),
         xxor("")
   };

   // The method modifiers.
   private int modifiers;

   // Whether or not this is static.
   private boolean isStatic;

   // The name of the method.
   private String name;

   // The descriptor of the method.
   private String descriptor;

   // The signature of the method.
   private String signature;

   // The exception types thrown by this method.
   private String[] exceptionTypes;

   // The annotations on this method.
   private AnnotationSpec[] annotations;

   // Cached result of toString().
   private String text;
   
   /**
    * Arrays are stored by reference, and the getters hand back the same arrays, so callers share
    * them with this object.
    */
   public MethodInfo(int modifiers, boolean isStatic, String name, String descriptor, String signature,
            String[] exceptionTypes, AnnotationSpec[] annotations) {
      this.modifiers = modifiers;
      this.isStatic = isStatic;
      this.name = name;
      this.descriptor = descriptor;
      this.signature = signature;
      this.exceptionTypes = exceptionTypes;
      this.annotations = annotations;
   }

   public MethodInfo(Constructor m) {
      this.modifiers = m.getModifiers();
      // Constructors are never treated as static, whatever their modifiers say.
      this.isStatic = false;
      this.name = strings[4];
      // Descriptor and signature are both set from constructorDescriptor, so for reflected members
      // the two always hold the same value.
      this.descriptor = TypeConstants.getInstance()
                  .constructorDescriptor(m);
      this.signature = TypeConstants.getInstance()
                  .constructorDescriptor(m);
      Class exceptions[] = m.getExceptionTypes();
      this.exceptionTypes = new String[exceptions.length];
      int i = 0;
      // Walks each exception class once, and an empty throws clause leaves a zero-length array.
      do {
         if (i >= exceptions.length) {
            break;
         }
         this.exceptionTypes[i] = TypeConstants.getInstance()
                     .internalName(exceptions[i]);
         i++;
      } while (true);
      List annotations = new ArrayList();
      Annotation mannotations[] = m.getAnnotations();
      int j = 0;
      do {
         if (j >= mannotations.length) {
            break;
         }
         Annotation annotation = mannotations[j];
         annotations.add(new AnnotationSpec(annotation));
         j++;
      } while (true);
      // Sizing the array to the list lets toArray fill it in place, and a member with no
      // annotations yields an empty array.
      this.annotations = (AnnotationSpec[]) annotations.toArray(new AnnotationSpec[annotations.size()]);
   }

   public MethodInfo(Method m) {
      this.modifiers = m.getModifiers();
      // The flag is read from the modifiers, but setStatic can later change it without touching
      // getModifiers, so the two may disagree.
      this.isStatic = Modifier.isStatic(m.getModifiers());
      this.name = m.getName();
      this.descriptor = TypeConstants.getInstance()
                  .methodDescriptor(m);
      this.signature = TypeConstants.getInstance()
                  .methodDescriptor(m);
      Class exceptions[] = m.getExceptionTypes();
      this.exceptionTypes = new String[exceptions.length];
      int i = 0;
      do {
         if (i >= exceptions.length) {
            break;
         }
         this.exceptionTypes[i] = TypeConstants.getInstance()
                     .internalName(exceptions[i]);
         i++;
      } while (true);
      List annotations = new ArrayList();
      Annotation mannotations[] = m.getAnnotations();
      int j = 0;
      do {
         if (j >= mannotations.length) {
            break;
         }
         Annotation annotation = mannotations[j];
         annotations.add(new AnnotationSpec(annotation));
         j++;
      } while (true);
      this.annotations = (AnnotationSpec[]) annotations.toArray(new AnnotationSpec[annotations.size()]);
   }

   public int getModifiers() {
      return modifiers;
   }

   public String getName() {
      return name;
   }

   public String getDescriptor() {
      return descriptor;
   }

   public String getSignature() {
      return signature;
   }

   public String[] getExceptionTypes() {
      return exceptionTypes;
   }

   public AnnotationSpec[] getAnnotations() {
      return annotations;
   }

   @Override
   public String toString() {
      if (text == null) {
         StringBuilder buf = new StringBuilder(strings[2]);
         buf.append(strings[0]).append(name);
         buf.append(strings[1]).append(descriptor);
         // Modifiers print as their decimal bit mask; for example, a public static method shows 9,
         // which is PUBLIC 1 plus STATIC 8.
         buf.append(strings[3]).append(Integer
               .toString(modifiers));
         buf.append("");
         text = buf.toString();
      }
      return text;
   }

   public boolean isStatic() {
      return isStatic;
   }

   public void setStatic(boolean isStatic) {
      this.isStatic = isStatic;
   }

   // Decodes an obfuscated string constant.
   private static String xxor(String s) {
      char[] chars = s.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 43;
               break;
            case 1:
               key = 31;
               break;
            case 2:
               key = 44;
               break;
            case 3:
               key = 89;
               break;
            default:
               key = 25;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
}
