package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngineFactory;
import com.fenvetra.ee.agent.appagent.services.bciengine.BytecodeTransformer;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;
import com.fenvetra.ee.agent.appagent.services.bciengine.TypeDescriptor;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.util.org.apache.log4j.Logger;

/**
 * This represents the context of a class, including a class instance or bytecodes, and the name matcher associated with it.
 */
public class ClassContext {
   private static final Logger logger = Logger.getLogger(getDecoded(toChars("")));
   private final boolean named;
   private Class<?> clazz;
   private byte[] bytes;
   private String className;
   private ClassLoader loader;
   private final EngineApi services;
   private NameMatcher nameMatcher;
   private static volatile BytecodeTransformer cachedEngine;

   // Shared fallback matcher used when no other matcher could be created.
   private static final NameMatcher nullMatcher = new NullNameMatcher();

   private static final String text = getDecoded(toChars(""));

   /**
    * Construct a new holder for a Class object.
    *
    * @param clazz    The class.
    * @param named    Whether the class is treated as explicitly named.
    * @param services The BCI engine services.
    */
   public ClassContext(Class<?> clazz, boolean named, EngineApi services) {
      this(clazz, named, null, services);
   }

   /**
    * Construct a new holder for a Class object and/or bytecodes.
    *
    * @param clazz    If non-null, this is the class.
    * @param named    Whether the class is treated as explicitly named.
    * @param bytes    If non-null, this is the class bytecodes.
    * @param services The BCI engine services.
    */
   public ClassContext(Class<?> clazz, boolean named, byte[] bytes, EngineApi services) {
      this.clazz = clazz;
      this.named = named;
      this.bytes = bytes;
      this.services = services;
      init();
   }

   /**
    * Construct a new holder for a class name, bytecodes and class loader.
    *
    * @param name     The class name.
    * @param bytes    The class bytecodes.
    * @param loader   The class loader.
    * @param services The BCI engine services.
    */
   public ClassContext(String name, byte[] bytes, ClassLoader loader, EngineApi services) {
      this.className = name;
      this.bytes = bytes;
      this.loader = loader;
      this.named = true;
      this.services = services;
      init();
   }


   /**
    * Initialize the class context appropriately.
    */
   private void init() {
      if (clazz != null || !named) {
         // With a class object, or an unnamed class, the matcher is built directly from the class.
         nameMatcher = new ClassObjectMatcher(clazz);
      } else {
         // Otherwise describe the class through the engine services.
         cachedEngine = services.getMethodIdentifier();
         if (cachedEngine != null) {
            TypeDescriptor typeDescriptor;
            if (clazz != null) {
               typeDescriptor = cachedEngine.transformClass(clazz, bytes);
            } else {
               typeDescriptor = cachedEngine.transformBytes(className, bytes, loader);
            }
            if (typeDescriptor != null) {
               nameMatcher = BciEngineFactory.createProbe(typeDescriptor);
            }
         }
      }

      // If we couldn't find an engine, then use null one and log a message.
      if (nameMatcher == null) {
         String name = className != null || clazz == null ? className : clazz.getName();
         logger.warn(String.format(text, name));
         nameMatcher = nullMatcher;
      }
   }

   /**
    * Returns the NameMatcher for this class, or the shared fallback matcher if none could be created.
    *
    * @return The name matcher associated with this class.
    */
   public NameMatcher getEngine() {
      return nameMatcher;
   }

   /** The class as the class conditions query it. */
   public ClassContext getClassInfo() {
      return this;
   }

   public boolean hasName(String name) {
      String own = nameMatcher.getPattern();
      return own != null && ClassNameUtils.toClassName(own).equals(ClassNameUtils.toClassName(name));
   }

   public boolean hasSuperType(String name) {
      return nameMatcher.matchesNameExact(name);
   }

   /**
    * Whether the class carries an annotation, or implements an interface, that the pattern takes (the class condition
    * of both annotation and interface rules): from the class object, or else from the class's own metadata.
    */
   public boolean matchesAnnotation(StringMatch match) {
      return nameMatcher.matchesPrefixPattern(match) || (clazz != null ? ReflectionUtil.isAnnotatedWith(clazz, match) : nameMatcher.matchesPattern(match));
   }

   /** Whether a call on this class can reach a type the pattern takes: the class or one of its ancestors. */
   public boolean matchesCall(StringMatch match) {
      return nameMatcher.matchesPattern(match);
   }

   /**
    * Returns the target class.
    *
    * @return A class object for the target class, or null if only a name was given.
    */
   public Class<?> getTargetClass() {
      return clazz;
   }

   /** The class bytecodes, null if only a class object was given. */
   public byte[] getDefinition() {
      return bytes;
   }

   private static char[] toChars(String s) {
      char[] ret = s.toCharArray();
      if (ret.length == 1) {
         ret[0] ^= 7;
      }
      return ret;
   }

   // Decodes an obfuscated string constant.
   private static String getDecoded(char[] data)
   {
      char[] chars = data;
      int j;
      int len;

      for(j = 0, len = chars.length; len > j; j++)
      {
         char[] buffer = chars;
         char c = chars[j];
         int keyIndex;
         switch(j % 5)
         {
            case 0:
               keyIndex = 103;
               break;
            case 1:
               keyIndex = 40;
               break;
            case 2:
               keyIndex = 100;
               break;
            case 3:
               keyIndex = 48;
               break;
            default:
               keyIndex = 7;
         }

         char charObj = (char)keyIndex;
         buffer[j] = (char)(c ^ charObj);
      }

      String newStr = (new String(chars)).intern();
      return newStr;
   }
}
