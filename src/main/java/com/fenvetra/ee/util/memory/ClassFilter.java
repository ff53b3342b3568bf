/*
 * Decides whether a class should be tracked and caches each decision in two static maps shared by
 * every instance. shouldTrack first consults those caches. It then tries, in order, a fixed list
 * of safe types, exact class names, parent-package names and prefixes, and the instance's forced
 * prefixes, any of which accepts the class. After that an excluded-name regex and the ignored
 * prefixes reject it, and a class reaching the end is accepted. The string tables and the regex
 * are built once in the static initializer.
 */
package com.fenvetra.ee.util.memory;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;
import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.ee.util.string.RegexUtils;
import com.fenvetra.ee.util.string.StringUtils;

import java.lang.ref.PhantomReference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public class ClassFilter {
    private Logger2 logger;
    private Set<String> defaultIgnoredPrefixes = Collections.emptySet();
    private Set<String> defaultForcedPrefixes = Collections.emptySet();
    /**
     * Held in an AtomicReference so a setter swaps the whole set at once, and shouldTrack reads it
     * once per check, seeing either the old set or the new one.
     */
    private AtomicReference<Set<String>> ignoredPrefixes;
    private AtomicReference<Set<String>> forcedPrefixes;
    /**
     * Matched with isAssignableFrom, so subclasses and implementers count too: an ArrayList
     * matches Collection and an IOException matches Throwable.
     */
    private static Class[] safeTypes;
    private static String[] exactClassNames;
    private static String[] exactTransformedNames;
    private static String[] excludedPrefixes;
    private static String[] excludedPatterns;
    private static Pattern excludedPattern;
    private static final String[] traceMessages = { decodeString(prepareChars("")), decodeString(prepareChars("")) };
    /**
     * Shared placeholder value for both caches; only whether a class is present as a key matters.
     */
    private static Object marker;
    /**
     * Static, so a decision made by one instance is reused by every instance, whatever prefixes
     * that instance holds.
     */
    private static ConcurrentMap<Class, Object> acceptedClasses;
    private static ConcurrentMap<Class, Object> rejectedClasses;

    ClassFilter(Logger2 logger) {
        // Each instance starts with empty prefix sets until the setters replace them.
        this.ignoredPrefixes = new AtomicReference<Set<String>>(this.defaultIgnoredPrefixes);
        this.forcedPrefixes = new AtomicReference<Set<String>>(this.defaultForcedPrefixes);
        this.logger = logger;
    }

    /**
     * Classes already decided keep their cached result; a new set only affects classes that no
     * instance has decided yet.
     */
    public void setIgnoredPrefixes(Set<String> prefixes) {
        this.ignoredPrefixes.set(prefixes);
    }

    public void setForcedPrefixes(Set<String> prefixes) {
        this.forcedPrefixes.set(prefixes);
    }

    public boolean shouldTrack(Class type) {
        // When the runtime flag is set, each loop below breaks after its first element, so only
        // the first entry of each list is compared.
        int flag = AgentRuntimeFlags.controlFlag ? 1 : 0;
        boolean trackable = false;
        String className = type.getName();
        // Both names are computed before the try, so an exception here leaves both caches
        // untouched.
        String parent = StringUtils.parentPackageName(className);
        try {
            // A cache hit still runs the finally block, but putIfAbsent then finds the key already
            // present and nothing is logged.
            if (ClassFilter.acceptedClasses.containsKey(type)) {
                trackable = true;
                return true;
            }
            if (ClassFilter.rejectedClasses.containsKey(type)) {
                trackable = false;
                return false;
            }
            Class[] array;
            for (int length = (array = ClassFilter.safeTypes).length, i = 0; i < length; ++i) {
                Class typeSpec = array[i];
                if (typeSpec.isAssignableFrom(type)) {
                    trackable = true;
                    return true;
                }
                if (flag != 0) {
                    break;
                }
            }
            String[] array2 = ClassFilter.exactClassNames;
            for (int length2 = array2.length, j = 0; j < length2; ++j) {
                String typeName = array2[j];
                if (className.equals(typeName)) {
                    trackable = true;
                    return true;
                }
                if (flag != 0) {
                    break;
                }
            }
            String[] array3 = ClassFilter.exactTransformedNames;
            for (int length3 = array3.length, k = 0; k < length3; ++k) {
                String prefix = array3[k];
                // Compared against the parent package rather than the class name, so every class
                // directly in a listed package is accepted.
                if (parent.equals(prefix)) {
                    trackable = true;
                    return true;
                }
                if (flag != 0) {
                    break;
                }
            }
            String[] array4 = ClassFilter.excludedPrefixes;
            for (int length4 = array4.length, l = 0; l < length4; ++l) {
                String pre = array4[l];
                // An empty prefix is skipped because every string starts with it and it would
                // accept every class.
                if (!pre.isEmpty() && parent.startsWith(pre)) {
                    trackable = true;
                    return true;
                }
                if (flag != 0) {
                    break;
                }
            }
            Set<String> forced = this.forcedPrefixes.get();
            if (forced.size() > 0) {
                // Forced prefixes are checked before the excluded pattern, so a class matching
                // both is accepted.
                for (final String prefix : forced) {
                    if (className.startsWith(prefix)) {
                        trackable = true;
                        return true;
                    }
                    if (flag != 0) {
                        break;
                    }
                }
            }
            // matches() requires the whole class name to match the pattern, not just a part of it.
            if (ClassFilter.excludedPattern.matcher(className).matches()) {
                trackable = false;
                return false;
            }
            for (final String prefix : this.ignoredPrefixes.get()) {
                if (className.startsWith(prefix)) {
                    trackable = false;
                    return false;
                }
                if (flag != 0) {
                    break;
                }
            }
            // A class that passes no accept rule and hits no reject rule is tracked by default.
            trackable = true;
            return true;
        } finally {
            // remember the decision so later lookups skip the checks
            if (trackable) {
                // putIfAbsent returns null only for the first insertion, so each class is traced
                // at most once even when threads race; an exception thrown in the checks leaves
                // trackable false, so the class is recorded as rejected.
                if (ClassFilter.acceptedClasses.putIfAbsent(type, ClassFilter.marker) == null && this.logger.isTraceEnabled()) {
                    this.logger.trace(ClassFilter.traceMessages[0] + type);
                }
            } else if (ClassFilter.rejectedClasses.putIfAbsent(type, ClassFilter.marker) == null && this.logger.isTraceEnabled()) {
                this.logger.trace(ClassFilter.traceMessages[1] + type);
            }
        }
    }

    /**
     * Returns the characters of raw; a one-character input also has that character XORed with '\r'
     * before decodeString applies the repeating key.
     */
    private static char[] prepareChars(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            final int n = 0;
            array[n] ^= '\r';
        }
        return chars;
    }

    // XORs each character with a key that repeats every five positions
    private static String decodeString(final char[] codes) {
        int i = 0;
        for (int length = codes.length; i < length; ++i) {
            final char[] array = codes;
            final int n = i;
            array[n] ^= decodeByte(i);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(codes).intern();
    }

    /**
     * Key character for a position: idx 7 gives 7 % 5 = 2 and so ';', while idx 4 falls to the
     * default '\r'.
     */
    private static char decodeByte(final int idx) {
        switch (idx % 5) {
            case 0: {
                return 'a';
            }
            case 1: {
                return 'x';
            }
            case 2: {
                return ';';
            }
            case 3: {
                return 'u';
            }
            default: {
                return '\r';
            }
        }
    }

    static {
        ClassFilter.safeTypes = new Class[] { StackTraceElement.class, Throwable.class, String.class, Number.class, Boolean.class, AtomicBoolean.class, StringBuilder.class, StringBuffer.class, WeakReference.class, SoftReference.class, PhantomReference.class, AtomicReference.class, ConcurrentReferenceMap.class, Map.class, Collection.class };
        // Runs after the traceMessages field initializer; excludedPatterns must be filled before
        // it is compiled into excludedPattern below.
        ClassFilter.exactClassNames = new String[] { decodeString(prepareChars("")) };
        ClassFilter.exactTransformedNames = new String[] { decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")) };
        ClassFilter.excludedPrefixes = new String[] { decodeString(prepareChars("")) };
        excludedPatterns = new String[] { decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")) };
        // Copying into a HashSet drops duplicate patterns before they are combined into one regex.
        final Set<String> patternBuilder = new HashSet<String>();
        for (final String pattern : ClassFilter.excludedPatterns) {
            patternBuilder.add(pattern);
        }
        excludedPattern = RegexUtils.buildPattern(patternBuilder, false);
        ClassFilter.marker = new Object();
        // Both caches must exist before the first shouldTrack call, which running them in the
        // static initializer ensures.
        ClassFilter.acceptedClasses = new ConcurrentReferenceMap<Class, Object>();
        ClassFilter.rejectedClasses = new ConcurrentReferenceMap<Class, Object>();
    }
}
