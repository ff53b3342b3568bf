/*
 * Checks method matchers against ArrayList methods wrapped in MethodInfo, and class-aware method
 * rules through matchAndRecord with a hand-built ClassIdentity and MethodDescriptor. It covers a
 * name prefix, a name set, name-and-descriptor pairs, Or and And combinations, and equality of
 * combinators whose operands are given in either order.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MethodRuleMatchingTest {

    private static MethodInfo method(String name, Class<?>... params) throws Exception {
        return new MethodInfo(ArrayList.class.getMethod(name, params));
    }

    @Test
    public void methodIsMatchedByNameAndParameters() throws Exception {
        AbstractMatcher byName = new StringMatchFilter2(new StringMatch(StringMatchType.STARTSWITH, "add"));
        assertTrue(byName.matchesMethod(method("addAll", java.util.Collection.class)));
        assertFalse(byName.matchesMethod(method("remove", Object.class)));
        AbstractMatcher set = new SetNameMatcher(new HashSet<String>(Arrays.asList("size", "clear")));
        assertTrue(set.matchesMethod(method("size")));
        assertFalse(set.matchesMethod(method("isEmpty")));

        // The JVM descriptor (ILjava/lang/Object;)V is add(int, Object). add(Object) has
        // descriptor (Ljava/lang/Object;)Z, so the second assertion fails on both the parameters
        // and the return type.
        AbstractMatcher byParams = new PairSetMatcher(new MethodSignature[] {new MethodSignature("add", "(ILjava/lang/Object;)V")});
        assertTrue(byParams.matchesMethod(method("add", int.class, Object.class)));
        assertFalse(byParams.matchesMethod(method("add", Object.class)));
        AbstractMatcher get = new WrappedRule(new MethodSignature("get", "(I)Ljava/lang/Object;"));
        AbstractMatcher either = new OrMatcher2(byParams, get);
        assertTrue(either.matchesMethod(method("get", int.class)));
        assertFalse(either.matchesMethod(method("add", Object.class)));
        // A set of size 1 requires equals and hashCode to ignore operand order. The same holds for
        // AndRule below.
        assertEquals(1, new HashSet<Object>(Arrays.asList(either, new OrMatcher2(get, byParams))).size()); // operands in either order
    }

    @Test
    public void methodRulesTakeNameAnnotationsAndTypesOfTheClass() {
        ClassIdentity id = new ClassIdentity(null, "com/example/OrderBean");
        // md names java/lang/Object, the type com/example/OrderRemote and one Stateless
        // annotation, and each rule below is checked against these names.
        MethodDescriptor md = new MethodDescriptor("java/lang/Object", new String[] {"com/example/OrderRemote"},
                new AnnotationSpec[] {new AnnotationSpec("Ljavax/ejb/Stateless;", true, Collections.<String, Object>emptyMap())}, null);
        MethodRule annotated = new AnnotationMatch("Ljavax/ejb/Stateless;");
        MethodRule type = new ParameterMatch(new StringMatch(StringMatchType.ENDSWITH, "Remote"));
        assertTrue(new AndRule(annotated, type).matchAndRecord(id, null, md));
        assertEquals(1, new HashSet<Object>(Arrays.asList(new AndRule(annotated, type), new AndRule(type, annotated))).size());
        assertFalse(new AnnotationMatch("Ljavax/ejb/Stateful;").matchAndRecord(id, null, md));
        assertTrue(new ParameterMatchRule(new StringMatch(StringMatchType.CONTAINS, "ejb")).matchAndRecord(id, null, md));
        // The dotted pattern java.lang.Object matches the slash form given in md, so this rule
        // compares dotted names.
        assertTrue(new MethodNameRule(new StringMatch(StringMatchType.EQUALS, "java.lang.Object")).matchAndRecord(id, null, md));
        assertFalse(new ExactNameMatch("java.lang.Number").matchAndRecord(id, null, md));
    }
}
