package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.AgentEntryPoint;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastMethodInterceptorDelegatorImpl;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.InterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.MethodInterceptorDelegatorFactoryImpl;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.MethodInterceptorDelegatorImpl;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NamedMatcher;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.util.org.apache.log4j.Logger;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;

/** InterceptorRegistrar binds the interceptors of a BindingSet, hands its points to the engine, and the delegators reach them. */
public class InterceptorRegistrarTest {
    static final List<String> calls = new ArrayList<>();

    public static class Fast extends AbstractBciMethodInterceptor {
        public Object onMethodBeginTracked(Object t, String c, String m, Object[] p, int id) { calls.add("begin " + m); return "s"; }
        public void onMethodEndTracked(Object t, Object r, String c, String m, Object[] p, Throwable e, Object s, int id) { calls.add("end " + m); }
        public int getInterceptorId() { return 150; }
        public String getName() { return "fast"; }
        public String getDescription() { return "fast"; }
    }

    public static class Slow extends AMethodInterceptor {
        public void onMethodBegin(MethodExecutionEnvironment env) { calls.add("slow " + env.getMethodName()); }
        public void onMethodEnd(MethodExecutionEnvironment env) { }
        public String getName() { return "slow"; }
        public String getDescription() { return "slow"; }
        public int getPriority() { return 1; }
    }

    private static InstrumentationPoint point(String method, Class<?> interceptor) {
        return new InstrumentationPoint(new NamedMatcher("app.Target", new StringMatch(StringMatchType.EQUALS, method)), interceptor);
    }

    @Before
    public void setUp() {
        FastInterceptorClassRegistryBoot.setRegisteredImplementation(new FastInterceptorClassRegistry());
        InterceptorClassRegistryBoot.setRegisteredImplementation(new InterceptorClassRegistry());
        calls.clear();
    }

    @Test
    public void bindsInterceptorsAndHandsPointsToTheEngine() throws Exception {
        JavaAgentBootExtension.getInstance().setBootServiceProvider(new KernelServiceProvider(false));
        AgentContext registry = new AgentContext(null, null, null);
        List<Set<?>> applied = new ArrayList<>();
        EngineApi engine = (EngineApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EngineApi.class}, (p, m, a) -> {
            if (m.getName().equals("getHookRegistry")) return registry;
            if (m.getName().equals("updateInstrumentation")) { applied.add((Set<?>) a[0]); return true; }
            return null;
        });
        InstrumentationPoint fast = point("run", Fast.class), slow = point("stop", Slow.class);
        InterceptorRegistrar registrar = new InterceptorRegistrar(Logger.getLogger("test"), engine,
                new BindingSet("set", new HashSet<>(Arrays.asList(fast, slow))));
        assertTrue(FastInterceptorClassRegistryBoot.getFastInterceptorInstance(150) instanceof Fast);
        assertEquals(Slow.class, InterceptorClassRegistry.lookupClass(Slow.class.getName()));

        registrar.start();
        assertEquals(Set.of(fast, slow), registry.getTargets());
        assertEquals(List.of(Set.of(fast, slow)), applied);

        FastMethodInterceptorDelegatorImpl delegator = new FastMethodInterceptorDelegatorImpl();
        Object state = delegator.safeOnMethodBegin(150, 1, this, "app.Target", "run", null);
        delegator.safeOnMethodEnd(150, 1, this, "app.Target", "run", null, state, null, null);
        MethodInterceptorDelegatorImpl slowDelegator = (MethodInterceptorDelegatorImpl) new MethodInterceptorDelegatorFactoryImpl()
                .createMethodDelegatorInterceptor(new String[] {Slow.class.getName()}, new int[] {2});
        slowDelegator.safeOnMethodBegin(new MethodExecutionEnvironment(this, "app.Target", "stop", new Object[0]));
        assertEquals(List.of("begin run", "end run", "slow stop"), calls);
    }

    @Test
    public void inPremainPointsGoStraightToTheRegistry() {
        AgentEntryPoint.setInPreMain(true);
        try {
            JavaAgentBootExtension.getInstance().setBootServiceProvider(new KernelServiceProvider(true));
            AgentContext registry = new AgentContext(null, null, null);
            EngineApi engine = (EngineApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EngineApi.class},
                    (p, m, a) -> m.getName().equals("getHookRegistry") ? registry : null);
            InstrumentationPoint p = point("run", Fast.class);
            new InterceptorRegistrar(Logger.getLogger("test"), engine, new BindingSet("set", Set.of(p))).initialize();
            assertEquals(Set.of(p), registry.getTargets());
        } finally {
            AgentEntryPoint.setInPreMain(false);
        }
    }
}
