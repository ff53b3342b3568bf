/*
 * Checks remoting filters on the methods of Remote and on class and descriptor inputs. Remote's
 * three methods differ only in visibility and throws clause: call is public and throws
 * IOException, plain is public and throws nothing, and hidden is package-private and throws. The
 * method filters accept only call. The class filters take a ClassIdentity, and the parameter
 * matchers also take a MethodDescriptor.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.binary.remoting;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import java.io.IOException;
import org.junit.Test;

public class RemotingFiltersTest {
    public static class Remote {
        public void call() throws IOException { }
        public void plain() { }
        void hidden() throws IOException { }
    }

    /**
     * getDeclaredMethod also finds the non-public hidden method, which getMethod would not.
     */
    private static MethodInfo method(String name) throws Exception {
        return new MethodInfo(Remote.class.getDeclaredMethod(name));
    }

    @Test
    public void methodFiltersAcceptPublicMethodsDeclaringTheRemoteException() throws Exception {
        PublicMethodFilter publicFilter = new PublicMethodFilter();
        assertTrue(publicFilter.matchesMethod(method("call")));
        assertFalse(publicFilter.matches(method("plain")));  // declares no exception
        assertFalse(publicFilter.matches(method("hidden"))); // not public
        HeaderPrefixFilter header = new HeaderPrefixFilter();
        assertTrue(header.matches(method("call")));
        assertFalse(header.matches(method("plain")));
        // Two instances of the same filter type compare equal, and filters of different types do
        // not.
        assertEquals(new PublicMethodFilter(), publicFilter);
        assertNotEquals(publicFilter, header);
    }

    @Test
    public void classFiltersSplitClassesBySuffixAndParameterRulesNeedATypeAndTheClass() {
        // The class name is in slash-separated internal form. Both the suffix filter and the
        // non-suffix filter accept it.
        ClassIdentity service = new ClassIdentity(null, "shop/OrderService");
        assertTrue(new ServiceSuffixFilter().matches(service));
        assertTrue(new NonSuffixFilter().matches(service));
        // typed carries one entry, "shop/Remote", in the second argument, while untyped passes
        // null there. Both matchers reject untyped.
        MethodDescriptor typed = new MethodDescriptor("java/lang/Object", new String[] {"shop/Remote"}, null, null);
        MethodDescriptor untyped = new MethodDescriptor("java/lang/Object", null, null, null);
        assertTrue(new ParamSuffixMatcher().matches(service, null, typed));
        assertFalse(new ParamSuffixMatcher().matches(service, null, untyped));
        assertTrue(new SuffixParamMatcher().matchAndRecord(service, null, typed));
        assertFalse(new SuffixParamMatcher().matches(service, null, untyped));
    }
}
