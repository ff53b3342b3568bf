package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.EUMMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptor;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DelegatorDispatchTest {
    static class Recording implements IFastMethodInterceptor {
        final int id;
        final List<String> calls = new ArrayList<>();

        Recording(int id) { this.id = id; }
        public int getInterceptorId() { return id; }
        public Object onMethodBegin(Object target, String className, String methodName, Object[] params, int methodId) {
            calls.add("begin " + methodName);
            return "state";
        }
        public void onMethodEnd(Object beginResult, Object target, String className, String methodName, Object[] params, Throwable thrown, Object returnValue, int methodId) {
            calls.add("end " + methodName + " " + beginResult + " " + returnValue);
        }
    }

    @Test
    public void fastRegistryDispatchesOnlyBoundIdsAndGrows() {
        FastInterceptorClassRegistry registry = new FastInterceptorClassRegistry();
        Recording far = new Recording(200);
        assertTrue(registry.shouldNotDispatchFMID(200));
        assertTrue(registry.shouldNotDispatchFMID(-1));
        assertEquals(200, registry.bindFastInterceptorInstance(far));
        assertFalse(registry.shouldNotDispatchFMID(200));
        assertSame(far, registry.getFastInterceptorInstance(200));
        assertSame(Recording.class, registry.getFastClass(Recording.class.getName()));
        assertNull(registry.getInterceptorName(String.class));
    }

    @Test
    public void eumInjectsThroughTheInjectorOfTheId() {
        EUMMethodInterceptorDelegatorImpl eum = new EUMMethodInterceptorDelegatorImpl();
        final List<String> seen = new ArrayList<>();
        int id = (Integer) eum.register(new EUMMethodInterceptorDelegatorBoot.Injector() {
            public void injectHeader(Object obj, byte[] enc, String type, Object in) { seen.add("header " + type); }
            public void injectFooter(Object obj, byte[] enc, String type, Object in) { seen.add("footer " + type); }
        });
        eum.safeParseAndInjectHeaderJS(null, "text/html", null, id);
        eum.safeParseAndInjectFooterJS(null, "text/html", null, id + 1);
        assertEquals(List.of("header text/html"), seen);
    }
}
