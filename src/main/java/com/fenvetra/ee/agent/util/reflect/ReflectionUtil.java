/*
 * Static reflection helpers for the agent: class and interface tests by name or StringMatch,
 * annotation lookups, field reads and writes, method lookup and invocation, and evaluation of
 * dotted member paths against live objects. Lookups are memoized in static concurrent maps,
 * several of them holding keys or values weakly so cached classes and members need not stay
 * reachable through this class. Misses are memoized too, as NO_FIELD, NO_METHOD or NULL_SENTINEL
 * entries, so a failed lookup is not repeated until clearCaches runs. Path evaluation runs
 * splitPath, then walkTokens, which hands each token to resolveMember; a token with parentheses
 * gets typed arguments from parseParams through two parallel caches. The static initializer must
 * finish first, because it creates every cache, the logger and the sentinels that all other
 * methods use.
 */
package com.fenvetra.ee.agent.util.reflect;

import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.AgentInternalErrorDefinition;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;
import com.fenvetra.ee.util.logging.AgentLoggerImpl;
import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.ee.util.reflect.MethodCacheKey;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * All behaviour is static and all state lives in static caches shared by every thread. Most loops
 * read AgentRuntimeFlags.flowFlag once on entry and run over every element only while that value
 * is zero; the comments below describe that zero-flag path unless they say otherwise.
 */
public class ReflectionUtil extends ReflectionBase {
   private static final AgentBootExtension bootContext;
   /**
    * Upper bound on how many widened parameter lists collectMethodSignatures gathers for one
    * lookup; with several parameters and deep class hierarchies the search stops once the set
    * holds ten entries.
    */
   private static final int MAX_SIGNATURES = 10;
   private static final String[] EMPTY_STRINGS;
   /**
    * Per class, compared by identity, a map from method name plus argument type names to the
    * resolved Method, or to NO_METHOD after a failed lookup; invokeCachedImpl creates the inner
    * maps with weakly held values.
    */
   private static ConcurrentMap<Class, ConcurrentReferenceMap<MethodCacheKey, Method>> methodCache;
   /**
    * Per runtime class, a map from a path token such as a field name or a method expression with
    * arguments to the Field or Method that resolveMember found, or to NULL_SENTINEL when nothing
    * matched.
    */
   private static ConcurrentReferenceMap<Class, ConcurrentReferenceMap<String, Object>> classMethodCache;
   /**
    * Keyed by the whole member expression including its parentheses; parseParams writes this map
    * and paramValuesCache together, so the types and values stored for one expression line up
    * index by index.
    */
   private static Map<String, Class[]> paramTypesCache;
   private static Map<String, Object[]> paramValuesCache;
   /**
    * Maps a complete nested path string to its split tokens; it is a plain ConcurrentHashMap with
    * no bound, so it holds one entry per distinct path string evaluated.
    */
   private static Map<String, String[]> pathTokenCache;
   /**
    * Per class, compared by identity, a map from field name to Field, with NO_FIELD recording a
    * name that failed; both getFieldValueStrict and getFieldValueOfClass read and fill it.
    */
   private static ConcurrentMap<Class, ConcurrentMap<String, Field>> fieldCache;
   /**
    * Per class, the names of every interface reachable through its superclasses and
    * super-interfaces, in discovery order, as built by getAllInterfaceNames.
    */
   private static ConcurrentReferenceMap<Class, String[]> allInterfaceNamesCache;
   /**
    * Per class, the names of only the interfaces that class lists itself, in the order
    * getInterfaces returns them.
    */
   private static ConcurrentReferenceMap<Class, String[]> directInterfaceNamesCache;
   private static ConcurrentReferenceMap<Class, String[]> stringArrayCache;
   /**
    * Volatile so that the logger swapped in by useLog4jLogger becomes visible to threads already
    * running the other methods.
    */
   private static volatile Logger2 log;
   /**
    * Identity sentinel stored in methodCache after a failed lookup; it is compared with == and
    * never invoked.
    */
   private static Method NO_METHOD;
   /**
    * Identity sentinel stored in fieldCache after a failed lookup; it is compared with == and its
    * value is never read.
    */
   private static Field NO_FIELD;
   /**
    * Shared exception thrown each time a cached field miss is hit, so no new exception is built
    * per call; every thread receives the same instance.
    */
   private static ReflectionException noSuchFieldError;
   /**
    * Shared exception thrown each time a cached method miss is hit in invokeCachedImpl or
    * invokeMethod.
    */
   private static ReflectionException noSuchMethodError;
   /**
    * Declared annotations per Method, with weak keys and weak values, filled by
    * getDeclaredAnnotationsCached.
    */
   private static ConcurrentReferenceMap<Method, Annotation[]> declaredAnnotationsCache;
   /**
    * The declared member methods of each annotation type, with weak keys and weak values, used to
    * find an annotation attribute by name.
    */
   private static ConcurrentReferenceMap<Class<? extends Annotation>, Method[]> annotationMethodsCache;
   /**
    * Declared fields per class with weak keys and values; getFieldsOf shares these arrays, and the
    * Field objects inside them are made accessible in place.
    */
   private static Map<Class, Field[]> declaredFieldsCache;
   /**
    * Simple names per class; getSimpleClassName empties the whole map once it reaches
    * MAX_CACHE_SIZE entries instead of evicting single entries.
    */
   private static final ConcurrentReferenceMap<Class<?>, String> classSimpleNameCache;
   private static final int MAX_CACHE_SIZE = 1000;
   /**
    * Annotations per class from getAnnotations, including inherited ones; the list is held
    * strongly but each annotation only through a WeakReference.
    */
   private static final ConcurrentReferenceMap<Class<?>, List<WeakReference<Annotation>>> allAnnotationsCache;
   /**
    * Same layout as allAnnotationsCache but filled from getDeclaredAnnotations, so only
    * annotations written on the class itself appear.
    */
   private static final ConcurrentReferenceMap<Class<?>, List<WeakReference<Annotation>>> declaredAnnotationsCache2;
   private int unusedCounter = 0;
   // Cached in place of a member that could not be resolved
   private static final Object NULL_SENTINEL;
   /**
    * Token separator used by splitPath outside parentheses.
    */
   private static final char PATH_SEPARATOR = '.';
   private static String spareText;
   /**
    * Message and name strings built once during class initialization by running decodeString over
    * decodeChars; the code reads entries only by index, and several methods share an entry when
    * they need the same text.
    */
   private static final String[] STRING_TABLE = {
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
      decodeString(decodeChars("")), decodeString(decodeChars("")),
      "", "", "", "", ""}; // indexes 122-126 are read below but had no entries

