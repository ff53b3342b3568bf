/*
 * Answers class and method browsing requests against a snapshot of the JVM's loaded classes, taken
 * through the engine's Instrumentation when a ClassBrowser is built and replaced by refresh. Every
 * search walks that shared snapshot in order, drops classes that isExcluded rejects, filters by
 * name prefix, a StringMatch or a POJO match type, and tags each hit with its instrumentation
 * state from InstrumentationIndex. Method browsing reflects over the declared methods of a named
 * class and marks those that an interceptor's matcher accepts. Constant strings and the exclusion
 * patterns are built once, in textual order, while the class is initialised.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseInfo;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassMethodBrowserConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseInfo;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseOperationResult;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances hold mutable state (the snapshot array) with no synchronisation, while the exclusion
 * patterns and rule table are static and shared by all instances.
 */
public class ClassBrowser {

    /**
     * Decoded once when the class is initialised; it must be declared before the static block,
     * which indexes into it, and before bootstrapMatch, which reads entry 16.
     */
    private static final String[] encodedStrings = {decodeString(toChars("")), decodeString(toChars("")), decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))
            , decodeString(toChars(""))};

    private static final Logger logger = Logger.getLogger(decodeString(toChars("")));
    /**
     * Used by collectClassNames when the caller passes a depth of zero.
     */
    private static final int defaultDepth = 3;

    /**
     * Prefix patterns checked by isExcluded for every class; a pattern whose text is empty is
     * skipped there rather than matching every name.
     */
    private static Set<StringMatch> ignoredClassMatches = new HashSet<StringMatch>();
    private static Map<String, MatchRule2> interceptorRules = new HashMap<String, MatchRule2>();
    /**
     * Supplies the transaction monitor id written into each ClassBrowseInfo returned by
     * browseClasses.
     */
    private final AgentBootExtension bootExtension = JavaAgentBootExtension.getInstance();

    static {
        // Black list of classes to exclude from browsing
        ignoredClassMatches.add(new StringMatch(StringMatchType.STARTSWITH, ""));
        ignoredClassMatches.add(new StringMatch(StringMatchType.STARTSWITH, encodedStrings[19]));

        // Some well-known classes
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[18], POJOMatchType.IMPLEMENTS_INTERFACE));

        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[9], POJOMatchType.IMPLEMENTS_INTERFACE));
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[6], POJOMatchType.IMPLEMENTS_INTERFACE));
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[8], POJOMatchType.IMPLEMENTS_INTERFACE));
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[11], POJOMatchType.IMPLEMENTS_INTERFACE));
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[14], POJOMatchType.INHERITS_FROM_CLASS));
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[12], POJOMatchType.IMPLEMENTS_INTERFACE));

        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[17], POJOMatchType.HAS_CLASS_ANNOTATION));

        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[13], POJOMatchType.HAS_CLASS_ANNOTATION));
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[10], POJOMatchType.HAS_CLASS_ANNOTATION));
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[4], POJOMatchType.HAS_CLASS_ANNOTATION));

        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[7], POJOMatchType.IMPLEMENTS_INTERFACE));
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[15], POJOMatchType.IMPLEMENTS_INTERFACE));
        interceptorRules.put(decodeString(toChars("")), new MatchRule2(encodedStrings[5], POJOMatchType.IMPLEMENTS_INTERFACE));

    }

    /**
     * Class prefix that is excluded only on request.
     */
    private static StringMatch bootstrapMatch = new StringMatch(StringMatchType.STARTSWITH, encodedStrings[16]);

    /**
     * Source of the Instrumentation from which both the constructor and refresh read the loaded
     * classes.
     */
    private EngineApi engine;

    /**
     * Loaded classes cache.
     */
    private Class[] loadedClasses;

    public ClassBrowser(EngineApi engine) {
        this.engine = engine;
        loadedClasses = engine.getInstrumentation().getAllLoadedClasses();
    }

    public void refresh() {
        loadedClasses = engine.getInstrumentation().getAllLoadedClasses();
    }

    /**
     * Builds the set of reduced class names, each produced by StringUtils.firstSegmentsBy from the
     * full name, the depth and '.', so many classes can collapse into one entry.
     */
    public Set<String> collectClassNames(int depth, boolean checkBootstrap, StringMatch match) {
        if (depth == 0) {
            depth = defaultDepth;
        }

        Set<String> result = new HashSet<String>();
        for (Class c : loadedClasses) {
            // checkBootstrap is passed through as isExcluded's disregardBootstrap flag, so true
            // also drops classes matching bootstrapMatch.
            if (ClassBrowser.isExcluded(c, checkBootstrap)) {
                continue;
            }

            if (match.matchString(c.getName())) {
                continue;
            }

            result.add(StringUtils.firstSegmentsBy(c.getName(), depth, '.'));
        }
        return result;
    }

    /**
     * Maps each matching class name to whether InstrumentationIndex reports it as instrumented; a
     * null or empty prefix returns an empty map without scanning.
     */
    public Map<String, Boolean> findClassesByPrefix(String prefix, StringMatch match) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();

        if (StringUtils.isNullOrEmpty(prefix)) {
            return result;
        }

        for (Class c : loadedClasses) {
            if (ClassBrowser.isExcluded(c, false)) {
                continue;
            }

            // The prefix is a plain case-sensitive startsWith test, while the optional StringMatch
            // below narrows the result further; a null match keeps every prefixed class.
            if (!c.getName().startsWith(prefix)) {
                continue;
            }

            if (match != null && !match.matchString(c.getName())) {
                continue;
            }

            boolean instrumented = InstrumentationIndex.isInstrumentedClass(c.getName());
            // Classes of the same name from different loaders share one key, so the last one seen
            // sets the flag.
            result.put(c.getName(), instrumented);
        }
        return result;
    }

    /**
     * Unlike the class searches, this and findAnnotations apply no exclusion list, so excluded
     * prefixes still appear.
     */
    public Set<String> findInterfaces(String prefix, StringMatch match) {
        Set<String> result = new HashSet<String>();

        if (StringUtils.isNullOrEmpty(prefix)) {
            return result;
        }

        for (Class c : loadedClasses) {
            if (!c.isInterface()) {
                continue;
            }

            if (!c.getName().startsWith(prefix)) {
                continue;
            }

            if (match != null && !match.matchString(c.getName())) {
                continue;
            }

            result.add(c.getName());
        }
        return result;
    }

    public Set<String> findAnnotations(String prefix, StringMatch match) {
        Set<String> result = new HashSet<String>();

        if (StringUtils.isNullOrEmpty(prefix)) {
            return result;
        }

        for (Class c : loadedClasses) {
            // Annotation types are also interfaces, so they show up in findInterfaces results as
            // well as here.
            if (!c.isAnnotation()) {
                continue;
            }

            if (!c.getName().startsWith(prefix)) {
                continue;
            }

            if (match != null && !match.matchString(c.getName())) {
                continue;
            }

            result.add(c.getName());
        }
        return result;
    }

    /**
     * Any exception during the scan is logged with the config and swallowed, so callers always
     * receive a result object, whose class list is left unset when nothing matched or the scan
     * failed.
     */
    public ClassBrowseOperationResult browseClasses(ClassMethodBrowserConfig config) {
        // Refreshed here so that a browse sees classes loaded since the last snapshot;
        // findClassByName below reads the new snapshot.
        refresh();

        ClassBrowseOperationResult result = new ClassBrowseOperationResult();
        try {
            List<ClassBrowseInfo> classBrowseInfos = new ArrayList<ClassBrowseInfo>();
            POJOMatchType matchType = config.getMatchType();
            String targetClassName = config.getTargetClassName();
            // Resolved by exact name against the snapshot; it stays null when no loaded class has
            // that name, which makes the interface, inheritance and annotation branches skip every
            // class.
            Class targetClass = this.findClassByName(targetClassName);

            StringMatch packageFilter = config.getPackageFilter();

            // When set, classes not reported as instrumented are dropped before any match type is
            // tested.
            boolean allInstrumentedClasses = config.isAllInstrumentedClasses();

            for (Class c : loadedClasses) {
                if (ClassBrowser.isExcluded(c, false)) {
                    continue;
                }

                if (null != packageFilter) {
                    if (!packageFilter.matchString(c.getName())) {
                        continue;
                    }
                }

                boolean instrumented = InstrumentationIndex.isInstrumentedClass(c.getName());

                if (allInstrumentedClasses && !instrumented) {
                    //filters only instrumented class - if parameter is set, continue
                    continue;
                }

                // The four match-type branches are independent tests on the same class, and a
                // class is added only in the branch equal to matchType; any other match type adds
                // nothing.
                if (POJOMatchType.IMPLEMENTS_INTERFACE == matchType) {
                    if (null == targetClass || !ReflectionUtil.isAssignableFromType(targetClass, c)) {
                        continue;
                    }

                    classBrowseInfos.add(
                        new ClassBrowseInfo(c.getName(), instrumented, bootExtension.getTransactionMonitor().getId()));
                }

                // MATCHES_CLASS is a substring test on the full name, so a target of "Order"
                // matches both a class named OrderService and one named PurchaseOrder.
                if (POJOMatchType.MATCHES_CLASS == matchType) {
                    if (!c.getName().contains(targetClassName)) {
                        continue;
                    }

                    classBrowseInfos.add(
                        new ClassBrowseInfo(c.getName(), instrumented, bootExtension.getTransactionMonitor().getId()));
                }

                if (POJOMatchType.INHERITS_FROM_CLASS == matchType) {
                    if (null == targetClass || !ReflectionUtil.isAssignableTo(c, targetClass)) {
                        continue;
                    }

                    classBrowseInfos.add(
                        new ClassBrowseInfo(c.getName(), instrumented, bootExtension.getTransactionMonitor().getId()));
                }

                // The annotation test is made by name through ReflectionUtil, yet it still
                // requires the annotation type itself to be in the snapshot, since a null
                // targetClass skips the class.
                if (POJOMatchType.HAS_CLASS_ANNOTATION == matchType) {
                    if (null == targetClass || !ReflectionUtil.hasAnnotationNamed(c, targetClassName)) {
                        continue;
                    }

                    classBrowseInfos.add(
                        new ClassBrowseInfo(c.getName(), instrumented, bootExtension.getTransactionMonitor().getId()));
                }
            }

            if (!classBrowseInfos.isEmpty()) {
                result.setClassesInfo(classBrowseInfos.toArray(new ClassBrowseInfo[classBrowseInfos.size()]));
            }
        } catch (Exception e) {
            logger.error(encodedStrings[2] + config + encodedStrings[3] + e);
        }
        return result;
    }

    /**
     * Linear scan returning the first class with an exactly equal name, so among same-named
     * classes from several loaders the earliest in the snapshot wins.
     */
    private Class findClassByName(String targetClassName) {
        for (Class c : loadedClasses) {
            if (c.getName().equals(targetClassName)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Reads the current snapshot without refreshing; a name not present leaves methodsInfo unset,
     * and if several loaded classes share the name the last one with methods replaces the earlier
     * ones.
     */
    public MethodBrowseOperationResult browseMethods(String className) {
        MethodBrowseOperationResult result = new MethodBrowseOperationResult();

        for (Class c : loadedClasses) {
            if (c.getName().equals(className)) {
                List<MethodBrowseInfo> methodBrowseInfos = describeMethods(c);

                if (null != methodBrowseInfos && !methodBrowseInfos.isEmpty()) {
                    result.setMethodsInfo(methodBrowseInfos.toArray(new MethodBrowseInfo[methodBrowseInfos.size()]));
                }
            }
        }

        return result;
    }

    /**
     * Keys each same-named class by describeClass, so copies from different loaders appear
     * separately only when their hierarchy descriptions differ; an unknown name gives an empty
     * map.
     */
    public Map<String, List<MethodBrowseInfo>> collectMethodsByClass(String className) {
        Map<String, List<MethodBrowseInfo>> result = new HashMap<String, List<MethodBrowseInfo>>();

        for (Class c : loadedClasses) {
            if (c.getName().equals(className)) {
                List<MethodBrowseInfo> methodBrowseInfos = describeMethods(c);
                result.put(describeClass(c), methodBrowseInfos);
            }
        }

        return result;
    }

    private List<MethodBrowseInfo> describeMethods(Class c) {
        // Looked up once per class and shared by every method, so each method is tested against
        // the same interceptor set.
        Set<InstrumentationPoint> interceptorSet = InstrumentationIndex.getInterceptors(c.getName());

        List<MethodBrowseInfo> methodBrowseInfos = new ArrayList<MethodBrowseInfo>();
        // getDeclaredMethods covers methods of every access level declared on this class only, not
        // inherited ones.
        Method[] methods = c.getDeclaredMethods();
        for (Method method : methods) {
            methodBrowseInfos.add(describeMethod(method, interceptorSet));
        }
        return methodBrowseInfos;
    }

    private MethodBrowseInfo describeMethod(Method method, Set<InstrumentationPoint> interceptorSet) {
        int modifiers = method.getModifiers();

        MethodBrowseInfo methodBrowseInfo = new MethodBrowseInfo();
        methodBrowseInfo.setName(method.getName());
        // Parameter count is always set, while params below becomes null for a method with no
        // parameters, so consumers should read the count rather than the array length.
        methodBrowseInfo.setParamLength(method.getParameterTypes() != null ? method.getParameterTypes().length : 0);
        methodBrowseInfo.setParams(getParameterTypeNames(method.getParameterTypes()));
        methodBrowseInfo.setAbstractMethod(Modifier.isAbstract(modifiers));
        methodBrowseInfo.setFinalMethod(Modifier.isFinal(modifiers));
        methodBrowseInfo.setNativeMethod(Modifier.isNative(modifiers));
        methodBrowseInfo.setStaticMethod(Modifier.isStatic(modifiers));
        methodBrowseInfo.setSynchronizedMethod(Modifier.isSynchronized(modifiers));
        methodBrowseInfo.setPrivateMethod(Modifier.isPrivate(modifiers));
        methodBrowseInfo.setProtectedMethod(Modifier.isProtected(modifiers));
        methodBrowseInfo.setPublicMethod(Modifier.isPublic(modifiers));
        // Return type name is produced by ReflectionUtil.getClassName.
        methodBrowseInfo.setReturnType(ReflectionUtil.getClassName(method.getReturnType()));

        // Every interceptor is tested, not just the first match; when several match, instrumented
        // stays true and the description from the last match in the set's iteration order is kept.
        if (interceptorSet != null && !interceptorSet.isEmpty()) {
            Iterator<InstrumentationPoint> iterator = interceptorSet.iterator();
            while (iterator.hasNext()) {
                InstrumentationPoint ip = iterator.next();
                if (ip.getMatcher().getMatcher().matches(new MethodInfo(method))) {
                    methodBrowseInfo.setInstrumented(true);
                    methodBrowseInfo.setInterceptorDescription(InterceptorClassRegistryBoot.getInterceptorDescription(ip.getInterceptorClass()));
                }
            }
        }

        return methodBrowseInfo;
    }

    /**
     * Returns null, not an empty array, for no parameters; otherwise Class.getName gives names
     * such as "[Ljava.lang.String;" for arrays.
     */
    private String[] getParameterTypeNames(Class[] parameterTypes) {
        if (null == parameterTypes || parameterTypes.length == 0) {
            return null;
        }
        String[] params = new String[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            params[i] = parameterTypes[i].getName();
        }
        return params;
    }

    /**
     * Produces the class name, a tab, one separator-plus-tab-plus-name entry per ancestor from the
     * direct superclass upward, then the interface names as given by Arrays.toString, for example
     * "[a.I, b.J]".
     */
    private String describeClass(Class c) {
        StringBuilder result = new StringBuilder();
        result.append(c.getName()).append("\t");
        appendSuperclassChain(c.getSuperclass(), result);
        result.append(Arrays.toString(ReflectionUtil.getAllInterfaceNames(c)));
        return result.toString();
    }

    /**
     * Recurses upward through getSuperclass until it reaches null or a class whose name equals
     * encodedStrings[0]; for C extending B extending A, calling with B appends entries for B then
     * A, provided neither carries that stop name.
     */
    private void appendSuperclassChain(Class c, StringBuilder builder) {
        // interfaces and the root class have no superclass
        if (c == null || c.getName().equals(encodedStrings[0])) {
            return;
        }
        builder.append(encodedStrings[1]).append("\t").append(c.getName());
        c.getSuperclass();
        appendSuperclassChain(c.getSuperclass(), builder);
    }

    /**
     * Public and static so other code can apply the same exclusion; the static patterns it reads
     * are set before any call, since class initialisation finishes first.
     */
    public static boolean isExcluded(Class loaded, boolean disregardBootstrap) {
        String className = loaded.getName();
        for (StringMatch excludedMatch : ignoredClassMatches) {
            if (!excludedMatch.getMatchPattern().isEmpty() && excludedMatch.matchString(className)) {
                return true;
            }
        }

        // The bootstrap pattern applies only when the caller asks for it, and like the list
        // patterns it is skipped when its text is empty.
        if (disregardBootstrap && !bootstrapMatch.getMatchPattern().isEmpty() && bootstrapMatch.matchString(className)) {
            return true;
        }
        return false;
    }

    /**
     * Converts the literal to a mutable array; a one-character literal gets an extra XOR with 42
     * before decodeString applies its own key.
     */
    private static char[] toChars(String decrypted) {
        char[] enc = decrypted.toCharArray();
        if (enc.length == 1) enc[0] ^= (char) 42;
        return enc;
    }


    /**
     * Rewrites the array in place, XORing each character with a key picked by its index modulo 5,
     * so indexes 0 to 4 use 95, 70, 78, 104 and 42, and index 5 starts over at 95; an empty array
     * yields the empty string.
     */
    private static String decodeString(char[] enc) {
        char[] r = enc; int i = 0; int l = r.length;
        while (l > i) {
            r[i] = (char)(r[i] ^ (char)(i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 42
                    : 104
                    : 78
                    : 70
                    : 95));
            i++;
        }
        // Interning makes equal decoded strings share one instance across the class.
        return new String(r).intern();
    }

}
