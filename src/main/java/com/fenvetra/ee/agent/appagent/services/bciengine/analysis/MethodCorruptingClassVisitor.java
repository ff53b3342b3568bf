/*
 * Reads JVM system properties once at class initialization to build per-class rules naming methods
 * to corrupt and the corruption type for each. When wrapped around a class visitor, it routes each
 * method that has a rule through a CorruptionVisitor, and every other method goes straight to the
 * next visitor. Rules are keyed by the dotted class name as a HashedName, then by a
 * CorruptibleName built from the method name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.ClassVisitor;
import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.ee.agent.util.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class MethodCorruptingClassVisitor extends ClassVisitor implements ClassSpec {

    /**
     * Only system property keys starting with this prefix are read as rules.
     */
    private static final String propertyPrefix;
    /**
     * Maps each class to method entries stored as key and value at once, so looking up with a
     * CorruptibleName built from the name alone returns the stored entry with its corruption type.
     */
    private static final Map<HashedName, Map<CorruptibleName, CorruptibleName>> corruptionRules;
    private final String className;
    private final Map<CorruptibleName, CorruptibleName> methodRules;
    private final Logger2 reporter;
    private static final String[] decodedStrings;

    static {

        propertyPrefix = decodeString("");
        String[] strings = new String[2];
        strings[0] = decodeString("");
        strings[1] = decodeString("");
        decodedStrings = strings;
        corruptionRules = new HashMap<HashedName, Map<CorruptibleName, CorruptibleName>>();

        Properties props = new Properties();
        // Iterates over a copy of the system properties, so changes to them during the loop do not
        // affect it; properties set after class initialization are never read.
        props.putAll(System.getProperties());

        for (Object o : props.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            String key = (String) e.getKey();
            String val = (String) e.getValue();

            if (key.startsWith(propertyPrefix)) {
                // A value becomes a rule only when it splits into exactly three non-empty parts:
                // class name, method name and corruption type name.
                String[] values = val.split("");
                //We should have three pieces of data:
                //The first would be the Class name
                //the second would be the name of the method to corrupt
                //the third would be a particular corruption type
                if (values.length == 3) {

                    if ((values[0].length() > 0) && (values[1].length() > 0) && (values[2].length() > 0)) {
                        MethodCorruptor.CorruptionType corruption = CorruptionVisitor.findType(values[2]);

                        // An unrecognized corruption type name makes findType return null, and the
                        // entry is skipped.
                        if (corruption != null) {
                            HashedName hashedClassName = new HashedName(values[0]);

                            Map<CorruptibleName, CorruptibleName> methodRules = corruptionRules.get(hashedClassName);
                            // Several properties naming the same class are merged into one method
                            // map.
                            if (methodRules == null) {
                                methodRules = new HashMap<CorruptibleName, CorruptibleName>();
                                corruptionRules.put(hashedClassName, methodRules);
                            }

                            CorruptibleName cn = new CorruptibleName(values[1], corruption);
                            methodRules.put(cn, cn);
                        }
                    }
                }
            }
        }
    }

    public MethodCorruptingClassVisitor(String className, ClassVisitor cv, Logger2 reporter) {
        super(Opcodes.ASM5, cv);
        this.className = className;
        this.reporter = reporter;
        // Rules are looked up once per class; the reporter is told only when rules exist and a
        // reporter was given.
        this.methodRules = findRules(className);
        if (methodRules != null && reporter != null) {
            reporter.report(decodedStrings[1] + className + decodedStrings[0]);
        }
    }

    private static final Map<CorruptibleName, CorruptibleName> findRules(String className) {
        Map<CorruptibleName, CorruptibleName> rules = null;
        {
            // Replaces '/' with '.' so an internal name such as "com/x/Foo" matches a rule written
            // as "com.x.Foo".
            HashedName hashedClassName = new HashedName(className.replace('/', '.'));
            rules = corruptionRules.get(hashedClassName);
        }
        return rules;
    }

    /**
     * Determines whether corruption rules are configured for the given class.
     *
     * @return true if corruption rules are in place, false otherwise
     */
    public static boolean hasRules(String className) {
        // Lets callers check for rules before wrapping a class visitor at all.
        return findRules(className) != null;
    }

    public String getClassName() {
        return className;
    }


    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // The next visitor is always called first, so the method is still emitted; a matching rule
        // only wraps the returned visitor.
        MethodVisitor realVisitor = cv.visitMethod(access, name, desc, signature, exceptions);
        MethodVisitor toReturn = null;

        if (this.methodRules != null) {
            CorruptibleName candidate = new CorruptibleName(name);
            candidate = methodRules.get(candidate);

            if (candidate != null) {
                // Receives the stored entry's corruption type and this visitor as the ClassSpec.
                toReturn = new CorruptionVisitor(name, candidate.corruption, realVisitor, reporter, this);
            }
        }

        return toReturn != null ? toReturn : realVisitor;
    }

    private static String decodeString(String in) {
        // XORs each character with a constant chosen by its index mod 5 and returns the interned
        // result.
        char[] buf = in.toCharArray();
        for (int i = 0, l = buf.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    buf[i] = (char) (buf[i] ^ 0x26);
                    break;
                case 1:
                    buf[i] = (char) (buf[i] ^ 0x5A);
                    break;
                case 2:
                    buf[i] = (char) (buf[i] ^ 0x44);
                    break;
                case 3:
                    buf[i] = (char) (buf[i] ^ 0x21);
                    break;
                case 4:
                default:
                    buf[i] = (char) (buf[i] ^ 0x3C);
                    break;
            }
        }
        return new String(buf).intern();
    }
}
