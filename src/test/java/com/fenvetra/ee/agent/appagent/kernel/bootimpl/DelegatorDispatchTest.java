/*
 * Tests of the interceptor delegators that instrumented code calls into: the fast registry binding
 * instances by id, the EUM delegator routing header and footer injection by id, the fast delegator
 * with its reentrancy skipping and disable, and the slow delegator that creates interceptors by
 * name. Recording is a fast interceptor that logs its calls and, when given a delegator, re-enters
 * it from onMethodBegin to probe reentrancy handling. Several tests set static registries, so
 * state is shared across tests.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.EUMMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class DelegatorDispatchTest {
    static class Recording implements IFastMethodInterceptor {
        final int id;
        final List<String> calls = new ArrayList<>();

        /**
         * When set, onMethodBegin calls back into this delegator with method id 8 to simulate a
         * nested intercepted call.
         */
        FastMethodInterceptorDelegatorImpl delegator;

        Recording(int id) { this.id = id; }
        public int getInterceptorId() { return id; }
        public Object onMethodBegin(Object target, String className, String methodName, Object[] params, int methodId) {
            calls.add("begin " + methodName);
            if (delegator != null) delegator.safeOnMethodBegin(id, 8, target, className, "nested", params);
            // The begin result is handed back to onMethodEnd as beginResult, so the end entry
            // reads "state".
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
        // An id with no bound instance and a negative id are both reported as not to be
        // dispatched.
        assertTrue(registry.shouldNotDispatchFMID(200));
        assertTrue(registry.shouldNotDispatchFMID(-1));
        // Binding returns the interceptor's own id, 200, which from then on dispatches to that
        // instance.
        assertEquals(200, registry.bindFastInterceptorInstance(far));
        assertFalse(registry.shouldNotDispatchFMID(200));
        assertSame(far, registry.getFastInterceptorInstance(200));
        // Lookup by class name finds Recording, and String has no interceptor name, so null.
        assertSame(Recording.class, registry.getFastClass(Recording.class.getName()));
        assertNull(registry.getInterceptorName(String.class));
    }

    @Test
    public void eumInjectsThroughTheInjectorOfTheId() {
        EUMMethodInterceptorDelegatorImpl eum = new EUMMethodInterceptorDelegatorImpl();
        final List<String> seen = new ArrayList<>();
        // register returns the injector's id as an Object, cast here to Integer.
        int id = (Integer) eum.register(new EUMMethodInterceptorDelegatorBoot.Injector() {
            public void injectHeader(Object obj, byte[] enc, String type, Object in) { seen.add("header " + type); }
            public void injectFooter(Object obj, byte[] enc, String type, Object in) { seen.add("footer " + type); }
        });
        eum.safeParseAndInjectHeaderJS(null, "text/html", null, id);
        // id + 1 has no injector, so the footer call records nothing.
        eum.safeParseAndInjectFooterJS(null, "text/html", null, id + 1);
        assertEquals(List.of("header text/html"), seen);
    }

    @Test
    public void fastDelegatorDispatchesOnceAndSkipsReentrantCalls() {
        FastInterceptorClassRegistryBoot.setRegisteredImplementation(new FastInterceptorClassRegistry());
        // The interceptor id is the IgnoreReentrantCheckOnBeginMarker ordinal plus one, taken from
        // the registry's Id enum rather than a literal.
        Recording rec = new Recording(FastInterceptorClassRegistry.Id.IgnoreReentrantCheckOnBeginMarker.ordinal() + 1);
        FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(rec);
        FastMethodInterceptorDelegatorImpl fast = new FastMethodInterceptorDelegatorImpl();
        rec.delegator = fast;
        // The direct and the privileged call paths must record the same sequence.
        for (boolean privileged : new boolean[] {false, true}) {
            fast.setUsePrivilegedAction(privileged);
            Object state = fast.safeOnMethodBegin(rec.id, 7, this, "C", "m", null);
            fast.safeOnMethodEnd(rec.id, 7, this, "C", "m", null, state, null, "ret");
        }
        // Each round records one begin and one end only: the nested call with id 8 from
        // onMethodBegin is skipped as reentrant.
        assertEquals(List.of("begin m", "end m state ret", "begin m", "end m state ret"), rec.calls);
        // An id with no bound interceptor makes begin return null.
        assertNull(fast.safeOnMethodBegin(rec.id + 1, 7, this, "C", "m", null));
        fast.disable();
        // After disable, begin returns a non-null value without calling the interceptor, and end
        // with that value records nothing, so the count stays at 4.
        Object sentinel = fast.safeOnMethodBegin(rec.id, 7, this, "C", "m", null);
        assertNotNull(sentinel);
        fast.safeOnMethodEnd(rec.id, 7, this, "C", "m", null, sentinel, null, null);
        assertEquals(4, rec.calls.size());
    }

    public static class Slow extends AMethodInterceptor {
        /**
         * Static because the delegator creates its own Slow instance by name; the list also keeps
         * entries across test runs in the same JVM.
         */
        static final List<String> calls = new ArrayList<>();
        /**
         * getTransformationId gives the id passed at creation, 42 here.
         */
        public void onMethodBegin(MethodExecutionEnvironment env) { calls.add("begin " + getTransformationId()); }
        public void onMethodEnd(MethodExecutionEnvironment env) { calls.add("end " + env.getReturnValue()); }
        public String getName() { return "slow"; }
        public String getDescription() { return "records calls"; }
        public int getPriority() { return 1; }
    }

    @Test
    public void slowDelegatorCreatesTheNamedInterceptorAndCallsItDirectlyOrPrivileged() {
        // The factory and the later lookup both see this binding through new registry objects, so
        // the binding is held in shared state.
        new InterceptorClassRegistry().bindClass("slow", Slow.class);
        MethodInterceptorDelegatorImpl d = (MethodInterceptorDelegatorImpl) new MethodInterceptorDelegatorFactoryImpl()
                .createMethodDelegatorInterceptor(new String[] {"slow"}, new int[] {42});
        // Environment for target this, class C, method m and no parameters.
        MethodExecutionEnvironment env = new MethodExecutionEnvironment(this, "C", "m", new Object[0]);
        env.setReturnValue("r");
        for (boolean privileged : new boolean[] {false, true}) {
            d.setUsePrivilegedAction(privileged);
            d.safeOnMethodBegin(env);
            d.safeOnMethodEndNormal(env);
        }
        // Begin logs the transformation id and end logs the environment's return value, once per
        // mode.
        assertEquals(List.of("begin 42", "end r", "begin 42", "end r"), Slow.calls);
        assertEquals(Slow.class.getName(), new InterceptorClassRegistry().getInterceptorClassName("slow"));
    }
}
