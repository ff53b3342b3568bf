package com.fenvetra.ee.agent.appagent.services.bciengine;

import static com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.InterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.PrefixMatcher;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.util.org.apache.log4j.Logger;
import java.util.ArrayList;
import java.util.LinkedList;
import org.junit.BeforeClass;
import org.junit.Test;

public class MatchFactoryTest {

    @Deprecated
    public static class Marked {
        public void run() {}
    }

    public static class Probe extends AMethodInterceptor {
        public void onMethodBegin(MethodExecutionEnvironment env) {}
        public void onMethodEnd(MethodExecutionEnvironment env) {}
        public String getName() { return "probe"; }
        public String getDescription() { return ""; }
        public int getPriority() { return 0; }
    }

    @BeforeClass
    public static void boot() {
        KernelServiceProvider provider = new KernelServiceProvider(false);
        provider.setTransactionMonitor(new TransactionMonitor("app", "transactionmonitor", null, null));
        ((JavaAgentBootExtension) JavaAgentBootExtension.getInstance()).setBootServiceProvider(provider);
    }

    private static InstrumentationRule rule(POJOMatchType type, String cls, String method, String... params) {
        return MatchFactory.createMethodMatcher(new POJOMethodDefinition(type, cls, method, params), Logger.getLogger("test"));
    }

    /** Whether the rule selects the class and, within it, the method. */
    private static boolean applies(InstrumentationRule rule, Class<?> c, String method, Class<?>... params) throws Exception {
        ClassIdentity id = new ClassIdentity(c.getClassLoader(), c.getName());
        return rule.getSettings().evaluate(id, new ClassContext(c, true, null)) && rule.getScope().matches(id)
                && rule.getMatcher().matchesMethod(new MethodInfo(c.getMethod(method, params)));
    }

    @Test
    public void buildsTheRuleOfEachMatchType() throws Exception {
        InstrumentationRule byName = rule(MATCHES_CLASS, "java.util.ArrayList", "size");
        assertTrue(applies(byName, ArrayList.class, "size"));
        assertFalse(applies(byName, LinkedList.class, "size"));
        assertFalse(applies(byName, ArrayList.class, "clear"));

        InstrumentationRule byInterface = rule(IMPLEMENTS_INTERFACE, "java.util.RandomAccess", "get");
        assertTrue(byInterface instanceof PrefixMatcher);
        assertTrue(byInterface.getMatcher().matchesMethod(new MethodInfo(ArrayList.class.getMethod("get", int.class))));
        assertFalse(byInterface.getMatcher().matchesMethod(new MethodInfo(ArrayList.class.getMethod("size"))));

        InstrumentationRule bySuper = rule(INHERITS_FROM_CLASS, "java.util.AbstractList", "clear");
        assertTrue(applies(bySuper, ArrayList.class, "clear"));
        assertFalse(applies(bySuper, ArrayList.class, "size"));
        assertFalse(applies(bySuper, java.util.HashSet.class, "clear"));

        InstrumentationRule byAnnotation = rule(HAS_CLASS_ANNOTATION, "java.lang.Deprecated", "run");
        assertTrue(applies(byAnnotation, Marked.class, "run"));
        assertFalse(applies(byAnnotation, Thread.class, "run"));
    }

    @Test
    public void findsTheRegisteredInterceptorClass() {
        IFastInterceptorClassRegistry saved = FastInterceptorClassRegistryBoot.getRegisteredImplementation();
        try {
            FastInterceptorClassRegistryBoot.setRegisteredImplementation(new FastInterceptorClassRegistry());
            InterceptorClassRegistry.register("test.probe", new Probe());
            assertEquals(Probe.class, MatchFactory.findInterceptorClass("test.probe"));
            assertNull(MatchFactory.findInterceptorClass("test.unknown"));
        } finally {
            FastInterceptorClassRegistryBoot.setRegisteredImplementation(saved);
        }
    }
}
