/*
 * Turns POJO match definitions into InstrumentationRule matchers and finds interceptor classes by
 * name. createMatcher is the core path: it switches on the four match types and, for each, builds
 * either a name-only EQUALS match or a RuleDescriptor of name plus parameter types.
 * createSimpleMatcher and createMethodMatcher only prepare arguments and delegate to it.
 * createMatcherFromList builds the same four matcher kinds from ready-made descriptors. A
 * six-entry string table, decoded once at class load, supplies the debug prefixes, the separator
 * and the error text used by both switch methods.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.InterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AnnotationMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InheritanceMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NamedMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.PrefixMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleDescriptor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.Arrays;
import java.util.List;

public class MatchFactory {

    /**
     * create a matcher of the right type for given parameters
     */
    public static InstrumentationRule createMatcher(POJOMatchType matchType,
            String className, String methodName,
            List<String> methodParameterTypes, boolean ignoreParams,
            String suffix, Logger log) {
        // Each case assigns result before its break and the default throws, so the variable is
        // definitely assigned at the return.
        InstrumentationRule result;

        // A null matchType makes the enum switch throw NullPointerException before any case runs.
        switch (matchType) {
        case HAS_CLASS_ANNOTATION:
            // A null or empty parameter list falls back to matching the method name alone. For
            // example, "run" with [] becomes StringMatch(EQUALS, "run"), while "run" with ["int"]
            // becomes a RuleDescriptor of the name and that list.
            if (methodParameterTypes == null
                    || methodParameterTypes.isEmpty()) {
                result = new AnnotationMatcher(
                        className, new StringMatch(
                                StringMatchType.EQUALS, methodName));
            } else {
                result = new AnnotationMatcher(
                        className, createListMatcher(methodName,
                                methodParameterTypes, suffix));
            }

            // The guard skips the string concatenation entirely unless debug logging is on;
            // strings[4] is the prefix for this type and strings[3] separates class and method.
            if (log.isDebugEnabled()) {
                log.debug(strings[4]
                        + className + strings[3] + methodName + "");
            }

            break;

        // Same two-way choice as the annotation case, producing an InheritanceMatcher; its debug
        // line uses strings[1] as the prefix.
        case INHERITS_FROM_CLASS:
            if (methodParameterTypes == null
                    || methodParameterTypes.isEmpty()) {
                result = new InheritanceMatcher(
                        className, new StringMatch(
                                StringMatchType.EQUALS, methodName));
            } else {
                result = new InheritanceMatcher(
                        className, createListMatcher(methodName,
                                methodParameterTypes, suffix));
            }

            if (log.isDebugEnabled()) {
                log.debug(strings[1]
                        + className + strings[3] + methodName + "");
            }

            break;

        // Interface matching is built as a PrefixMatcher from the same name-only or descriptor
        // choice; its debug line uses strings[2] as the prefix.
        case IMPLEMENTS_INTERFACE:
            if (methodParameterTypes == null
                    || methodParameterTypes.isEmpty()) {
                result = new PrefixMatcher(className, new StringMatch(
                        StringMatchType.EQUALS, methodName));
            } else {
                result = new PrefixMatcher(className,
                        createListMatcher(methodName, methodParameterTypes,
                                suffix));
            }

            if (log.isDebugEnabled()) {
                log.debug(strings[2]
                        + className + strings[3] + methodName + "");
            }

            break;

        // Unlike the other cases, ignoreParams forces the name-only branch even when parameter
        // types are given. For example, ignoreParams true with ["String"] still yields
        // StringMatch(EQUALS, name), and the flag is handed to NamedMatcher's three-argument
        // constructor.
        case MATCHES_CLASS:
            if (ignoreParams || methodParameterTypes == null
                    || methodParameterTypes.isEmpty()) {
                result = new NamedMatcher(className, new StringMatch(
                        StringMatchType.EQUALS, methodName),
                        ignoreParams);
            } else {
                // This branch is reached only when ignoreParams is false and the list has entries,
                // so the two-argument NamedMatcher constructor gets a descriptor.
                result = new NamedMatcher(className, createListMatcher(
                        methodName, methodParameterTypes, suffix));
            }

            if (log.isDebugEnabled()) {
                // strings[5] is the prefix for class-name matches.
                log.debug(strings[5]
                        + className + strings[3] + methodName + "");
            }

            break;

        // Any enum constant outside the four handled ones ends here, with the type appended to
        // strings[0] in the message.
        default:
            throw new IllegalArgumentException(
                    strings[0] + matchType);
        }

        return result;
    }

    /**
     * look up the interceptor class by name, first in the regular registry,
     * then in the fast boot registry
     */
    public static Class<? extends AMethodInterceptor> findInterceptorClass(
            String fullInterceptorName) {
        // The regular registry is asked first; the fast boot registry is consulted only when that
        // lookup returns null. The raw Class is returned under the generic type without any check.
        Class result = InterceptorClassRegistry
                .lookup(fullInterceptorName);

        if (result == null) {
            result = FastInterceptorClassRegistryBoot
                    .getFastClass(fullInterceptorName);
        }

        // Reached when neither registry knows the name, so callers must handle a null result.
        if (result == null) {
            return null;
        }

        return result;
    }

    /**
     * create a sub-matcher for the method name and its parameter types
     */
    private static RuleDescriptor createListMatcher(
            String methodName, List<String> methodParameterTypes,
            String suffix) {
        // The method name and the parameter type list are passed through unchanged to the
        // descriptor.
        return new RuleDescriptor(methodName,
                methodParameterTypes);
    }

    public static InstrumentationRule createSimpleMatcher(
            POJOMatchType matchType, String className,
            String methodName, Logger log) {
        // Passing a null list with ignoreParams false always takes the name-only branch. For
        // MATCHES_CLASS this builds NamedMatcher(className, EQUALS match, false). log must be
        // non-null, because createMatcher calls isDebugEnabled on it.
        return createMatcher(matchType, className, methodName, null,
                false, null, log);
    }

    public static InstrumentationRule createMatcherFromList(
            POJOMatchType matchType,
            String className,
            List<RuleDescriptor> matchers) {
        // No logging and no name-only fallback here: the descriptor list goes straight into the
        // matcher constructor for the chosen type.
        switch (matchType) {
        case HAS_CLASS_ANNOTATION:
            return new AnnotationMatcher(
                    className, matchers);
        case INHERITS_FROM_CLASS:
            return new InheritanceMatcher(
                    className, matchers);
        case IMPLEMENTS_INTERFACE:
            return new PrefixMatcher(className, matchers);
        case MATCHES_CLASS:
            return new NamedMatcher(className, matchers);
        default:
            throw new IllegalArgumentException(
                    strings[0] + matchType);
        }
    }

    public static InstrumentationRule createMethodMatcher(
            POJOMethodDefinition def, Logger log) {
        // Arrays.asList wraps the definition's parameter array, and an empty array sets
        // ignoreParams. So {} leads to a name-only matcher, and {"int","long"} leads to a
        // RuleDescriptor. getMethodParameterTypes must not return null, since .length is read on
        // it.
        return MatchFactory
                .createMatcher(def.getMatchType(), def.getClassName(),
                        def.getMethodName(), Arrays.asList(def
                                .getMethodParameterTypes()),
                        def.getMethodParameterTypes().length == 0,
                        null, log);
    }

    /**
     * The entries are used as follows: 0 is the unsupported-type message, 1, 2, 4 and 5 are the
     * per-type debug prefixes, and 3 is the class/method separator.
     */
    private static final String[] strings;
    // decode the string table
    static {
        // All six entries go through the same decode: each char is XORed with one of five keys
        // chosen by its index modulo 5 (index 6 uses the case 1 key), then the result is interned.
        String[] decodedStrings = new String[6];
        StringBuilder decodedString = null;
        char[] byteArray = "".toCharArray();
        char decodingKey;
        int byteArrayLength = byteArray.length;
        for (int iter = 0; iter < byteArrayLength; ++iter) {
            decodingKey = byteArray[iter];
            switch (iter % 5) {
                case 0:
                    decodingKey ^= '8'; // 56
                    break;
                case 1:
                    decodingKey ^= 'X'; // 88
                    break;
                case 2:
                    decodingKey ^= '\177'; // 127
                    break;
                case 3:
                    decodingKey = ((char) (decodingKey ^ '`')); // 96
                    break;
                default:
                    decodingKey = ((char) (decodingKey ^ '%')); // 37
            }
            byteArray[iter] = decodingKey;
        }
        // The StringBuilder only copies the decoded chars before interning; it adds nothing to
        // them.
        decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[0] = decodedString.toString().intern();

        // The buffer and key variable are reused for the next entry, and the length is re-read
        // because each source string has its own size.
        byteArray = "".toCharArray();
        byteArrayLength = byteArray.length;
        for (int iter = 0; iter < byteArrayLength; ++iter) {
            decodingKey = byteArray[iter];
            switch (iter % 5) {
                case 0:
                    decodingKey ^= '8'; // 56
                    break;
                case 1:
                    decodingKey ^= 'X'; // 88
                    break;
                case 2:
                    decodingKey ^= '\177'; // 127
                    break;
                case 3:
                    decodingKey = ((char) (decodingKey ^ '`')); // 96
                    break;
                default:
                    decodingKey = ((char) (decodingKey ^ '%')); // 37
            }
            byteArray[iter] = decodingKey;
        }
        decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[1] = decodedString.toString().intern();

        byteArray = "".toCharArray();
        byteArrayLength = byteArray.length;
        for (int iter = 0; iter < byteArrayLength; ++iter) {
            decodingKey = byteArray[iter];
            switch (iter % 5) {
                case 0:
                    decodingKey ^= '8'; //56
                    break;
                case 1:
                    decodingKey ^= 'X'; //88
                    break;
                case 2:
                    decodingKey ^= '\177'; //127
                    break;
                case 3:
                    decodingKey = ((char) (decodingKey ^ '`')); // 96
                    break;
                default:
                    decodingKey = ((char) (decodingKey ^ '%')); // 37
            }
            byteArray[iter] = decodingKey;
        }
        decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[2] = decodedString.toString().intern();

        byteArray = "".toCharArray();
        byteArrayLength = byteArray.length;
        for (int iter = 0; iter < byteArrayLength; ++iter) {
            decodingKey = byteArray[iter];
            switch (iter % 5) {
                case 0:
                    decodingKey ^= '8'; //56
                    break;
                case 1:
                    decodingKey ^= 'X'; //88
                    break;
                case 2:
                    decodingKey ^= '\177'; //127
                    break;
                case 3:
                    decodingKey = ((char) (decodingKey ^ '`')); // 96
                    break;
                default:
                    decodingKey = ((char) (decodingKey ^ '%')); // 37
            }
            byteArray[iter] = decodingKey;
        }
        decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[3] = decodedString.toString().intern();

        byteArray = "".toCharArray();
        byteArrayLength = byteArray.length;
        for (int iter = 0; iter < byteArrayLength; ++iter) {
            decodingKey = byteArray[iter];
            switch (iter % 5) {
                case 0:
                    decodingKey ^= '8'; //56
                    break;
                case 1:
                    decodingKey ^= 'X'; //88
                    break;
                case 2:
                    decodingKey ^= '\177'; //127
                    break;
                case 3:
                    decodingKey = ((char) (decodingKey ^ '`')); // 96
                    break;
                default:
                    decodingKey = ((char) (decodingKey ^ '%')); // 37
            }
            byteArray[iter] = decodingKey;
        }
        decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[4] = decodedString.toString().intern();

        byteArray = "".toCharArray();
        byteArrayLength = byteArray.length;
        for (int iter = 0; iter < byteArrayLength; ++iter) {
            decodingKey = byteArray[iter];
            switch (iter % 5) {
                case 0:
                    decodingKey ^= '8'; // 56
                    break;
                case 1:
                    decodingKey ^= 'X'; // 88
                    break;
                case 2:
                    decodingKey ^= '\177'; // 127
                    break;
                case 3:
                    decodingKey = ((char) (decodingKey ^ '`')); // 96
                    break;
                default:
                    decodingKey = ((char) (decodingKey ^ '%')); // 37
            }
            byteArray[iter] = decodingKey;
        }
        decodedString = new StringBuilder(new String(byteArray));
        decodedStrings[5] = decodedString.toString().intern();

        // The final field is assigned only after all six slots are filled, so readers never see a
        // partly built table.
        strings = decodedStrings;
    }
}