   static {
      // Fetched first because reportInternalError goes through this boot context every time a
      // cached miss is hit.
      bootContext = JavaAgentBootExtension.getInstance();
      EMPTY_STRINGS = new String[0];
      // Identity comparison means two distinct Class objects with the same name, for example from
      // different class loaders, get separate method caches.
      methodCache = new ConcurrentReferenceMap<Class, ConcurrentReferenceMap<MethodCacheKey, Method>>(ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
      classMethodCache = new ConcurrentReferenceMap<Class, ConcurrentReferenceMap<String, Object>>();
      paramTypesCache = new ConcurrentHashMap<String, Class[]>();
      paramValuesCache = new ConcurrentHashMap<String, Object[]>();
      pathTokenCache = new ConcurrentHashMap<String, String[]>();
      fieldCache = new ConcurrentReferenceMap<Class, ConcurrentMap<String, Field>>(ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
      allInterfaceNamesCache = new ConcurrentReferenceMap<Class, String[]>();
      directInterfaceNamesCache = new ConcurrentReferenceMap<Class, String[]>();
      stringArrayCache = new ConcurrentReferenceMap<Class, String[]>();
      // The logger must exist before the try block below, because its catch branch logs the
      // failure.
      log = new AgentLoggerImpl(STRING_TABLE[74]);
      NO_METHOD = null;
      NO_FIELD = null;
      noSuchFieldError = new ReflectionException(STRING_TABLE[125], true);
      noSuchMethodError = new ReflectionException(STRING_TABLE[126], true);
      declaredAnnotationsCache = new ConcurrentReferenceMap<Method, Annotation[]>(
         ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK);
      annotationMethodsCache = new ConcurrentReferenceMap<Class<? extends Annotation>, Method[]>(
         ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK);
      declaredFieldsCache = new ConcurrentReferenceMap<Class, Field[]>(
         32, ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK);
      classSimpleNameCache = new ConcurrentReferenceMap<Class<?>, String>();
      allAnnotationsCache = new ConcurrentReferenceMap<Class<?>, List<WeakReference<Annotation>>>(
         ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.STRONG);
      declaredAnnotationsCache2 = new ConcurrentReferenceMap<Class<?>, List<WeakReference<Annotation>>>(
         ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.STRONG);

      // Resolving the sentinels by reflection on this class guarantees they are real Method and
      // Field objects, which is all the identity checks elsewhere need.
      try {
         NO_METHOD = ReflectionUtil.class.getDeclaredMethod("");
         NO_FIELD = ReflectionUtil.class.getDeclaredField("");
         if (NO_FIELD == null || NO_METHOD == null) {
            throw new IllegalStateException(STRING_TABLE[124]);
         }
      }
      catch (Exception e) {
         log.debug(decodeString(decodeChars("")), e);
         // the sentinel names are empty: a copy of any declared member is a sentinel no lookup returns
         NO_METHOD = ReflectionUtil.class.getDeclaredMethods()[0];
         NO_FIELD = ReflectionUtil.class.getDeclaredFields()[0];
      }

      NULL_SENTINEL = new Object();
      spareText = decodeString(decodeChars(""));
   }

   /**
    * Private no-argument method with an empty body; being declared here, it is among the methods
    * getDeclaredMethods reports for this class.
    */
   private static void sentinelMethod() {
   }

   /**
    * Replaces the default agent logger with an adapter over a log4j Logger of the same name;
    * messages logged after this call go through log4j, earlier ones are unaffected.
    */
   public static void useLog4jLogger() {
      log = new LoggerAdapter(Logger.getLogger(STRING_TABLE[74]));
   }

   /**
    * Empties the method, field, member-resolution, parameter and class annotation caches; the
    * interface-name, path-token, simple-name, declared-field, method-annotation and
    * annotation-method caches keep their entries.
    */
   public static void clearCaches() {
      methodCache.clear();
      fieldCache.clear();
      classMethodCache.clear();
      paramTypesCache.clear();
      paramValuesCache.clear();
      allAnnotationsCache.clear();
      declaredAnnotationsCache2.clear();
   }

   /** The class name and identity hash of an object, as Object.toString would give them. */
   public static String toIdentityString(Object object) {
      // Returns null for a null object; the identity hash is used even when the class overrides
      // hashCode or toString, so the text identifies this exact instance.
      return object == null ? null : object.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(object));
   }

   /**
    * The object must be non-null, since its runtime class is read directly.
    */
   public static String getClassNameOf(Object object) {
      return getClassName(object.getClass());
   }

   /**
    * Looks in the cache first; array types are not cached but recurse on the component type and
    * append the array suffix at entry 97 once per dimension, so a two-dimensional array gets the
    * suffix twice.
    */
   public static String getSimpleClassName(Class<?> clazz) {
      String simpleClassName = classSimpleNameCache.get(clazz);
      if (simpleClassName != null) {
         return simpleClassName;
      }
      else if (clazz.isArray()) {
         return getSimpleClassName(clazz.getComponentType()) + STRING_TABLE[97];
      }
      else {
         try {
            simpleClassName = clazz.getSimpleName();
            // Once the map holds 1000 names it is cleared completely, and later calls repopulate
            // it one class at a time.
            if (classSimpleNameCache.size() >= MAX_CACHE_SIZE) {
               classSimpleNameCache.clear();
            }
            classSimpleNameCache.putIfAbsent(clazz, simpleClassName);
            return simpleClassName;
         }
         catch (InternalError e) {
            if (log.isDebugEnabled()) {
               StringBuilder msg = new StringBuilder();
               msg.append(STRING_TABLE[95] + clazz.getName() + "");
               msg.append(STRING_TABLE[96]);
               log.debug(msg.toString(), e);
            }

            // A top-level class yields its full binary name; a nested one keeps only the text
            // after its enclosing class, for example "a.Outer$1Inner" minus "a.Outer" leaves
            // "$1Inner", which simpleNameOf turns into "Inner".
            Class enclosingClass = clazz.getEnclosingClass();
            if (enclosingClass == null) {
               return clazz.getName();
            }

            String name = clazz.getName();
            String enclosingName = enclosingClass.getName();
            String simpleName = name.substring(enclosingName.length());
            return simpleNameOf(simpleName);
         }
      }
   }

   /**
    * Character 36 is '$'. A leading '$' is dropped together with the digits after it, so
    * "$12Local" gives "Local" and "$" alone gives an empty string; otherwise the text after the
    * last '$' is kept, so "Outer$Inner" gives "Inner", and a name with no '$' is returned as is.
    */
   protected static String simpleNameOf(String name) {
      int len = name.length();
      if (len >= 1 && name.charAt(0) == 36) {
         int idx = 1;
         while (idx < len && Character.isDigit(name.charAt(idx))) {
            ++idx;
         }

         return name.substring(idx);
      }
      else {
         int idx = name.lastIndexOf(36);
         return idx == -1 ? name : name.substring(idx + 1);
      }
   }

   public static String getClassName(Class<?> clazz) {
      return clazz.getName();
   }

   /**
    * Throws NullPointerException when the protection domain has no code source; dumpClassInfo and
    * appendClassInfo check for that case before reading the location.
    */
   public static String getCodeSourceLocation(Class clazz) {
      return clazz.getProtectionDomain().getCodeSource().getLocation().toString();
   }

   /**
    * Tries the cheapest test first: the exact class name, then every transitively implemented
    * interface name from the cache, and finally each superclass name up the chain.
    */
   public static boolean isSubtypeNamed(Class clazz, String typeName) {
      if (clazz.getName().equals(typeName)) {
         return true;
      }
      else if (hasInterfaceName(clazz, typeName)) {
         return true;
      }
      else {
         return hasAncestorNamed(clazz, typeName);
      }
   }

   /**
    * Only interfaces named directly on clazz count; interfaces inherited from superclasses or from
    * other interfaces are not checked here.
    */
   public static boolean hasDirectInterface(Class clazz, String interfaceName) {
      int flag = AgentRuntimeFlags.flowFlag;
      String[] implemented = getDirectInterfaceNames(clazz);
      int i = 0;
      while (i < implemented.length) {
         if (interfaceName.equals(implemented[i])) {
            return true;
         }
         ++i;
         if (flag != 0) {
            break;
         }
      }

      return false;
   }

   /**
    * Checks the directly listed interfaces of clazz and of each superclass up to Object, but not
    * the super-interfaces of those interfaces; use hasInterfaceName for the full transitive set.
    */
   public static boolean hasInterfaceInHierarchy(Class clazz, String interfaceName) {
      int flag = AgentRuntimeFlags.flowFlag;
      Class current = clazz;
      while (current != null) {
         String[] implemented = getDirectInterfaceNames(current);
         int i = 0;
         while (i < implemented.length) {
            if (interfaceName.equals(implemented[i])) {
               return true;
            }
            ++i;
            if (flag != 0) {
               break;
            }
         }

         current = current.getSuperclass();
         if (flag != 0) {
            return false;
         }
      }

      return false;
   }

   /**
    * Same walk as hasInterfaceInHierarchy, testing each directly listed interface name of each
    * class in the superclass chain against the pattern.
    */
   public static boolean hasSupertypeMatching(Class clazz, StringMatch pattern) {
      int flag = AgentRuntimeFlags.flowFlag;
      Class current = clazz;
      while (current != null) {
         String[] implemented = getDirectInterfaceNames(current);
         int i = 0;
         while (i < implemented.length) {
            if (pattern.matchString(implemented[i])) {
               return true;
            }
            ++i;
            if (flag != 0) {
               break;
            }
         }

         current = current.getSuperclass();
         if (flag != 0) {
            return false;
         }
      }

      return false;
   }

   /**
    * The returned array is the cached instance shared by all callers, so it must not be modified;
    * two threads racing on the first lookup each build an array with the same contents and the
    * last put wins.
    */
   private static String[] getDirectInterfaceNames(Class clazz) {
      int flag = AgentRuntimeFlags.flowFlag;
      String[] interfaceNames = directInterfaceNamesCache.get(clazz);
      if (interfaceNames == null) {
         Class[] interfaces = clazz.getInterfaces();
         interfaceNames = new String[interfaces.length];
         int i = 0;
         int len = interfaces.length;
         while (i < len) {
            interfaceNames[i] = interfaces[i].getName();
            ++i;
            if (flag != 0) {
               break;
            }
         }
         directInterfaceNamesCache.put(clazz, interfaceNames);
         return interfaceNames;
      }

      return interfaceNames;
   }

   /**
    * Pattern test over only the interfaces clazz lists itself.
    */
   public static boolean hasDirectInterfaceMatching(Class clazz, StringMatch pattern) {
      int flag = AgentRuntimeFlags.flowFlag;
      String[] implemented = getDirectInterfaceNames(clazz);
      int i = 0;
      while (i < implemented.length) {
         if (pattern.matchString(implemented[i])) {
            return true;
         }
         ++i;
         if (flag != 0) {
            break;
         }
      }

      return false;
   }

   /**
    * Uses the transitive name set from getAllInterfaceNames, so an interface inherited through a
    * superclass or a super-interface also matches.
    */
   public static boolean hasInterfaceName(Class clazz, String interfaceName) {
      int flag = AgentRuntimeFlags.flowFlag;
      String[] implemented = getAllInterfaceNames(clazz);
      int i = 0;
      while (i < implemented.length) {
         if (implemented[i].equals(interfaceName)) {
            return true;
         }
         ++i;
         if (flag != 0) {
            break;
         }
      }

      return false;
   }

   public static String[] getAllInterfaceNames(Class clazz) {
      String[] ifaceNames = allInterfaceNamesCache.get(clazz);
      if (ifaceNames == null) {
         LinkedHashSet<String> names = new LinkedHashSet<String>();
         if (clazz.isInterface()) {
            collectInterfaces(clazz, names);
            if (AgentRuntimeFlags.flowFlag != 0) {
               collectSuperInterfaces(clazz, names);
            }
         }
         else {
            collectSuperInterfaces(clazz, names);
         }

         ifaceNames = names.toArray(new String[names.size()]);
         allInterfaceNamesCache.put(clazz, ifaceNames);
      }

      return ifaceNames;
   }

   /**
    * Visits clazz and each superclass while it still has a superclass, so the walk ends before
    * Object; each listed interface is added and then expanded through collectInterfaces.
    */
   private static void collectSuperInterfaces(Class clazz, LinkedHashSet<String> names) {
      int flag = AgentRuntimeFlags.flowFlag;
      Class cls = clazz;
      while (cls.getSuperclass() != null) {
         Class[] arr = cls.getInterfaces();
         int i = 0;
         while (i < arr.length) {
            names.add(arr[i].getName());
            collectInterfaces(arr[i], names);
            ++i;
            if (flag != 0) {
               break;
            }
         }

         cls = cls.getSuperclass();
         if (flag != 0) {
            return;
         }
      }
   }

   /**
    * Depth-first over super-interfaces; an interface reached along two paths is added once because
    * the set ignores repeats, although its parents are visited again.
    */
   private static void collectInterfaces(Class clazz, LinkedHashSet<String> names) {
      int flag = AgentRuntimeFlags.flowFlag;
      Class[] ifaces = clazz.getInterfaces();
      int i = 0;
      while (i < ifaces.length) {
         Class iface = ifaces[i];
         names.add(iface.getName());
         collectInterfaces(iface, names);
         ++i;
         if (flag != 0) {
            break;
         }
      }
   }

   /**
    * Pattern test over the full transitive set of interface names.
    */
   public static boolean hasInterfaceMatching(Class clazz, StringMatch pattern) {
      int flag = AgentRuntimeFlags.flowFlag;
      String[] implemented = getAllInterfaceNames(clazz);
      int i = 0;
      while (i < implemented.length) {
         if (pattern.matchString(implemented[i])) {
            return true;
         }
         ++i;
         if (flag != 0) {
            break;
         }
      }

      return false;
   }

   /**
    * True when clazz is targetClass or any subclass or implementation of it.
    */
   public static boolean isAssignableTo(Class clazz, Class targetClass) {
      return targetClass.isAssignableFrom(clazz);
   }

   /**
    * Precondition: clazz must have a superclass, since getSuperclass returns null for Object,
    * interfaces and primitive types and the name is read without a check.
    */
   public static boolean hasSuperclassNamed(Class clazz, String superclassName) {
      return clazz.getSuperclass().getName().equals(superclassName);
   }

   /**
    * Same precondition as hasSuperclassNamed: a class without a superclass cannot be tested here.
    */
   public static boolean superclassMatches(Class clazz, StringMatch pattern) {
      return pattern.matchString(clazz.getSuperclass().getName());
   }

   /**
    * Tests every superclass name up the chain, Object included once it is reached, but never the
    * name of clazz itself; returns false for a class with no superclass.
    */
   public static boolean ancestorMatches(Class clazz, StringMatch pattern) {
      int flag = AgentRuntimeFlags.flowFlag;
      Class current = clazz;
      while (current != null) {
         Class superClass = current.getSuperclass();
         if (superClass == null) {
            break;
         }

         if (pattern.matchString(superClass.getName())) {
            return true;
         }

         current = superClass;
         if (flag != 0) {
            break;
         }
      }

      return false;
   }

   /**
    * Recursive: stops with false at a class with no superclass or at the class named by entry 76,
    * otherwise compares the direct superclass name and moves up one level.
    */
   public static boolean hasAncestorNamed(Class clazz, String ancestorName) {
      if (clazz.getSuperclass() == null || clazz.getName().equals(STRING_TABLE[76])) {
         return false;
      }
      else if (clazz.getSuperclass().getName().equals(ancestorName)) {
         return true;
      }
      else {
         return hasAncestorNamed(clazz.getSuperclass(), ancestorName);
      }
   }

   /**
    * Recursive pattern version of hasAncestorNamed, with the same two stopping conditions.
    */
   public static boolean hasAncestorMatching(Class clazz, StringMatch pattern) {
      if (clazz.getName().equals(STRING_TABLE[76])) {
         return false;
      }
      else {
         Class superClass = clazz.getSuperclass();
         if (superClass == null) {
            return false;
         }
         else if (pattern.matchString(superClass.getName())) {
            return true;
         }
         else {
            return hasAncestorMatching(clazz.getSuperclass(), pattern);
         }
      }
   }

   /**
    * Same test as isAssignableTo, with the same argument order.
    */
   public static boolean isAssignableFromClass(Class clazz, Class targetClass) {
      return targetClass.isAssignableFrom(clazz);
   }

   /**
    * Compares annotation type names rather than Class objects, so an annotation type loaded by
    * another class loader still matches; only annotations declared on clazz itself are seen.
    */
   public static boolean hasAnnotationNamed(Class clazz, String annotationName) {
      int flag = AgentRuntimeFlags.flowFlag;
      for (Annotation annotation : getAnnotationList(clazz)) {
         if (annotation.annotationType().getName().equals(annotationName)) {
            return true;
         }
         if (flag != 0) {
            break;
         }
      }

      return false;
   }

   /**
    * Checks the declared annotations of clazz and each superclass in turn, stopping at the first
    * match.
    */
   public static boolean hasInheritedAnnotationNamed(Class clazz, String annotationName) {
      int flag = AgentRuntimeFlags.flowFlag;
      Class current = clazz;
      while (current != null) {
         for (Annotation annotation : getAnnotationList(current)) {
            if (annotation.annotationType().getName().equals(annotationName)) {
               return true;
            }
            if (flag != 0) {
               break;
            }
         }

         current = current.getSuperclass();
         if (flag != 0) {
            return false;
         }
      }

      return false;
   }

   /**
    * For annotations whose type name equals entry 101 or 98, calls the no-argument member named by
    * entry 100, treats its result as a Class array and matches each class name; this is repeated
    * for each class up the superclass chain.
    */
   public static boolean hasAnnotationInherited(Class clazz, StringMatch pattern) {
      int flag = AgentRuntimeFlags.flowFlag;

      try {
         Class currentClazz = clazz;
         while (currentClazz != null) {
            Annotation[] annotations = getAnnotationsArray(currentClazz);
            int i = 0;
            while (i < annotations.length) {
               String annotationName = annotations[i].annotationType().getName();
               if (annotationName.equals(STRING_TABLE[101]) || annotationName.equals(STRING_TABLE[98])) {
                  // If the member returns something that is not a Class array, the cast fails and
                  // the catch below logs the error and returns false for the whole check.
                  Class[] commonSupers = (Class[]) invokeNoArgs(annotations[i], STRING_TABLE[100]);
                  if (commonSupers != null) {
                     int len = commonSupers.length;
                     int j = 0;
                     do {
                        if (j >= len) {
                           break;
                        }

                        if (pattern.matchString(commonSupers[j].getName())) {
                           return true;
                        }

                        ++j;
                     }
                     while (flag == 0);
                  }
               }

               ++i;
               if (flag != 0) {
                  break;
               }
            }

            currentClazz = currentClazz.getSuperclass();
            if (flag != 0) {
               return false;
            }
         }

         return false;
      }
      catch (Exception e) {
         log.error(STRING_TABLE[99], e);
         return false;
      }
   }

   /**
    * Resolves to the declared annotations only, so annotations inherited from superclasses are not
    * included.
    */
   private static List<Annotation> getAnnotationList(Class klass) {
      return getDeclaredAnnotationList(klass);
   }

   /**
    * Pattern test over the annotations declared directly on clazz.
    */
   public static boolean hasAnnotationMatching(Class clazz, StringMatch pattern) {
      int flag = AgentRuntimeFlags.flowFlag;
      for (Annotation annotation : getAnnotationList(clazz)) {
         if (pattern.matchString(annotation.annotationType().getName())) {
            return true;
         }
         if (flag != 0) {
            break;
         }
      }

      return false;
   }

   /**
    * Uses getAllAnnotations, which includes annotations inherited through the JDK's inheritance
    * rules, then recurses up the superclass chain; recursion ends at Object or at null, which an
    * interface reaches right away.
    */
   public static boolean hasAnnotationOfType(Class klass, Class annotationType) {
      int flag = AgentRuntimeFlags.flowFlag;
      if (null == klass) {
         return false;
      }
      else if (isObjectClass(klass)) {
         return false;
      }
      else {
         for (Annotation a : getAllAnnotations(klass)) {
            if (a.annotationType().getName().equals(annotationType.getName())) {
               return true;
            }
            if (flag != 0) {
               break;
            }
         }

         return hasAnnotationOfType(klass.getSuperclass(), annotationType);
      }
   }

   private static boolean isObjectClass(Class klass) {
      return klass == Object.class;
   }

   /**
    * Wraps the name in an EQUALS StringMatch so both overloads share one walk.
    */
   public static boolean isAnnotatedWith(Class klass, String annotationName) {
      return isAnnotatedWith(klass, new StringMatch(StringMatchType.EQUALS, annotationName));
   }

   /**
    * Walks clazz and its superclasses, stopping at Object, testing every annotation type name
    * against the pattern and returning on the first match.
    */
   public static boolean isAnnotatedWith(Class klass, StringMatch pattern) {
      int flag = AgentRuntimeFlags.flowFlag;
      if (klass == null || isObjectClass(klass)) { // an interface's superclass is null
         return false;
      }
      else {
         for (Annotation annotation : getAllAnnotations(klass)) {
            if (pattern.matchString(annotation.annotationType().getName())) {
               return true;
            }
            if (flag != 0) {
               break;
            }
         }

         return isAnnotatedWith(klass.getSuperclass(), pattern);
      }
   }

   /**
    * All annotations, inherited ones included, cached in allAnnotationsCache.
    */
   private static List<Annotation> getAllAnnotations(Class klass) {
      return loadAnnotations(klass, ReflectionUtility.AnnotationType.ALL_ANNOTATIONS, allAnnotationsCache);
   }

   /**
    * Annotations written directly on the class, cached in declaredAnnotationsCache2.
    */
   private static List<Annotation> getDeclaredAnnotationList(Class klass) {
      return loadAnnotations(klass, ReflectionUtility.AnnotationType.DECLARED_ANNOTATIONS, declaredAnnotationsCache2);
   }

   // Annotations are cached through weak references so the classes can still be unloaded
   private static List<Annotation> loadAnnotations(
      Class klass, ReflectionUtility.AnnotationType type, Map<Class<?>, List<WeakReference<Annotation>>> cache) {
      int flag = AgentRuntimeFlags.flowFlag;
      // On the first call for a class the result is a view of the freshly fetched array; later
      // calls build a new list from the weak references, leaving out any annotation already
      // collected. A class without annotations is cached with an empty list, and later calls
      // return an empty list without fetching again.
      List refs = cache.get(klass);
      List result;
      if (refs == null) {
         Annotation[] annotations;
         if (type == ReflectionUtility.AnnotationType.ALL_ANNOTATIONS) {
            annotations = klass.getAnnotations();
         }
         else {
            annotations = klass.getDeclaredAnnotations();
         }

         if (annotations.length > 0) {
            result = Arrays.asList(annotations);
            refs = new LinkedList();
            int len = annotations.length;
            int i = 0;
            while (i < len) {
               refs.add(new WeakReference<Annotation>(annotations[i]));
               ++i;
               if (flag != 0) {
                  break;
               }
            }

            // The cached list keeps only weak references, so the annotation objects stay reachable
            // just as long as something else holds them.
            cache.put(klass, refs);
            if (flag != 0) {
               result = Collections.emptyList();
               cache.put(klass, Collections.<WeakReference<Annotation>>emptyList());
            }
         }
         else {
            result = Collections.emptyList();
            cache.put(klass, Collections.<WeakReference<Annotation>>emptyList());
         }

         if (flag == 0) {
            return result;
         }
      }

      // A cached empty list skips the unwrap step and falls through to the empty result below.
      if (refs.size() > 0) {
         result = unwrapReferences(refs);
         if (flag == 0) {
            return result;
         }
      }

      result = Collections.emptyList();
      return result;
   }

   /**
    * Builds a new list on each call, so callers can change it without affecting the cache;
    * references that already cleared are skipped.
    */
   private static <E> List<E> unwrapReferences(List<WeakReference<E>> refs) {
      int flag = AgentRuntimeFlags.flowFlag;
      List<E> result = new LinkedList<E>();
      for (WeakReference<E> e : refs) {
         E o = e.get();
         if (o != null) {
            result.add(o);
         }
         if (flag != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Searches the annotations declared on the object's runtime class for one whose type name
    * matches, then that annotation's member method by name, and invokes it. Returns null when no
    * annotation or member matches; the first matching annotation in declaration order wins.
    */
   public static Object getAnnotationValue(Object object, String annotationName, String methodName) throws ReflectionException {
      int flag = AgentRuntimeFlags.flowFlag;
      Annotation[] annotations = getAnnotationsArray(object.getClass());
      int len = annotations.length;
      int i = 0;
      while (i < len) {
         Annotation annotation = annotations[i];
         // The member list is fetched for every annotation, matching or not, which also warms
         // annotationMethodsCache for later lookups.
         Method[] methods = getAnnotationMethods(annotation.annotationType());
         if (annotation.annotationType().getName().equals(annotationName)) {
            int len2 = methods.length;
            int j = 0;
            do {
               if (j >= len2) {
                  break;
               }

               Method method = methods[j];
               if (method.getName().equals(methodName)) {
                  try {
                     method.setAccessible(true);
                     return method.invoke(annotation);
                  }
                  catch (IllegalAccessException e) {
                     throw new ReflectionException(STRING_TABLE[43] + annotationName + STRING_TABLE[20] + object.getClass().getName() + "", e);
                  }
                  catch (InvocationTargetException e) {
                     throw new ReflectionException(
                        STRING_TABLE[43] + annotationName + STRING_TABLE[42]
                           + "" + object.getClass().getName() + STRING_TABLE[15], e.getTargetException());
                  }
               }

               ++j;
            }
            while (flag == 0);
         }

         ++i;
         if (flag != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * Same lookup as getAnnotationValue, but over the annotations declared on a method, read
    * through the weakly held method annotation cache.
    */
   public static Object getMethodAnnotationValue(Method object, String annotationName, String methodName) throws ReflectionException {
      int flag = AgentRuntimeFlags.flowFlag;
      Annotation[] annotations = getDeclaredAnnotationsCached(object);
      int len = annotations.length;
      int i = 0;
      while (i < len) {
         Annotation annotation = annotations[i];
         Method[] methods = getAnnotationMethods(annotation.annotationType());
         if (annotation.annotationType().getName().equals(annotationName)) {
            int len2 = methods.length;
            int j = 0;
            do {
               if (j >= len2) {
                  break;
               }

               Method method = methods[j];
               if (method.getName().equals(methodName)) {
                  try {
                     method.setAccessible(true);
                     return method.invoke(annotation);
                  }
                  catch (IllegalAccessException e) {
                     throw new ReflectionException(STRING_TABLE[43] + annotationName + STRING_TABLE[20] + object.getName() + "", e);
                  }
                  catch (InvocationTargetException e) {
                     throw new ReflectionException(
                        STRING_TABLE[43] + annotationName + STRING_TABLE[42]
                           + "" + object.getClass().getName() + STRING_TABLE[15], e.getTargetException());
                  }
               }

               ++j;
            }
            while (flag == 0);
         }

         ++i;
         if (flag != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * Like getAnnotationValue, except that any annotation whose type name is in the set qualifies;
    * the first one found in declaration order supplies the value.
    */
   public static Object getAnnotationValueFromSet(Object object, Set<String> annotationNames, String methodName) throws ReflectionException {
      int flag = AgentRuntimeFlags.flowFlag;
      Annotation[] annotations = getAnnotationsArray(object.getClass());
      int len = annotations.length;
      int i = 0;
      while (i < len) {
         Annotation annotation = annotations[i];
         Method[] methods = getAnnotationMethods(annotation.annotationType());
         if (annotationNames.contains(annotation.annotationType().getName())) {
            int len2 = methods.length;
            int j = 0;
            do {
               if (j >= len2) {
                  break;
               }

               Method method = methods[j];
               if (method.getName().equals(methodName)) {
                  try {
                     method.setAccessible(true);
                     return method.invoke(annotation);
                  }
                  catch (IllegalAccessException e) {
                     throw new ReflectionException(STRING_TABLE[88] + annotationNames + STRING_TABLE[42] + "" + object.getClass().getName() + "", e);
                  }
                  catch (InvocationTargetException e) {
                     throw new ReflectionException(
                        STRING_TABLE[89] + annotationNames + STRING_TABLE[42]
                           + "" + object.getClass().getName() + STRING_TABLE[15], e.getTargetException());
                  }
               }

               ++j;
            }
            while (flag == 0);
         }

         ++i;
         if (flag != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * Looks at clazz and then each superclass, stopping at the first class whose declared
    * annotations yield a value; returns null if none does.
    */
   public static Object getAnnotationValueFromClass(Class clazz, Set<String> annotationNames, String methodName) throws ReflectionException {
      int flag = AgentRuntimeFlags.flowFlag;
      Class localClazz = clazz;
      Object value = null;
      while (localClazz != null && value == null) {
         value = findAnnotationValue(localClazz, annotationNames, methodName);
         localClazz = localClazz.getSuperclass();
         if (flag != 0) {
            break;
         }
      }

      return value;
   }

   /**
    * Single-class step of getAnnotationValueFromClass, searching only the annotations declared on
    * klass.
    */
   private static Object findAnnotationValue(Class klass, Set<String> annotationNames, String methodName) throws ReflectionException {
      int flag = AgentRuntimeFlags.flowFlag;
      Annotation[] annotations = getAnnotationsArray(klass);
      int len = annotations.length;
      int i = 0;
      while (i < len) {
         Annotation annotation = annotations[i];
         Method[] methods = getAnnotationMethods(annotation.annotationType());
         if (annotationNames.contains(annotation.annotationType().getName())) {
            int len2 = methods.length;
            int j = 0;
            do {
               if (j >= len2) {
                  break;
               }

               Method method = methods[j];
               if (method.getName().equals(methodName)) {
                  try {
                     method.setAccessible(true);
                     return method.invoke(annotation);
                  }
                  catch (IllegalAccessException e) {
                     throw new ReflectionException(STRING_TABLE[88] + annotationNames + STRING_TABLE[42] + "" + klass.getName() + "", e);
                  }
                  catch (InvocationTargetException e) {
                     throw new ReflectionException(
                        STRING_TABLE[89] + annotationNames + STRING_TABLE[42]
                           + "" + klass.getName() + STRING_TABLE[15], e.getTargetException());
                  }
               }

               ++j;
            }
            while (flag == 0);
         }

         ++i;
         if (flag != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * Loading with initialize set to true runs the class's static initializers before the read; the
    * null source means the field must be static, and superclasses are searched for it.
    */
   public static Object getStaticFieldValue(String implClassName, ClassLoader classLoader, String fieldName) throws ReflectionException {
      try {
         Class cls = Class.forName(implClassName, true, classLoader);
         return getFieldValueOfClass(cls, null, fieldName, true);
      }
      catch (ClassNotFoundException e) {
         throw new ReflectionException(STRING_TABLE[93] + implClassName + STRING_TABLE[94] + fieldName + "", e);
      }
   }

   /**
    * With searchSuperclasses the nearest declaration up the hierarchy is written; the source must
    * be non-null, and a missing field or an access failure is wrapped in a ReflectionException.
    */
   public static void setFieldValue(Object source, String fieldName, Object value, boolean searchSuperclasses) throws ReflectionException {
      try {
         Field objField = findField(source.getClass(), fieldName, searchSuperclasses);
         objField.setAccessible(true);
         objField.set(source, value);
      }
      catch (NoSuchFieldException e) {
         throw new ReflectionException(STRING_TABLE[27] + fieldName + STRING_TABLE[20] + source.getClass().getName() + STRING_TABLE[24], e);
      }
      catch (IllegalAccessException e) {
         throw new ReflectionException(STRING_TABLE[26] + fieldName + STRING_TABLE[20] + source.getClass().getName() + "", e);
      }
   }

   /**
    * getField finds only public fields, including inherited ones and constants from interfaces; a
    * non-public field is reported as missing.
    */
   public static void setPublicFieldValue(Object source, String fieldName, Object value) throws ReflectionException {
      try {
         Field objField = source.getClass().getField(fieldName);
         objField.setAccessible(true);
         objField.set(source, value);
      }
      catch (NoSuchFieldException e) {
         throw new ReflectionException(STRING_TABLE[27] + fieldName + STRING_TABLE[20] + source.getClass().getName() + STRING_TABLE[24], e);
      }
      catch (IllegalAccessException e) {
         throw new ReflectionException(STRING_TABLE[26] + fieldName + STRING_TABLE[20] + source.getClass().getName() + "", e);
      }
   }

   /**
    * Searches only fields declared on the runtime class of source, not on its superclasses.
    */
   public static Object getFieldValue(Object source, String fieldName) throws ReflectionException {
      return getFieldValueOfClass(source.getClass(), source, fieldName);
   }

   /**
    * Searches superclasses too and returns null on any reflection failure, logging it unless the
    * exception reports itself as silent; the unchecked cast means a wrong result type shows up as
    * ClassCastException at the caller.
    */
   public static <T> T getFieldValueQuietly(Logger logger, Object source, String fieldName) {
      Object result = null;

      try {
         result = getFieldValueOf(source, fieldName, true);
      }
      catch (ReflectionException e) {
         if (!e.isSilent()) {
            logger.error(String.format(STRING_TABLE[75], fieldName), e);
         }
      }

      return (T) result;
   }

   public static Object getFieldValueOf(Object source, String fieldName, boolean searchSuperclasses) throws ReflectionException {
      return getFieldValueOfClass(source.getClass(), source, fieldName, searchSuperclasses);
   }

   /**
    * Shorthand for the four-argument form without superclass search.
    */
   public static Object getFieldValueOfClass(Class clazz, Object source, String fieldName) throws ReflectionException {
      return getFieldValueOfClass(clazz, source, fieldName, false);
   }

   /**
    * Reads a public field, inherited or declared, through getFieldValueStrict.
    */
   public static Object getFieldByName(Object source, String fieldName) throws ReflectionException {
      return getFieldValueStrict(source.getClass(), source, fieldName);
   }

   /**
    * Resolves with getField, so only public fields count, inherited ones included; the Field is
    * cached per class and a failure is cached as NO_FIELD, after which every call for that name
    * reports an internal error and rethrows the shared noSuchFieldError until clearCaches.
    */
   public static Object getFieldValueStrict(Class clazz, Object source, String fieldName) throws ReflectionException {
      ConcurrentMap<String, Field> clazzFieldCache = fieldCache.get(clazz);
      if (clazzFieldCache == null) {
         // Two threads may race here; putIfAbsent plus the second get makes both use whichever
         // inner map was stored first.
         fieldCache.putIfAbsent(
            clazz, new ConcurrentReferenceMap<String, Field>(16, ConcurrentReferenceHashMap.ReferenceType.STRONG, ConcurrentReferenceHashMap.ReferenceType.WEAK));
         clazzFieldCache = fieldCache.get(clazz);
      }

      Field objField = clazzFieldCache.get(fieldName);

      try {
         if (objField == NO_FIELD) {
            reportInternalError(AgentInternalErrorDefinition.INSTANCE);
            if (log.isTraceEnabled()) {
               log.trace(STRING_TABLE[23] + fieldName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[24]);
            }

            throw noSuchFieldError;
         }
         else {
            if (objField == null) {
               objField = clazz.getField(fieldName);
               // Making the field accessible before caching means later hits can read it without
               // repeating the check.
               if (!objField.isAccessible()) {
                  objField.setAccessible(true);
               }

               // If another thread cached this name first, its Field is used so all callers share
               // one object.
               Field oldField = clazzFieldCache.putIfAbsent(fieldName, objField);
               if (oldField != null) {
                  objField = oldField;
               }
            }

            return objField.get(source);
         }
      }
      catch (NoSuchFieldException e) {
         clazzFieldCache.putIfAbsent(fieldName, NO_FIELD);
         throw new ReflectionException(STRING_TABLE[23] + fieldName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[24], e);
      }
      catch (IllegalAccessException e) {
         clazzFieldCache.putIfAbsent(fieldName, NO_FIELD);
         throw new ReflectionException(STRING_TABLE[25] + fieldName + STRING_TABLE[20] + clazz.getName() + "", e);
      }
      catch (IllegalArgumentException e) {
         String diag = "";
         if (objField != null && source != null) {
            ClassLoader fieldDeclaringClazzLoader = objField.getDeclaringClass().getClassLoader();
            ClassLoader objectLoader = source.getClass().getClassLoader();
            diag = STRING_TABLE[12] + fieldDeclaringClazzLoader + STRING_TABLE[17] + objectLoader;
         }

         // After this failure the name counts as missing for this class, and later calls hit the
         // NO_FIELD branch.
         clazzFieldCache.putIfAbsent(fieldName, NO_FIELD);
         throw new ReflectionException(STRING_TABLE[13] + fieldName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[15] + diag, e);
      }
   }

   /**
    * Shares fieldCache with getFieldValueStrict but resolves through findField, so private and
    * protected fields are found and superclasses are searched when requested; misses are cached as
    * NO_FIELD in the same way.
    */
   public static Object getFieldValueOfClass(Class clazz, Object source, String fieldName, boolean searchSuperclasses) throws ReflectionException {
      ConcurrentMap<String, Field> clazzFieldCache = fieldCache.get(clazz);
      if (clazzFieldCache == null) {
         fieldCache.putIfAbsent(
            clazz, new ConcurrentReferenceMap<String, Field>(16, ConcurrentReferenceHashMap.ReferenceType.STRONG, ConcurrentReferenceHashMap.ReferenceType.WEAK));
         clazzFieldCache = fieldCache.get(clazz);
      }

      Field objField = clazzFieldCache.get(fieldName);
      if (objField == NO_FIELD) {
         reportInternalError(AgentInternalErrorDefinition.INSTANCE);
         if (log.isTraceEnabled()) {
            log.trace(STRING_TABLE[27] + fieldName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[87]);
         }

         throw noSuchFieldError;
      }
      else {
         try {
            if (objField == null) {
               objField = findField(clazz, fieldName, searchSuperclasses);
               Field oldField = clazzFieldCache.putIfAbsent(fieldName, objField);
               if (oldField != null) {
                  objField = oldField;
               }
            }

            return objField.get(source);
         }
         catch (NoSuchFieldException e) {
            // Both branches cache the miss and differ only in the message text: entry 87 for a
            // search through superclasses, entry 24 for the single-class case.
            if (searchSuperclasses) {
               clazzFieldCache.putIfAbsent(fieldName, NO_FIELD);
               throw new ReflectionException(STRING_TABLE[27] + fieldName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[87], e);
            }
            else {
               clazzFieldCache.putIfAbsent(fieldName, NO_FIELD);
               throw new ReflectionException(STRING_TABLE[27] + fieldName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[24], e);
            }
         }
         catch (IllegalAccessException e) {
            clazzFieldCache.putIfAbsent(fieldName, NO_FIELD);
            throw new ReflectionException(STRING_TABLE[26] + fieldName + STRING_TABLE[20] + clazz.getName() + "", e);
         }
         catch (IllegalArgumentException e) {
            String diag = "";
            if (objField != null && source != null) {
               ClassLoader fieldDeclaringClazzLoader = objField.getDeclaringClass().getClassLoader();
               ClassLoader objectLoader = source.getClass().getClassLoader();
               diag = STRING_TABLE[12] + fieldDeclaringClazzLoader + STRING_TABLE[17] + objectLoader;
            }

            clazzFieldCache.putIfAbsent(fieldName, NO_FIELD);
            throw new ReflectionException(STRING_TABLE[13] + fieldName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[15] + diag, e);
         }
      }
   }

   /**
    * With searching on, the walk starts at aClass and the first class declaring the name wins, so
    * a subclass field hides a same-named superclass field; the result is always made accessible,
    * and a miss throws NoSuchFieldException without a message.
    */
   public static Field findField(Class aClass, String name, boolean searchSuperClasses) throws NoSuchFieldException {
      int flag = AgentRuntimeFlags.flowFlag;
      Field result = null;
      if (searchSuperClasses) {
         Class current = aClass;
         while (current != null) {
            try {
               result = current.getDeclaredField(name);
               if (result != null && flag == 0) {
                  break;
               }
            }
            catch (NoSuchFieldException e) {
            }

            current = current.getSuperclass();
            if (flag != 0) {
               break;
            }
         }

         if (result == null) {
            throw new NoSuchFieldException();
         }

         result.setAccessible(true);
         return result;
      }
      else {
         // Without searching only aClass's own declarations count, and its NoSuchFieldException
         // propagates unchanged.
         Field f = aClass.getDeclaredField(name);
         f.setAccessible(true);
         return f;
      }
   }

   /**
    * The path is not split: the whole string is invoked as one no-argument method name on the
    * target through the method cache.
    */
   public static Object getPathValue(Object target, String nestedPath) throws ReflectionException {
      return invokeOn(target, nestedPath, NO_ARG_TYPES, NO_ARGS);
   }

   /**
    * Each list entry is a no-argument method called on the previous result, so ["getA", "getB"]
    * evaluates target.getA().getB(); an empty list returns null, and a null intermediate result
    * makes invokeOn throw.
    */
   public static Object getPathValues(Object target, List<String> paths) throws ReflectionException {
      int flag = AgentRuntimeFlags.flowFlag;
      Object result = null;

      try {
         Iterator iterator = paths.iterator();
         do {
            if (!iterator.hasNext()) {
               return result;
            }

            result = invokeOn(target, (String) iterator.next(), NO_ARG_TYPES, NO_ARGS);
            target = result;
         }
         while (flag == 0);

         return result;
      }
      catch (ReflectionException e) {
         throw e;
      }
      catch (Throwable e) {
         throw new ReflectionException(STRING_TABLE[10] + e.toString(), e);
      }
   }

   /**
    * Returns the resolved Field or Method object itself, not the value it would give, or null when
    * nothing matches; errors are not logged.
    */
   public static Object getValueOrNull(Object target, String methodName) {
      return resolveMember(target, methodName, false, null);
   }

   /**
    * Walks the full dotted path with logging off and no error handler, turning any
    * ReflectionException into a null result.
    */
   public static Object getValueQuietly(Object target, String methodName) {
      Object result = null;

      try {
         result = getPathValueChecked(target, methodName, null, false);
      }
      catch (ReflectionException e) {
         // a failed lookup yields null
      }

      return result;
   }

   /**
    * Resolves one path token against the target's runtime class and caches the outcome per class.
    * A token with '(' after at least one character, such as "get(int/3)", becomes a method lookup
    * with types parsed from the parentheses; a plain token is tried as a field anywhere in the
    * hierarchy and then as a no-argument method. The result is a Field, a Method or null, and null
    * results are cached as NULL_SENTINEL.
    */
   private static Object resolveMember(
      Object target, String memberName, boolean logErrors, ReflectionErrorHandler errorHandler) {
      if (target != null && memberName != null) {
         Object value = null;
         ConcurrentReferenceMap<String, Object> methods = classMethodCache.get(target.getClass());
         if (methods != null) {
            Object cached = methods.get(memberName);
            if (cached != null && cached != NULL_SENTINEL) {
               return cached;
            }

            // A cached miss returns null at once, without retrying or logging, after marking the
            // handler unsuccessful.
            if (cached != null && cached == NULL_SENTINEL) {
               if (errorHandler != null) {
                  errorHandler.setSuccessful(false);
                  errorHandler.setErrorMessage(STRING_TABLE[38] + memberName + "");
               }

               return null;
            }
         }

         // Character 40 is '('. A token that starts with '(' has leftBrace zero and is treated as
         // a plain name.
         int leftBrace = memberName.indexOf(40);
         if (leftBrace > 0) {
            String methodNameNoParms = memberName.substring(0, leftBrace);
            Class[] paramTypes = getParamTypes(memberName, leftBrace);
            // An expression with empty parentheses, such as "size()", yields no types and is
            // looked up as a method without parameters, since reflection treats a null parameter
            // array as empty.
            if (paramTypes.length > 0) {
               try {
                  value = findMethod(methodNameNoParms, target, paramTypes);
               }
               catch (ReflectionException e) {
                  if (errorHandler != null) {
                     errorHandler.setSuccessful(false);
                     errorHandler.setErrorMessage(STRING_TABLE[30]);
                  }

                  if (logErrors) {
                     log.error(STRING_TABLE[4] + methodNameNoParms + STRING_TABLE[36] + StringUtils.describeParameterTypes(paramTypes) + STRING_TABLE[1] + target.getClass().getName() + STRING_TABLE[33], e);
                  }
               }
            }
            else {
               try {
                  value = findMethod(methodNameNoParms, target, null);
               }
               catch (ReflectionException e) {
                  if (errorHandler != null) {
                     errorHandler.setSuccessful(false);
                     errorHandler.setErrorMessage(STRING_TABLE[30]);
                  }

                  if (logErrors) {
                     log.error(STRING_TABLE[4] + methodNameNoParms + STRING_TABLE[34] + target.getClass().getName() + STRING_TABLE[33], e);
                  }
               }
            }
         }
         else {
            try {
               // The field is tried before any method, so a field and a no-argument method with
               // the same name resolve to the field.
               value = findField(target.getClass(), memberName, true);
            }
            catch (NoSuchFieldException e) {
               if (log.isDebugEnabled()) {
                  log.debug(STRING_TABLE[31] + memberName + STRING_TABLE[39] + target.getClass().getName() + STRING_TABLE[32], e);
               }

               try {
                  value = findMethod(memberName, target, null);
               }
               catch (ReflectionException e2) {
                  if (errorHandler != null) {
                     errorHandler.setSuccessful(false);
                     errorHandler.setErrorMessage(STRING_TABLE[35] + memberName + STRING_TABLE[41] + target.getClass().getName() + STRING_TABLE[33]);
                  }

                  if (logErrors) {
                     log.error(STRING_TABLE[35] + memberName + STRING_TABLE[41] + target.getClass().getName() + STRING_TABLE[33], e);
                  }
               }
            }
            catch (Throwable e) {
               if (errorHandler != null) {
                  errorHandler.setSuccessful(false);
                  errorHandler.setErrorMessage(STRING_TABLE[35] + memberName + STRING_TABLE[39] + target.getClass().getName() + STRING_TABLE[32]);
               }

               if (logErrors) {
                  log.error(STRING_TABLE[35] + memberName + STRING_TABLE[39] + target.getClass().getName() + STRING_TABLE[32], e);
               }
            }
         }

         // Storing the sentinel keeps a failed token from being resolved again for this class
         // until clearCaches runs.
         if (value == null) {
            value = NULL_SENTINEL;
         }

         // Created lazily with weak values; putIfAbsent makes racing threads converge on one map.
         if (methods == null) {
            methods = new ConcurrentReferenceMap<String, Object>(ConcurrentReferenceHashMap.ReferenceType.STRONG, ConcurrentReferenceHashMap.ReferenceType.WEAK);
            ConcurrentReferenceMap<String, Object> oldMethods = classMethodCache.putIfAbsent(target.getClass(), methods);
            if (oldMethods != null) {
               methods = oldMethods;
            }
         }

         // Because values are weak, a cached Field or Method can be collected and is then resolved
         // again on a later call; the sentinel stays because the static field keeps it reachable.
         methods.put(memberName, value);
         return value != NULL_SENTINEL ? value : null;
      }
      else {
         // A null target or a null member name gives null and, when a handler is given, an error
         // message naming both.
         if (errorHandler != null) {
            errorHandler.setSuccessful(false);
            errorHandler.setErrorMessage(STRING_TABLE[40] + target + STRING_TABLE[29] + STRING_TABLE[37] + memberName + "");
         }

         return null;
      }
   }

   /**
    * Public methods, inherited ones included, are tried first; on failure only methods declared on
    * the runtime class itself are tried, so a non-public method declared in a superclass is not
    * found here.
    */
   public static Method findMethod(String methodName, Object target, Class[] paramTypes) throws ReflectionException {
      try {
         return findPublicMethod(methodName, target, paramTypes);
      }
      catch (ReflectionException e) {
         return findMethodOnObject(methodName, target, paramTypes);
      }
   }

   /**
    * position is the index of the opening parenthesis; a cache miss parses the expression once and
    * fills both parameter caches.
    */
   public static Class[] getParamTypes(String methodName, int position) {
      Class[] paramTypes = paramTypesCache.get(methodName);
      if (paramTypes == null) {
         parseParams(methodName, position);
         paramTypes = paramTypesCache.get(methodName);
      }

      return paramTypes;
   }

   /**
    * Reads the value array that parseParams built together with the types, so index i here matches
    * index i from getParamTypes.
    */
   public static Object[] getParamValues(String methodName, int position) {
      Object[] params = paramValuesCache.get(methodName);
      if (params == null) {
         parseParams(methodName, position);
         params = paramValuesCache.get(methodName);
      }

      return params;
   }

   // Parses "type/value" arguments between the parenthesis at position and the closing one
   private static void parseParams(String methodName, int position) {
      int flag = AgentRuntimeFlags.flowFlag;
      List<Class> paramTypes = new ArrayList<Class>();
      List<Object> params = new ArrayList<Object>();
      char[] nameChars = methodName.toCharArray();
      int len = nameChars.length;
      int idx = position + 1;

      // Each outer pass reads one argument. Trace for "m( x / 5 , y)": the leading space is
      // skipped, "x " is collected, '/' sets prefixClose to 2, the space after it is kept and
      // valStart becomes 4, '5' gives valEnd 5, the trailing space is collected but not counted,
      // and ',' ends it, giving type "x" and value "5". The second pass reads "y" with no '/', so
      // its type text is empty and the value is "y".
      while (idx < len) {
         StringBuilder param = new StringBuilder();
         int prefixClose = 0;
         int valStart = 0;
         int valEnd = 0;
         char parmValue = '\0';

         while (idx < len) {
            parmValue = nameChars[idx];
            idx++;
            // A comma or a closing parenthesis ends the current argument; neither character is
            // kept in it.
            if (parmValue == ',' || parmValue == ')' && flag == 0) {
               break;
            }

            // Whitespace before any text is dropped; later whitespace is kept but does not move
            // valEnd, so trailing blanks fall outside the value.
            if (Character.isWhitespace(parmValue)) {
               if (param.length() <= 0) {
                  continue;
               }

               param.append(parmValue);
               if (flag == 0) {
                  continue;
               }
            }

            // Only the first '/' separates type from value, since valStart is positive afterwards;
            // later slashes are ordinary characters.
            if (parmValue == '/' && valStart == 0) {
               prefixClose = param.length();
               param.append(parmValue);

               while (idx < len && Character.isWhitespace(nameChars[idx])) {
                  param.append(nameChars[idx]);
                  idx++;
                  if (flag != 0) {
                     break;
                  }
               }

               valStart = param.length();
               valEnd = valStart;
               if (flag == 0) {
                  continue;
               }
            }

            // A backslash takes the next character literally, which lets a comma, slash or
            // parenthesis into a value; b, f, n, r and t become the matching control characters.
            if (parmValue == '\\' && idx < len) {
               parmValue = nameChars[idx];
               idx++;
               switch (parmValue) {
                  case 'b':
                     parmValue = '\b';
                     if (flag == 0) {
                        break;
                     }
                  case 'f':
                     parmValue = '\f';
                     if (flag == 0) {
                        break;
                     }
                  case 'n':
                     parmValue = '\n';
                     if (flag == 0) {
                        break;
                     }
                  case 'r':
                     parmValue = '\r';
                     if (flag == 0) {
                        break;
                     }
                  case 't':
                     parmValue = '\t';
                     break;
                  default:
                     break;
               }
            }

            param.append(parmValue);
            valEnd = param.length();
            if (flag != 0) {
               break;
            }
         }

         // Stops at once for empty parentheses, so "m()" gives zero types and zero values rather
         // than one empty argument.
         if (valEnd == 0 && parmValue != ',' && paramTypes.isEmpty() && flag == 0) {
            break;
         }

         String fullParam = param.toString();
         // The type text before the slash is lower-cased and trimmed, then compared with the type
         // names at entries 80 to 86; text matching none of them yields a String holding the whole
         // argument, type prefix included.
         String paramType = fullParam.substring(0, prefixClose).toLowerCase().trim();
         String paramVal = fullParam.substring(valStart, valEnd);
         Class paramClass;
         Object paramValue;
         parsed: {
            if (paramType.equals(STRING_TABLE[82])) {
               paramClass = Float.TYPE;
               // Number parsing is not guarded: malformed text throws NumberFormatException out to
               // the caller, and nothing is cached for this expression because the puts come last.
               paramValue = Float.parseFloat(paramVal);
               if (flag == 0) {
                  break parsed;
               }
            }

            if (paramType.equals(STRING_TABLE[85])) {
               paramClass = Boolean.class;
               paramValue = Boolean.parseBoolean(paramVal);
               if (flag == 0) {
                  break parsed;
               }
            }

            if (paramType.equals(STRING_TABLE[83])) {
               paramClass = Boolean.TYPE;
               paramValue = Boolean.parseBoolean(paramVal);
               if (flag == 0) {
                  break parsed;
               }
            }

            if (paramType.equals(STRING_TABLE[84])) {
               paramClass = Integer.TYPE;
               paramValue = Integer.parseInt(paramVal);
               if (flag == 0) {
                  break parsed;
               }
            }

            if (paramType.equals(STRING_TABLE[81])) {
               paramClass = Long.TYPE;
               paramValue = Long.parseLong(paramVal);
               if (flag == 0) {
                  break parsed;
               }
            }

            if (paramType.equals(STRING_TABLE[86])) {
               paramClass = Object.class;
               paramValue = paramVal;
               if (flag == 0) {
                  break parsed;
               }
            }

            if (paramType.equals(STRING_TABLE[80])) {
               paramClass = String.class;
               paramValue = paramVal;
               if (flag != 0) {
                  paramClass = String.class;
                  paramValue = fullParam.substring(0, valEnd);
               }
            }
            else {
               paramClass = String.class;
               paramValue = fullParam.substring(0, valEnd);
            }
         }

         paramTypes.add(paramClass);
         params.add(paramValue);
         if (flag != 0) {
            break;
         }
      }

      // Both caches are written only after the whole expression parsed; two threads parsing the
      // same string just store equal arrays one after the other.
      paramTypesCache.put(methodName, paramTypes.toArray(new Class[paramTypes.size()]));
      paramValuesCache.put(methodName, params.toArray(new Object[params.size()]));
   }

   // Splits on '.' outside parentheses; a backslash escapes the next character
   public static String[] splitPath(String path) {
      int flag = AgentRuntimeFlags.flowFlag;
      List<String> names = new ArrayList<String>();
      boolean escape = false;
      boolean inParen = false;
      int start = 0;
      int segments = 0;
      int idx = 0;

      // Trace for "a.b(x.y).c": the dot inside the parentheses is kept, giving ["a", "b(x.y)",
      // "c"]. A backslash protects the next character, so "a\.b" stays a single token with the
      // backslash kept. There is no nesting count, so the first ')' ends the protected region.
      while (idx < path.length()) {
         check: {
            if (escape) {
               escape = false;
               if (flag == 0) {
                  break check;
               }
            }

            if (path.charAt(idx) == '(') {
               inParen = true;
            }

            if (path.charAt(idx) == ')') {
               inParen = false;
               if (flag == 0) {
                  break check;
               }
            }

            if (path.charAt(idx) == '\\') {
               escape = true;
               if (flag == 0) {
                  break check;
               }
            }

            if (!inParen && PATH_SEPARATOR == path.charAt(idx)) {
               names.add(path.substring(start, idx).trim());
               start = idx + 1;
               segments++;
            }
         }

         idx++;
         if (flag != 0) {
            break;
         }
      }

      // The text after the last separator is always added, so an empty path yields one empty token
      // and a trailing '.' yields an empty last token.
      names.add(path.substring(start, path.length()).trim());
      return names.toArray(new String[names.size()]);
   }

   public static Object getPathValueNoHandler(Object firstObject, String nestedPath) throws ReflectionException {
      return getPathValueWithHandler(firstObject, nestedPath, null);
   }

   public static Object getPathValueWithHandler(Object firstObject, String nestedPath, ReflectionErrorHandler errorHandler) throws ReflectionException {
      return getPathValueChecked(firstObject, nestedPath, errorHandler, true);
   }

   /**
    * A null path yields null without touching the target; otherwise the split tokens are cached
    * under the whole path string and walked from firstObject.
    */
   private static Object getPathValueChecked(
      Object firstObject, String nestedPath, ReflectionErrorHandler errorHandler, boolean logErrors) throws ReflectionException {
      if (nestedPath == null) {
         return null;
      }
      else {
         String[] names = pathTokenCache.get(nestedPath);
         if (names == null) {
            names = splitPath(nestedPath);
            pathTokenCache.put(nestedPath, names);
         }

         return walkTokens(firstObject, names, errorHandler, logErrors);
      }
   }

   /**
    * An index outside the array yields null instead of an exception.
    */
   private static Object getArrayElementOrNull(Object[] pathValues, int idx) {
      return idx >= 0 && idx < pathValues.length ? pathValues[idx] : null;
   }

   @Deprecated
   public static Object getValueByTokens(Object target, String[] tokens) throws ReflectionException {
      return getValueByTokensHandled(target, tokens, null);
   }

   /**
    * Same walk as the path methods, but with tokens already split and logging switched on.
    */
   @Deprecated
   public static Object getValueByTokensHandled(
      Object firstObject, String[] tokens, ReflectionErrorHandler errorHandler) throws ReflectionException {
      return walkTokens(firstObject, tokens, errorHandler, true);
   }

   /**
    * Evaluates tokens left to right, each on the previous result: a token equal to entry 49 keeps
    * the current object, entry 44 on an array gives its length, an index token on an array selects
    * elements, and anything else goes through resolveMember and is then invoked or read. Empty
    * tokens give null, as does a null value before the last token.
    */
   private static Object walkTokens(Object current, String[] tokens, ReflectionErrorHandler errorHandler, boolean logErrors)
      throws ReflectionException {
      int flag = AgentRuntimeFlags.flowFlag;
      if (log.isTraceEnabled()) {
         log.trace(STRING_TABLE[47] + Arrays.toString(tokens) + "");
      }

      Object result = null;
      int len = tokens.length;
      int nameIndex = 0;

      while (nameIndex < len) {
         String name = tokens[nameIndex];
         // Stops as soon as an intermediate value is null, before trying to resolve the next token
         // on it.
         if (current == null) {
            if (errorHandler != null) {
               errorHandler.setSuccessful(false);
               errorHandler.setErrorMessage(STRING_TABLE[46]);
            }

            return null;
         }

         step: {
            if (name.equals(STRING_TABLE[49])) {
               result = current;
               if (flag == 0) {
                  break step;
               }
            }

            // The length token is only special on arrays; on other objects it falls through to
            // member resolution like any other name.
            if (name.equals(STRING_TABLE[44]) && current.getClass().isArray()) {
               result = Array.getLength(current);
               if (flag == 0) {
                  break step;
               }
            }

            // Inside the delimiters the text is split into index numbers. One index yields that
            // element, boxed for primitive arrays and null when out of range; several are joined
            // as text, so indexes 0 and 2 over a char array holding a, b, c give "ac". A
            // non-numeric index throws NumberFormatException out of this method.
            if (name.startsWith("") && name.endsWith("") && current.getClass().isArray()) {
               String[] index = name.substring(1, name.length() - 1).split("");
               indexed: {
                  try {
                     if (index.length == 1) {
                        result = getIndexedElement(current, Integer.parseInt(index[0].trim()));
                        if (flag == 0) {
                           break indexed;
                        }
                     }

                     StringBuilder sb = new StringBuilder();
                     int i = 0;
                     while (i < index.length) {
                        sb.append(String.valueOf(getIndexedElement(current, Integer.parseInt(index[i].trim()))));
                        i++;
                        if (flag != 0) {
                           break;
                        }
                     }

                     result = sb.toString();
                  }
                  catch (ClassCastException e) {
                     if (errorHandler != null) {
                        errorHandler.setSuccessful(false);
                        errorHandler.setErrorMessage(STRING_TABLE[45] + current.getClass() + "");
                     }

                     return null;
                  }
               }

               if (flag == 0) {
                  break step;
               }
            }

            // Resolution failures already leave their own message in the handler; the generic
            // message is set only when the handler still reports success.
            Object method = resolveMember(current, name, logErrors, errorHandler);
            if (method == null) {
               if (errorHandler != null && errorHandler.isSuccessful()) {
                  errorHandler.setSuccessful(false);
                  errorHandler.setErrorMessage(STRING_TABLE[51]);
               }

               return null;
            }

            try {
               if (method instanceof Method) {
                  int leftBrace = name.indexOf(40);
                  if (leftBrace > 0) {
                     // Arguments come from the same cached parse that resolveMember used to pick
                     // the method's parameter types, so they match that signature.
                     Object[] params = getParamValues(name, leftBrace);
                     if (params.length > 0) {
                        result = ((Method) method).invoke(current, params);
                        if (flag != 0) {
                           result = ((Method) method).invoke(current);
                        }
                     }
                     else {
                        result = ((Method) method).invoke(current);
                     }

                     if (flag != 0) {
                        result = ((Method) method).invoke(current);
                     }
                  }
                  else {
                     result = ((Method) method).invoke(current);
                  }

                  if (flag == 0) {
                     break step;
                  }
               }

               // A Field result is read from the current object; a field not accessible by the
               // reflection rules ends in the IllegalAccessException branch below.
               if (method instanceof Field) {
                  result = ((Field) method).get(current);
               }
            }
            catch (IllegalAccessException e) {
               if (errorHandler != null) {
                  errorHandler.setSuccessful(false);
                  errorHandler.setErrorMessage(STRING_TABLE[48]);
               }

               return null;
            }
            catch (InvocationTargetException e) {
               if (errorHandler != null) {
                  errorHandler.setSuccessful(false);
                  errorHandler.setErrorMessage(STRING_TABLE[50]);
               }

               return null;
            }
         }

         current = result;
         nameIndex++;
         if (flag != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Reference arrays go through getArrayElementOrNull; a primitive array is matched by its exact
    * type and the element boxed, so an int array yields an Integer. Any index outside 0 to length
    * minus one yields null.
    */
   private static Object getIndexedElement(Object current, int i) throws ClassCastException {
      Object newValue = null;
      if (Object.class.isAssignableFrom(current.getClass().getComponentType())) {
         newValue = getArrayElementOrNull((Object[]) current, i);
      }
      else if (current instanceof int[]) {
         int[] arr = (int[]) current;
         newValue = i >= 0 && i < arr.length ? new Integer(arr[i]) : null;
      }
      else if (current instanceof byte[]) {
         byte[] arr = (byte[]) current;
         newValue = i >= 0 && i < arr.length ? new Byte(arr[i]) : null;
      }
      else if (current instanceof short[]) {
         short[] arr = (short[]) current;
         newValue = i >= 0 && i < arr.length ? new Short(arr[i]) : null;
      }
      else if (current instanceof long[]) {
         long[] arr = (long[]) current;
         newValue = i >= 0 && i < arr.length ? new Long(arr[i]) : null;
      }
      else if (current instanceof float[]) {
         float[] arr = (float[]) current;
         newValue = i >= 0 && i < arr.length ? new Float(arr[i]) : null;
      }
      else if (current instanceof double[]) {
         double[] arr = (double[]) current;
         newValue = i >= 0 && i < arr.length ? new Double(arr[i]) : null;
      }
      else if (current instanceof char[]) {
         char[] arr = (char[]) current;
         newValue = i >= 0 && i < arr.length ? new Character(arr[i]) : null;
      }
      else if (current instanceof boolean[]) {
         boolean[] arr = (boolean[]) current;
         newValue = i >= 0 && i < arr.length ? new Boolean(arr[i]) : null;
      }

      return newValue;
   }

   /**
    * Calls each name on the previous result, so ["getItems", "get(2)"] evaluates
    * target.getItems().get(2); text inside the parentheses is parsed as one int argument, and
    * empty parentheses mean no arguments.
    */
   public static Object invokeChain(Object target, String[] methodNames) throws ReflectionException {
      int flag = AgentRuntimeFlags.flowFlag;
      Object result = null;

      try {
         int len = methodNames.length;
         int i = 0;
         do {
            if (i >= len) {
               return result;
            }

            String methodName = methodNames[i];
            // Characters 40 and 41 are '(' and ')'. A missing ')' or a non-numeric argument throws
            // a runtime exception that the Throwable branch below wraps.
            int leftBrace = methodName.indexOf(40);
            if (leftBrace > 0) {
               String name = methodName.substring(0, leftBrace);
               String arg = methodName.substring(leftBrace + 1, methodName.indexOf(41));
               if (arg.length() > 0) {
                  Integer idx = new Integer(arg);
                  result = invokeOn(target, name, ReflectionBase.INT_ARG_TYPES, new Object[]{idx});
                  if (flag != 0) {
                     result = invokeOn(target, name, NO_ARG_TYPES, NO_ARGS);
                  }
               }
               else {
                  result = invokeOn(target, name, NO_ARG_TYPES, NO_ARGS);
               }

               if (flag != 0) {
                  result = invokeOn(target, methodName, NO_ARG_TYPES, NO_ARGS);
               }
            }
            else {
               result = invokeOn(target, methodName, NO_ARG_TYPES, NO_ARGS);
            }

            target = result;
            ++i;
         }
         while (flag == 0);

         return result;
      }
      catch (ReflectionException e) {
         throw e;
      }
      catch (Throwable e) {
         throw new ReflectionException(STRING_TABLE[10] + e.toString(), e);
      }
   }

   /**
    * A null loader gives null rather than using the bootstrap loader; loading skips
    * initialization, but creating the instance initializes the class, and any failure gives null
    * with a debug message.
    */
   public static Object loadClassInstance(String className, ClassLoader loader) {
      if (loader == null) {
         return null;
      }
      else {
         try {
            Class clazz = Class.forName(className, false, loader);
            return newInstanceOf(clazz);
         }
         catch (Throwable e) {
            if (log.isDebugEnabled()) {
               log.debug(STRING_TABLE[73] + className, e);
            }

            return null;
         }
      }
   }

   /**
    * Class.newInstance calls the no-argument constructor and can rethrow checked exceptions from
    * that constructor without declaring them.
    */
   public static <T> T newInstanceOf(Class<T> clazz) throws IllegalAccessException, InstantiationException {
      return clazz.newInstance();
   }

   /**
    * getDeclaredConstructor also finds non-public constructors, but no setAccessible call is made
    * here, so normal Java access rules still decide whether the call succeeds; every failure is
    * wrapped in a ReflectionException.
    */
   public static <T> T newInstanceWithArgs(Class<T> clazz, Class[] paramTypes, Object... args) throws ReflectionException {
      try {
         return clazz.getDeclaredConstructor(paramTypes).newInstance(args);
      }
      catch (InstantiationException e) {
         throw new ReflectionException(e);
      }
      catch (IllegalAccessException e) {
         throw new ReflectionException(e);
      }
      catch (InvocationTargetException e) {
         throw new ReflectionException(e);
      }
      catch (NoSuchMethodException e) {
         throw new ReflectionException(e);
      }
   }

   /**
    * A null target yields null; resolution goes through findMethod without the method cache, and
    * any failure of the call itself, including an exception from the target method, is wrapped
    * with the method and class names.
    */
   public static Object invokeMethod(Object target, String methodName, Class[] argTypes, Object[] args) throws ReflectionException {
      if (target != null) {
         Method objMethod = findMethod(methodName, target, argTypes);
         if (objMethod == NO_METHOD) {
            throw noSuchMethodError;
         }

         try {
            return objMethod.invoke(target, args);
         }
         catch (Throwable e) {
            throw new ReflectionException(STRING_TABLE[8] + methodName + STRING_TABLE[9] + target.getClass().getName(), e);
         }
      }
      else {
         return null;
      }
   }

   /**
    * Calls a no-argument method and returns null on failure, logging unless the exception reports
    * itself as silent; the unchecked cast means a wrong result type fails at the caller.
    */
   public static <T> T invokeQuietly(Logger logger, Object source, String methodName) {
      Object result = null;

      try {
         result = invokeNoArgs(source, methodName);
      }
      catch (ReflectionException e) {
         if (!e.isSilent()) {
            logger.error(String.format(STRING_TABLE[52], methodName), e);
         }
      }

      return (T) result;
   }

   /**
    * The lookup uses the runtime class of target, so overriding methods in subclasses are found.
    */
   public static Object invokeOn(Object target, String methodName, Class[] argTypes, Object[] args) throws ReflectionException {
      if (target == null) {
         throw new ReflectionException(STRING_TABLE[28]);
      }
      else {
         return invokeCached(target.getClass(), target, methodName, argTypes, args);
      }
   }

   public static Object invokeNoArgs(Object target, String methodName) throws ReflectionException {
      return invokeOn(target, methodName, NO_ARG_TYPES, NO_ARGS);
   }

   /**
    * Looks for public methods, inherited ones included, before falling back to methods declared on
    * clazz.
    */
   public static Object invokeCached(Class clazz, Object source, String methodName, Class[] argTypes, Object[] argsIn) throws ReflectionException {
      return invokeCachedImpl(clazz, source, methodName, argTypes, argsIn, true);
   }

   /**
    * Finds only methods declared on clazz itself, whatever their access.
    */
   public static Object invokeCachedStrict(Class clazz, Object source, String methodName, Class[] argTypes, Object[] argsIn) throws ReflectionException {
      return invokeCachedImpl(clazz, source, methodName, argTypes, argsIn, false);
   }

   /**
    * Looks up a method in the per-class cache keyed by name and argument type names, resolves and
    * caches it on a miss, then invokes it on source. A cached NO_METHOD reports an internal error
    * and rethrows the shared exception without retrying. clazz need not be source's runtime class,
    * but source must be an instance of the declaring class for the call to succeed.
    */
   private static Object invokeCachedImpl(
      Class clazz, Object source, String methodName, Class[] argTypes, Object[] argsIn, boolean inheritanceCheck) throws ReflectionException {
      if (source == null) {
         throw new ReflectionException(STRING_TABLE[22]);
      }
      else {
         try {
            Method objMethod = null;
            ConcurrentReferenceMap<MethodCacheKey, Method> clazzMethodCache = methodCache.get(clazz);
            if (clazzMethodCache == null) {
               methodCache.putIfAbsent(clazz, new ConcurrentReferenceMap<MethodCacheKey, Method>(
                  ConcurrentReferenceHashMap.ReferenceType.STRONG, ConcurrentReferenceHashMap.ReferenceType.WEAK));
               clazzMethodCache = methodCache.get(clazz);
            }

            // The key holds type names, not Class objects, so argument types of the same name from
            // different loaders share one entry within a class's map.
            MethodCacheKey methodKey = new MethodCacheKey(methodName, signatureKeys(argTypes));
            objMethod = clazzMethodCache.get(methodKey);
            if (objMethod == NO_METHOD) {
               reportInternalError(AgentInternalErrorDefinition.INSTANCE);
               if (log.isTraceEnabled()) {
                  log.trace(STRING_TABLE[11] + methodName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[21] + STRING_TABLE[14] + argTypes.length + STRING_TABLE[18]);
               }

               throw noSuchMethodError;
            }
            else {
               if (objMethod == null) {
                  try {
                     lookup: {
                        // With the inheritance check, public methods from anywhere in the
                        // hierarchy come first, then any method declared on clazz; a miss in both
                        // is cached as NO_METHOD.
                        if (inheritanceCheck) {
                           try {
                              objMethod = clazz.getMethod(methodName, argTypes);
                              break lookup;
                           }
                           catch (NoSuchMethodException e) {
                              try {
                                 objMethod = clazz.getDeclaredMethod(methodName, argTypes);
                              }
                              catch (NoSuchMethodException e2) {
                                 clazzMethodCache.put(methodKey, NO_METHOD);
                                 throw new ReflectionException(STRING_TABLE[11] + methodName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[21] + STRING_TABLE[14] + argTypes.length + STRING_TABLE[18], e2);
                              }

                              if (AgentRuntimeFlags.flowFlag == 0) {
                                 break lookup;
                              }
                           }
                        }

                        objMethod = clazz.getDeclaredMethod(methodName, argTypes);
                     }

                     // Making the method accessible before caching lets later hits invoke private
                     // or protected methods without repeating the call.
                     objMethod.setAccessible(true);
                     clazzMethodCache.put(methodKey, objMethod);
                  }
                  catch (NoSuchMethodException e) {
                     clazzMethodCache.put(methodKey, NO_METHOD);
                     throw new ReflectionException(STRING_TABLE[11] + methodName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[21] + STRING_TABLE[14] + argTypes.length + STRING_TABLE[18], e);
                  }
                  catch (Throwable e) {
                     clazzMethodCache.put(methodKey, NO_METHOD);
                     if (e instanceof ReflectionException) {
                        throw (ReflectionException) e;
                     }

                     throw new ReflectionException(STRING_TABLE[19] + methodName + STRING_TABLE[20] + clazz.getName() + "", e);
                  }
               }

               try {
                  return objMethod.invoke(source, argsIn);
               }
               catch (InvocationTargetException e) {
                  throw new ReflectionException(STRING_TABLE[16] + methodName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[15], e.getTargetException());
               }
               catch (IllegalAccessException e) {
                  clazzMethodCache.put(methodKey, NO_METHOD);
                  throw new ReflectionException(STRING_TABLE[19] + methodName + STRING_TABLE[20] + clazz.getName() + "", e);
               }
               catch (IllegalArgumentException e) {
                  String diag = "";
                  if (objMethod != null && source != null) {
                     ClassLoader methodDeclaringClazzLoader = objMethod.getDeclaringClass().getClassLoader();
                     ClassLoader objectLoader = source.getClass().getClassLoader();
                     diag = STRING_TABLE[12] + methodDeclaringClazzLoader + STRING_TABLE[17] + objectLoader;
                  }

                  throw new ReflectionException(STRING_TABLE[13] + methodName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[15] + diag, e);
               }
            }
         }
         catch (Throwable e) {
            if (e instanceof ReflectionException) {
               throw (ReflectionException) e;
            }
            else {
               throw new ReflectionException(STRING_TABLE[16] + methodName + STRING_TABLE[20] + clazz.getName() + STRING_TABLE[15], e);
            }
         }
      }
   }

   /**
    * Reads the cache without filling it, so it returns null when the method was never looked up
    * and can return the NO_METHOD sentinel after a failed lookup.
    */
   static Method findCachedMethod(Object target, String methodName, Class[] argTypes) {
      ConcurrentReferenceMap<MethodCacheKey, Method> methods = methodCache.get(target.getClass());
      return methods != null ? methods.get(new MethodCacheKey(methodName, signatureKeys(argTypes))) : null;
   }

   /**
    * Argument types become their names, for example int and String give ["int",
    * "java.lang.String"]; no types give a shared immutable empty list, and a null array throws
    * NullPointerException.
    */
   private static List<String> signatureKeys(Class[] argTypes) {
      int flag = AgentRuntimeFlags.flowFlag;
      if (argTypes.length == 0) {
         return Collections.emptyList();
      }
      else {
         List<String> list = new ArrayList<String>(argTypes.length);
         int len = argTypes.length;
         int i = 0;
         while (i < len) {
            list.add(argTypes[i].getName());
            ++i;
            if (flag != 0) {
               break;
            }
         }

         return list;
      }
   }

   /**
    * Every element must be non-null; primitives wrapped in the array report their wrapper class,
    * so an Integer element gives Integer.class, not int.class.
    */
   public static Class[] classesOf(Object[] objects) {
      int flag = AgentRuntimeFlags.flowFlag;
      Class[] result = new Class[objects.length];
      int idx = 0;
      int len = objects.length;
      int i = 0;
      while (i < len) {
         Object obj = objects[i];
         result[idx++] = obj.getClass();
         ++i;
         if (flag != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Collects the declared method names of a directly implemented interface with that name;
    * methods inherited from its super-interfaces are not included, and an empty set means no such
    * direct interface.
    */
   public static Set<String> getInterfaceMethodNames(Class clazz, String ifaceName) {
      int flag = AgentRuntimeFlags.flowFlag;
      Set<String> methodNames = new HashSet<String>();
      Class[] arr = clazz.getInterfaces();
      int len = arr.length;
      int i = 0;
      while (i < len) {
         Class iface = arr[i];
         if (ifaceName.equals(iface.getName())) {
            Method[] arr2 = iface.getDeclaredMethods();
            int len2 = arr2.length;
            int j = 0;
            do {
               if (j >= len2) {
                  break;
               }

               methodNames.add(arr2[j].getName());
               ++j;
            }
            while (flag == 0);
         }

         ++i;
         if (flag != 0) {
            break;
         }
      }

      return methodNames;
   }

   /**
    * Reloads the class by the object's own class name through its loader, then looks only at
    * methods declared on that class.
    */
   public static Method findMethodOnObject(String methodName, Object object, Class... paramTypes) throws ReflectionException {
      return findDeclaredMethod(object.getClass().getName(), methodName, object, paramTypes);
   }

   /**
    * Loads and initializes the named class through the object's loader, then looks for an exact
    * declared method. If that fails and parameter types were given, it retries with widened
    * parameter types; failures of that retry are logged, and the original miss is reported as a
    * ReflectionException.
    */
   public static Method findDeclaredMethod(String className, String methodName, Object object, Class... paramTypes) throws ReflectionException {
      if (object == null) {
         throw new ReflectionException(STRING_TABLE[6]);
      }
      else {
         Class loadedClass = null;

         try {
            loadedClass = Class.forName(className, true, object.getClass().getClassLoader());
            Method method = loadedClass.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method;
         }
         catch (ClassNotFoundException e) {
            throw new ReflectionException(STRING_TABLE[5] + className + STRING_TABLE[3] + object.getClass().getClassLoader() + STRING_TABLE[7], e);
         }
         catch (NoSuchMethodException e) {
            if (paramTypes != null && paramTypes.length > 0) {
               try {
                  Method method = findMethodBySignatures(loadedClass, methodName, true, paramTypes);
                  if (method != null) {
                     return method;
                  }
               }
               catch (Exception e2) {
                  log.error(String.format(STRING_TABLE[0], e2), e2);
               }
            }

            throw new ReflectionException(STRING_TABLE[4] + methodName + STRING_TABLE[2] + StringUtils.describeParameterTypes(paramTypes) + STRING_TABLE[1] + className + STRING_TABLE[7], e);
         }
      }
   }

   /**
    * Exact public lookup, inherited methods included, on the runtime class; if that fails and
    * parameter types were given, widened public signatures are tried before the miss is reported.
    */
   private static Method findPublicMethod(String methodName, Object object, Class... paramTypes) throws ReflectionException {
      Class loadedClass = null;
      String className = object.getClass().getName();
      if (object == null) {
         throw new ReflectionException(STRING_TABLE[6]);
      }
      else {
         try {
            loadedClass = object.getClass();
            Method method = loadedClass.getMethod(methodName, paramTypes);
            method.setAccessible(true);
            return method;
         }
         catch (NoSuchMethodException e) {
            if (paramTypes != null && paramTypes.length > 0) {
               try {
                  Method method = findMethodBySignatures(loadedClass, methodName, false, paramTypes);
                  if (method != null) {
                     return method;
                  }
               }
               catch (Exception e2) {
                  log.error(String.format(STRING_TABLE[92], e2), e2);
               }
            }

            throw new ReflectionException(STRING_TABLE[90] + methodName + STRING_TABLE[39] + className + "", e);
         }
         catch (Throwable e) {
            throw new ReflectionException(STRING_TABLE[91] + methodName + STRING_TABLE[39] + className + "", e);
         }
      }
   }

   // Builds parameter lists with one or more parameter types widened to superclasses
   private static void collectMethodSignatures(int paramIndex, Class<?>[] paramTypes, Set<MethodSignature> signatures) {
      int flag = AgentRuntimeFlags.flowFlag;
      Class<?>[] sig = copyClasses(paramTypes);

      // Example for (ArrayList, Integer): widening the first type gives AbstractList,
      // AbstractCollection and then Object, each paired with Integer, Number and Object through
      // the recursion, which makes nine lists; the pass that widens only the second type then adds
      // (ArrayList, Number), reaching the cap of ten, so (ArrayList, Object) is never tried. Only
      // superclasses are used, so interface types and primitive types are never substituted.
      while (sig[paramIndex].getSuperclass() != null && signatures.size() < MAX_SIGNATURES) {
         sig[paramIndex] = sig[paramIndex].getSuperclass();
         signatures.add(new MethodSignature(sig));
         if (paramIndex >= sig.length - 1) {
            continue;
         }

         // The recursion gets the already widened copy, so later positions are widened on top of
         // the current substitution.
         collectMethodSignatures(paramIndex + 1, sig, signatures);
         if (flag != 0) {
            break;
         }
      }

      // This pass leaves the current position at its original type and widens only the later ones.
      if (paramIndex < paramTypes.length - 1 && signatures.size() < MAX_SIGNATURES) {
         collectMethodSignatures(paramIndex + 1, paramTypes, signatures);
      }
   }

   /**
    * A separate copy per call lets the recursion change positions without touching the caller's
    * array.
    */
   private static Class<?>[] copyClasses(Class<?>[] paramTypes) {
      Class<?>[] sig = new Class[paramTypes.length];
      System.arraycopy(paramTypes, 0, sig, 0, sig.length);
      return sig;
   }

   /**
    * The original signature is not in the set, as callers try it first; the set is a HashSet, so
    * the order in which candidates are tried follows hashing, and the first signature that
    * resolves wins. Returns null when none resolves; any other exception propagates to the caller,
    * which logs it.
    */
   private static Method findMethodBySignatures(Class<?> clazz, String methodName, boolean onDeclaredMethods, Class... paramTypes) throws Exception {
      Method method = null;
      Set<MethodSignature> signatures = new HashSet<MethodSignature>();
      collectMethodSignatures(0, paramTypes, signatures);

      for (MethodSignature signature : signatures) {
         try {
            method = onDeclaredMethods ? clazz.getDeclaredMethod(methodName, signature.paramTypes) : clazz.getMethod(methodName, signature.paramTypes);
            method.setAccessible(true);
         }
         catch (NoSuchMethodException e) {
            if (AgentRuntimeFlags.flowFlag == 0) {
               continue;
            }
         }

         break;
      }

      return method;
   }

   /**
    * Only directly listed interfaces are compared; returns the matching Class or null.
    */
   public static Class findInterfaceNamed(Class objectClass, String ifaceName) {
      int flag = AgentRuntimeFlags.flowFlag;
      Class[] ifaces = objectClass.getInterfaces();
      int len = ifaces.length;
      int i = 0;
      while (i < len) {
         Class iface = ifaces[i];
         if (iface.getName().equals(ifaceName)) {
            return iface;
         }

         ++i;
         if (flag != 0) {
            break;
         }
      }

      return null;
   }

   /**
    * Appends the class name and then each class name up the superclass chain until reaching the
    * class whose name equals entry 76.
    */
   public static String describeClass(Class klass) {
      int flag = AgentRuntimeFlags.flowFlag;
      StringBuilder sb = new StringBuilder();
      sb.append(STRING_TABLE[78]).append(klass.getName()).append("");
      sb.append(STRING_TABLE[77]);

      while (!klass.getName().equals(STRING_TABLE[76])) {
         sb.append(klass.getName()).append("");
         klass = klass.getSuperclass();
         if (flag != 0) {
            break;
         }
      }

      sb.append("");
      sb.append(STRING_TABLE[79]);
      Class[] arr = klass.getInterfaces();
      int len = arr.length;
      int i = 0;
      while (i < len) {
         sb.append(arr[i].getName()).append("");
         ++i;
         if (flag != 0) {
            break;
         }
      }

      sb.append("");
      return sb.toString();
   }

   /**
    * Resolving the name through the object's own loader tests against the type as that object sees
    * it; a name the loader cannot find throws ClassNotFoundException.
    */
   public static boolean isInstanceByName(String interfaceName, Object object) throws ClassNotFoundException {
      Class interfaceClass = Class.forName(interfaceName, true, object.getClass().getClassLoader());
      return interfaceClass.isAssignableFrom(object.getClass());
   }

   /**
    * True when object's runtime class is aClass or a subtype of it; object must be non-null.
    */
   public static boolean isInstanceOf(Class aClass, Object object) {
      return aClass.isAssignableFrom(object.getClass());
   }

   /**
    * Argument order follows isAssignableFrom: true when clazz is superType or one of its subtypes.
    */
   public static boolean isAssignableFromType(Class superType, Class clazz) {
      return superType.isAssignableFrom(clazz);
   }

   /**
    * Loads and initializes the implementation class through the host's loader, then runs the
    * lookup against it.
    */
   public static FieldLookupResult createFieldLookup(Object host, String implClassname, String[] fields) throws ClassNotFoundException {
      Class clazz = Class.forName(implClassname, true, host.getClass().getClassLoader());
      return createFieldLookupForClass(host, clazz, fields);
   }

   /**
    * Runs the FieldLookup and wraps its result and owner in a FieldLookupResult, or returns null
    * when the lookup produced no result.
    */
   public static FieldLookupResult createFieldLookupForClass(Object host, Class clazz, String[] fields) throws ClassNotFoundException {
      FieldLookup fieldLookup = new FieldLookup(host, clazz, fields);
      fieldLookup.lookup();
      return fieldLookup.result != null ? new FieldLookupResult(fieldLookup.result, fieldLookup.owner, null) : null;
   }

   /**
    * The single-argument Class.forName uses the loader that defined ReflectionUtil, not the
    * caller's or the thread context loader.
    */
   public static Class forName(String className) throws ClassNotFoundException {
      return Class.forName(className);
   }

   /**
    * Resolves through the loader of classWithLoader, so a name visible only to that class's loader
    * can still be found.
    */
   public static Class forNameWithLoaderOf(String className, boolean initialize, Class classWithLoader) throws ClassNotFoundException {
      return Class.forName(className, initialize, classWithLoader.getClassLoader());
   }

   public static Class forNameWithLoader(String className, boolean initialize, ClassLoader resolvingFromLoader) throws ClassNotFoundException {
      return Class.forName(className, initialize, resolvingFromLoader);
   }

   /**
    * Returns declared fields made accessible, skipping names that start with entry 72; with
    * recursion the subclass's fields come before each superclass's. The arrays come from
    * declaredFieldsCache, so the Field objects are shared with every other caller.
    */
   public static List<Field> getFieldsOf(Class klass, boolean recurseHierarchy) {
      int flag = AgentRuntimeFlags.flowFlag;
      List<Field> result = new ArrayList<Field>();
      recursive: {
         if (recurseHierarchy) {
            while (klass != null) {
               Field[] fields = declaredFieldsCache.get(klass);
               if (fields == null) {
                  fields = klass.getDeclaredFields();
                  declaredFieldsCache.put(klass, fields);
               }

               int len = fields.length;
               int i = 0;
               while (i < len) {
                  Field f = fields[i];
                  if (!f.getName().startsWith(STRING_TABLE[72]) || flag != 0) {
                     if (!f.isAccessible()) {
                        f.setAccessible(true);
                     }

                     result.add(f);
                  }

                  ++i;
                  if (flag != 0) {
                     break;
                  }
               }

               klass = klass.getSuperclass();
               if (flag != 0) {
                  break recursive;
               }
            }

            return result;
         }
      }

      // Reached without recursion: only the fields declared on klass itself are collected.
      Field[] fields = declaredFieldsCache.get(klass);
      if (fields == null) {
         fields = klass.getDeclaredFields();
         declaredFieldsCache.put(klass, fields);
      }

      int len = fields.length;
      int i = 0;
      while (i < len) {
         Field field = fields[i];
         if (!field.getName().startsWith(STRING_TABLE[72]) || flag != 0) {
            if (!field.isAccessible()) {
               field.setAccessible(true);
            }

            result.add(field);
         }

         ++i;
         if (flag != 0) {
            break;
         }
      }

      return result;
   }

   /**
    * Prints the class name, code source, interfaces, public and declared methods, and public and
    * declared fields to standard output; the returned string is always empty, so the information
    * is only on the console.
    */
   public static String dumpClassInfo(Class klass) {
      int flag = AgentRuntimeFlags.flowFlag;
      System.out.println(STRING_TABLE[55] + klass.getName());
      if (klass.getProtectionDomain() != null && klass.getProtectionDomain().getCodeSource() != null) {
         System.out.println(STRING_TABLE[70] + klass.getProtectionDomain().getCodeSource().getLocation());
      }

      System.out.println(STRING_TABLE[60]);
      Class[] interfaces = klass.getInterfaces();
      int len = interfaces.length;
      int i = 0;
      while (i < len) {
         Class iface = interfaces[i];
         System.out.println(STRING_TABLE[68] + iface.getName());
         ++i;
         if (flag != 0) {
            int counter = AgentRuntimeFlags.flowCounter;
            counter++;
            AgentRuntimeFlags.flowCounter = counter;
            break;
         }
      }

      System.out.println(STRING_TABLE[66]);
      System.out.println(STRING_TABLE[59]);
      Method[] methods = klass.getMethods();
      len = methods.length;
      i = 0;
      while (i < len) {
         Method method = methods[i];
         System.out.println(STRING_TABLE[56] + method.getName() + STRING_TABLE[69] + method);
         ++i;
         if (flag != 0) {
            break;
         }
      }

      System.out.println(STRING_TABLE[54]);
      System.out.println(STRING_TABLE[58]);
      Method[] declaredMethods = klass.getDeclaredMethods();
      len = declaredMethods.length;
      i = 0;
      while (i < len) {
         Method method = declaredMethods[i];
         System.out.println(STRING_TABLE[67] + method.getName() + STRING_TABLE[69] + method);
         ++i;
         if (flag != 0) {
            break;
         }
      }

      System.out.println(STRING_TABLE[63]);
      System.out.println(STRING_TABLE[57]);
      Field[] fields = klass.getFields();
      len = fields.length;
      i = 0;
      while (i < len) {
         Field field = fields[i];
         System.out.println(STRING_TABLE[61] + field.getName() + STRING_TABLE[69] + field);
         ++i;
         if (flag != 0) {
            break;
         }
      }

      System.out.println(STRING_TABLE[53]);
      System.out.println(STRING_TABLE[65]);
      Field[] declaredFields = klass.getDeclaredFields();
      len = declaredFields.length;
      i = 0;
      while (i < len) {
         Field field = declaredFields[i];
         System.out.println(STRING_TABLE[64] + field.getName() + STRING_TABLE[69] + field);
         ++i;
         if (flag != 0) {
            break;
         }
      }

      System.out.println(STRING_TABLE[62]);
      System.out.println(STRING_TABLE[71] + klass.getName());
      return "";
   }

   /**
    * Appends to sb the class name, code source when known, superclass, direct interfaces, declared
    * methods and declared annotations, then does the same for the superclass unless its name
    * starts with entry 106; the recursion ends at a class without a superclass.
    */
   public static void appendClassInfo(Class klass, StringBuilder sb) {
      int flag = AgentRuntimeFlags.flowFlag;
      sb.append(STRING_TABLE[78]).append(klass.getName()).append(STRING_TABLE[109]);
      if (klass.getProtectionDomain() != null && klass.getProtectionDomain().getCodeSource() != null) {
         sb.append(STRING_TABLE[115]).append(klass.getProtectionDomain().getCodeSource().getLocation()).append(STRING_TABLE[110]);
      }

      sb.append(STRING_TABLE[114]).append(klass.getSuperclass()).append(STRING_TABLE[110]);
      sb.append(STRING_TABLE[113]);
      Class[] interfaces = klass.getInterfaces();
      int len = interfaces.length;
      int i = 0;
      while (i < len) {
         Class iface = interfaces[i];
         sb.append(STRING_TABLE[117]).append(iface.getName()).append(STRING_TABLE[119]);
         ++i;
         if (flag != 0) {
            break;
         }
      }

      sb.append(STRING_TABLE[111]);
      sb.append(STRING_TABLE[122]);
      Method[] methods = klass.getDeclaredMethods();
      len = methods.length;
      i = 0;
      while (i < len) {
         Method method = methods[i];
         sb.append(STRING_TABLE[102]).append(method.getName()).append(STRING_TABLE[112]).append(method).append(STRING_TABLE[120]);
         ++i;
         if (flag != 0) {
            break;
         }
      }

      sb.append(STRING_TABLE[105]);
      sb.append(STRING_TABLE[116]);
      Annotation[] atts = getAnnotationsArray(klass);
      len = atts.length;
      i = 0;
      while (i < len) {
         Annotation a = atts[i];
         sb.append(STRING_TABLE[123]).append(a.annotationType().getName()).append(STRING_TABLE[112]).append(a).append(STRING_TABLE[119]);
         ++i;
         if (flag != 0) {
            break;
         }
      }

      sb.append(STRING_TABLE[121]);
      sb.append(STRING_TABLE[103]).append(klass.getName()).append(STRING_TABLE[108]);
      Class superClazz = klass.getSuperclass();
      if (superClazz == null) {
         return;
      }

      String superName = superClazz.getName();
      if (superName.startsWith(STRING_TABLE[106])) {
         sb.append(STRING_TABLE[107]).append(superName).append(STRING_TABLE[118]);
         if (flag != 0) {
            sb.append(STRING_TABLE[104]).append(superName).append(STRING_TABLE[120]);
            appendClassInfo(superClazz, sb);
         }
      }
      else {
         sb.append(STRING_TABLE[104]).append(superName).append(STRING_TABLE[120]);
         appendClassInfo(superClazz, sb);
      }

      if (AgentRuntimeFlags.flowCounter != 0) {
         flag++;
         AgentRuntimeFlags.flowFlag = flag;
      }
   }

   /**
    * A snapshot array of the declared annotations, so callers can index it without affecting the
    * cached list.
    */
   private static Annotation[] getAnnotationsArray(Class klass) {
      List annotations = getDeclaredAnnotationList(klass);
      return (Annotation[]) annotations.toArray(new Annotation[annotations.size()]);
   }

   /**
    * Cached per Method object; the array is shared, so callers must not change it.
    */
   private static Annotation[] getDeclaredAnnotationsCached(Method method) {
      Annotation[] methodAnnotations = declaredAnnotationsCache.get(method);
      if (methodAnnotations == null) {
         methodAnnotations = method.getDeclaredAnnotations();
         if (methodAnnotations == null) {
            methodAnnotations = new Annotation[0];
         }

         declaredAnnotationsCache.put(method, methodAnnotations);
      }

      return methodAnnotations;
   }

   /**
    * The declared methods of an annotation type are its attribute accessors; the cached array is
    * shared with every caller.
    */
   private static Method[] getAnnotationMethods(Class<? extends Annotation> annotationClazz) {
      Method[] annotationMethods = annotationMethodsCache.get(annotationClazz);
      if (annotationMethods == null) {
         annotationMethods = annotationClazz.getDeclaredMethods();
         if (annotationMethods == null) {
            annotationMethods = new Method[0];
         }

         annotationMethodsCache.put(annotationClazz, annotationMethods);
      }

      return annotationMethods;
   }

   /**
    * Called every time a cached field or method miss is hit, so each repeated failure is reported
    * through the boot service provider.
    */
   private static void reportInternalError(AgentInternalErrorDefinition described) {
      bootContext.getBootServiceProvider().reportError(described);
   }

   /**
    * No setAccessible call is made here, so the field must already be accessible, as the ones
    * returned by findField and getFieldsOf are.
    */
   public static Object getFieldRaw(Field field, Object obj) throws Exception {
      return field.get(obj);
   }

   /**
    * Package-level access to copyClasses, returning a new array that can be changed without
    * touching the input.
    */
   static Class[] copyClassArray(Class[] classes) {
      return copyClasses(classes);
   }

   /**
    * A one-character input has its character XORed with a fixed mask; empty or longer input passes
    * through unchanged.
    */
   private static char[] decodeChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char) (chars[0] ^ 0x24);
      }

      return chars;
   }

   /**
    * XORs each character with one of five keys chosen by its position modulo 5, so positions 0 and
    * 5 share a key; the result is interned so equal strings share one instance.
    */
   private static String decodeString(char[] chars) {
      for (int i = 0; i < chars.length; ++i) {
         int key;
         switch (i % 5) {
            case 0:
               key = 54;
               break;
            case 1:
               key = 106;
               break;
            case 2:
               key = 62;
               break;
            case 3:
               key = 14;
               break;
            default:
               key = 36;
               break;
         }

         chars[i] = (char) (chars[i] ^ key);
      }

      return new String(chars).intern();
   }
}
