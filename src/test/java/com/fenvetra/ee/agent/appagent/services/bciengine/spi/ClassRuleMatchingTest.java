/*
 * Checks class-level matchers from the spi package against real JDK classes. boot runs once before
 * all tests and registers a KernelServiceProvider carrying a TransactionMonitor with
 * JavaAgentBootExtension. applies asks a rule both its settings condition and its scope, using a
 * ClassIdentity built from the class's loader and name. The cases cover name matching by four
 * StringMatch types and by name sets, supertypes and interfaces, annotations, interface
 * implementors, and the Or, Not, And and negation combinators.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ClassRuleMatchingTest {

    /**
     * Deprecated has runtime retention, so this nested class gives the annotation matcher a
     * positive case.
     */
    @Deprecated
    static class Marked {
    }

    @BeforeClass
    public static void boot() {
        KernelServiceProvider provider = new KernelServiceProvider(false);
        provider.setTransactionMonitor(new TransactionMonitor("app", "transactionmonitor", null, null));
        ((JavaAgentBootExtension) JavaAgentBootExtension.getInstance()).setBootServiceProvider(provider);
    }

    private static ClassIdentity id(Class<?> c) {
        return new ClassIdentity(c.getClassLoader(), c.getName());
    }

    private static ClassContext ctx(Class<?> c) {
        return new ClassContext(c, true, null);
    }

    /** What the scan asks of a rule: its class condition and its scope. */
    private static boolean applies(InstrumentationRule rule, Class<?> c) {
        return rule.getSettings().evaluate(id(c), ctx(c)) && rule.getScope().matches(id(c));
    }

    @Test
    public void classIsMatchedByName() {
        // Each pattern must accept java.util.ArrayList and reject java.lang.String. The REGEX
        // pattern's unescaped dots match any character, which includes the literal dots of the
        // name.
        String[][] cases = {{"EQUALS", "java.util.ArrayList"}, {"STARTSWITH", "java.util.Arr"},
                {"ENDSWITH", "ArrayList"}, {"REGEX", "java.util.Array.*"}};
        for (String[] c : cases) {
            NamedMatcher rule = new NamedMatcher(new StringMatch(StringMatchType.valueOf(c[0]), c[1]));
            assertTrue(c[0], applies(rule, ArrayList.class));
            assertFalse(c[0], applies(rule, String.class));
        }
        NameSetMatcher set = new NameSetMatcher(new String[] {"java.lang.String", "java.util.ArrayList"});
        assertTrue(set.matches(id(ArrayList.class)));
        assertFalse(set.matches(id(Integer.class)));
    }

    @Test
    public void classIsMatchedBySuperTypeOrAnnotation() {
        assertTrue(applies(new InheritanceMatcher("java.util.AbstractList"), ArrayList.class));
        assertTrue(applies(new InheritanceMatcher("java.util.RandomAccess"), ArrayList.class));
        assertFalse(applies(new InheritanceMatcher("java.util.AbstractList"), String.class));
        // A supertype name that resolves to no class matches nothing, even for a class with many
        // supertypes.
        assertFalse(applies(new InheritanceMatcher("no.such.Type"), ArrayList.class));

        assertTrue(applies(new AnnotationMatcher("java.lang.Deprecated"), Marked.class));
        assertFalse(applies(new AnnotationMatcher("java.lang.Deprecated"), ArrayList.class));
        assertFalse(applies(new AnnotationMatcher("java.lang.Deprecated"), Runnable.class)); // an interface: no superclass
        // an interface rule's class condition (IMPLEMENTS_INTERFACE) takes the loaded implementors
        assertTrue(applies(new PrefixMatcher("java.util.RandomAccess"), ArrayList.class));
        assertFalse(applies(new PrefixMatcher("java.util.RandomAccess"), String.class));
    }

    @Test
    public void conditionsCombine() {
        Condition2 list = new SuperTypeRule("java.util.List");
        Condition2 string = new ClassNameMatch(new StringMatch(StringMatchType.EQUALS, "java.lang.String"));
        Condition2 either = new OrCondition(list, string);
        for (Class<?> c : new Class<?>[] {ArrayList.class, String.class, Integer.class}) {
            // ArrayList passes through the List supertype and String passes by exact name, while
            // Integer fails both. NotCondition must return the exact inverse for each of the
            // three.
            boolean expected = c != Integer.class;
            assertEquals(expected, either.evaluate(id(c), ctx(c)));
            assertEquals(!expected, new NotCondition(either).evaluate(id(c), ctx(c)));
        }

        // id() passes the dotted name from getName, yet these patterns use slashes and still
        // match. That shows these matchers compare against the slash-separated form of the name.
        MethodMatcher util = new StringMatchRule(new StringMatch(StringMatchType.STARTSWITH, "java/util/"));
        MethodMatcher array = new NameMatchRule(new StringMatch(StringMatchType.CONTAINS, "Array"));
        MethodMatcher both = new AndMatcher2(util, array);
        assertTrue(both.matches(id(ArrayList.class)));
        assertFalse(both.matches(id(java.util.LinkedList.class)));
        assertTrue(new NegatedMatcher(both).matches(id(java.util.LinkedList.class)));
        // The prefix must stop at a package boundary: java/util matches java.util.ArrayList, while
        // java/uti, though a prefix of the string, does not.
        assertTrue(new PackagePrefixMatcher(new String[] {"java/util"}).matches(id(ArrayList.class)));
        assertFalse(new PackagePrefixMatcher(new String[] {"java/uti"}).matches(id(ArrayList.class)));
    }

    @Test
    public void contextOfBytesAloneFallsBackToTheNullMatcher() {
        // The proxy engine answers null to every call. A context built from bytes alone, with no
        // Class, must still report a non-null engine.
        EngineApi noEngine = (EngineApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EngineApi.class}, (p, m, a) -> null);
        assertNotNull(new ClassContext(null, true, new byte[0], noEngine).getEngine());
    }
}
