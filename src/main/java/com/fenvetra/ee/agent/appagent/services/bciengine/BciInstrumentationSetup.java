/*
 * Registers instrumentation points that send matching classes to BciEngineInitInterceptor, and
 * pushes three named classes through the engine's transformer. A static block builds every name,
 * rule and log message at class load by decoding literals with decodeChars and decodeString. The
 * constructor binds the interceptor class. registerRules then adds three points to the hook
 * registry. transformClasses reads each class's bytes through readClassBytes and passes them to
 * the transformer. A nonzero AgentRuntimeFlags.debugLoadTimeTransform cuts each loop short after
 * its first pass.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.init.ASuperClass;
import com.fenvetra.ee.agent.appagent.services.bciengine.init.IBCIEngineIntf;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NamedMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.PrefixMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InheritanceMatcher;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.List;

class BciInstrumentationSetup
{
    private static final Logger log;
    private static final String intfName;
    private static final String superName;

    /**
     * These three names form bootstrapClassNames, in the order transformClasses handles them;
     * primaryClassName is also the target of the named matcher.
     */
    private static final String primaryClassName;
    private static final String secondaryClassName;
    private static final String tertiaryClassName;
    private static final String[] bootstrapClassNames;

    /**
     * Built from decodedStrings[3] to [5]; all three go to the prefix matcher, and entry 0 is also
     * the value the named matcher compares against.
     */
    private static final String[] hookClassNames;

    /**
     * firstRule pairs slot 3 with slot 8, secondRule pairs 4 with 7, and thirdRule pairs 5 with 7
     * plus an extra array holding slot 6; allRules keeps that order for the inheritance matcher.
     */
    private static final RuleDescriptor firstRule;
    private static final RuleDescriptor secondRule;
    private static final RuleDescriptor thirdRule;
    private static final RuleDescriptor[] allRules;

    /**
     * registry supplies both the hook registry and the transformer; loader is the loader that
     * defined this class, used to find class bytes and as the parent of the transformer's loader.
     */
    private final EngineApi registry;
    private final ClassLoader loader;

    /**
     * This must be initialized here, above the static block, because Java runs static initializers
     * in textual order and the block writes into the array. Slots 0 and 2 are format strings for
     * the two error logs, slot 1 is the suffix added to resource paths, and slots 3 to 8 feed the
     * hook names and rules.
     */
    private static final String[] decodedStrings = new String[9];


    /**
     * Order matters here: the hook names and rules read slots 3 to 8, so they are built only after
     * all nine slots are filled.
     */
    static
    {
        primaryClassName = decodeString(decodeChars(""));
        secondaryClassName = decodeString(decodeChars(""));
        tertiaryClassName = decodeString(decodeChars(""));

        decodedStrings[0] = decodeString(decodeChars(""));
        decodedStrings[1] = decodeString(decodeChars(""));
        decodedStrings[2] = decodeString(decodeChars(""));
        decodedStrings[3] = decodeString(decodeChars(""));
        decodedStrings[4] = decodeString(decodeChars(""));
        decodedStrings[5] = decodeString(decodeChars(""));
        decodedStrings[6] = decodeString(decodeChars(""));
        decodedStrings[7] = decodeString(decodeChars(""));
        decodedStrings[8] = decodeString(decodeChars(""));

        log = Logger.getLogger(decodeString(decodeChars("")));

        intfName = IBCIEngineIntf.class.getName();
        superName = ASuperClass.class.getName();

        bootstrapClassNames = new String[] { primaryClassName, secondaryClassName, tertiaryClassName };

        hookClassNames = new String[] { decodedStrings[3], decodedStrings[4], decodedStrings[5] };

        firstRule = new RuleDescriptor(decodedStrings[3], decodedStrings[8]);
        secondRule = new RuleDescriptor(decodedStrings[4], decodedStrings[7]);
        thirdRule = new RuleDescriptor(decodedStrings[5], decodedStrings[7], new String[] { decodedStrings[6] });
        allRules = new RuleDescriptor[] { firstRule, secondRule, thirdRule };
    }

    BciInstrumentationSetup(final EngineApi registry) {
        this.registry = registry;
        this.loader = this.getClass().getClassLoader();
        // Binding in the constructor registers the interceptor class under its name before
        // registerRules can add any point that refers to it.
        InterceptorClassRegistryBoot.bindClass(BciEngineInitInterceptor.class.getName(), BciEngineInitInterceptor.class);
    }

    /**
     * Each of the three points is tied to BciEngineInitInterceptor: a prefix matcher on the
     * interface name with the hook names, an inheritance matcher on the superclass name with the
     * three rules, and a named matcher that tests primaryClassName for equality with the first
     * hook name.
     */
    void registerRules() {
        final InstrumentationPoint prefixPoint = new InstrumentationPoint(new PrefixMatcher(intfName, hookClassNames), BciEngineInitInterceptor.class);
        this.registry.getHookRegistry().addTarget(prefixPoint);
        final List<RuleDescriptor> rules = Arrays.asList(allRules);
        final InheritanceMatcher rule = new InheritanceMatcher(superName, rules);
        final InstrumentationPoint inheritancePoint = new InstrumentationPoint(rule, BciEngineInitInterceptor.class);
        this.registry.getHookRegistry().addTarget(inheritancePoint);
        final StringMatch match = new StringMatch(StringMatchType.EQUALS, hookClassNames[0]);
        final NamedMatcher namedMatcher = new NamedMatcher(primaryClassName, match);
        final InstrumentationPoint namedPoint = new InstrumentationPoint(namedMatcher, BciEngineInitInterceptor.class);
        this.registry.getHookRegistry().addTarget(namedPoint);
    }

    void transformClasses() {
        final int debug = AgentRuntimeFlags.debugLoadTimeTransform;
        final ClassFileTransformer transformer = this.registry.getTransformerConfig();
        final ProtectionDomain domain = this.getClass().getProtectionDomain();
        // With an empty URL list, this loader delegates every lookup to this.loader while giving
        // the transformer a loader object distinct from the agent's own.
        final URLClassLoader uloader = new URLClassLoader(new URL[0], this.loader);
        // A class whose bytes are not found is skipped without a log entry; a nonzero flag stops
        // the loop after the first name, whether or not it was found.
        for (final String clazzName : bootstrapClassNames) {
            final byte[] classdata = this.readClassBytes(clazzName);
            if (classdata != null) {
                try {
                    // ClassFileTransformer expects internal names like a/b/C, and a null
                    // class-being-redefined argument marks this as a first definition.
                    transformer.transform(uloader, clazzName.replace('.', '/'), null, domain, classdata);
                }
                catch (IllegalClassFormatException ex) {
                    BciInstrumentationSetup.log.error(String.format(decodedStrings[2], ex, clazzName), ex);
                }
            }
            if (debug != 0) {
                break;
            }
        }
    }

    /**
     * Returns the class file bytes found through this.loader, or null when the resource is missing
     * or reading fails. The thread's context loader is swapped to this.loader and restored in the
     * finally block, including on the early null return.
     */
    private byte[] readClassBytes(final String className) {
        final int debug = AgentRuntimeFlags.debugLoadTimeTransform;
        byte[] data = null;
        final Thread activeThread = Thread.currentThread();
        final ClassLoader origLoader = activeThread.getContextClassLoader();
        try {
            activeThread.setContextClassLoader(this.loader);
            final String classResource = className.replace('.', '/') + decodedStrings[1];
            final InputStream classStream = this.loader.getResourceAsStream(classResource);
            if (classStream == null) {
                return data;
            }
            try {
                final BufferedInputStream buffin = new BufferedInputStream(classStream);
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while (true) {
                    // Reads in chunks sized by available(); with the flag at zero, the loop ends
                    // once available() reports 0 or read returns -1. A 1200-byte resource reported
                    // as fully available is copied as one 1200-byte chunk, then the next pass sees
                    // 0 and stops.
                    final int available = buffin.available();
                    if (available == 0 && debug == 0) {
                        break;
                    }
                    final byte[] bytes = new byte[available];
                    final int numRead = buffin.read(bytes);
                    if (numRead < 0 && debug == 0) {
                        break;
                    }
                    if (numRead > 0) {
                        baos.write(bytes, 0, numRead);
                    }
                    // With a nonzero flag only one pass runs, so only the bytes of that first
                    // chunk are returned.
                    if (debug != 0) {
                        break;
                    }
                }
                buffin.close();
                baos.close();
                data = baos.toByteArray();
            }
            catch (IOException ioException) {
                // Slot 0 is formatted with the exception first and the class name second; data
                // stays null, so the caller skips this class.
                BciInstrumentationSetup.log.error(String.format(decodedStrings[0], ioException, className), ioException);
            }
        }
        finally {
            activeThread.setContextClassLoader(origLoader);
        }
        return data;
    }

    // Strings shorter than two characters get an extra XOR with 4 before decoding.
    private static char[] decodeChars(String str) {
        // A one-character input ends with a net XOR of 5, since decodeString then applies key 1 at
        // index 0 (4 ^ 1 = 5); longer inputs pass through unchanged.
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] ^= 4;
        }
        return result;
    }

    // Decodes with a rotating five-value XOR key.
    private static String decodeString(char[] input) {
        // The key depends only on the index modulo 5: index 7 gives 7 % 5 = 2 and key 105. XOR is
        // its own inverse, so running the loop twice restores the input.
        for (int i = 0, len = input.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 4;
                    break;
            }
            input[i] = (char)(input[i] ^ key);
        }
        // Interning returns the shared canonical instance, so equal decoded names are the same
        // object.
        return new String(input).intern();
    }
}
