/*
 * Checks that an interceptor bound in the boot registry is reached by the fast delegator through
 * its id. The test installs a kernel service provider and a registry implementation, then binds
 * the Recording interceptor, whose calls list logs each begin and end it receives. The state that
 * begin returns is passed back into end together with the call's return value. A begin that throws
 * yields null instead of propagating. A final check ties the engine init interceptor's id to the
 * ordinal of its registry enum constant.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastMethodInterceptorDelegatorImpl;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** An engine interceptor (AbstractBciMethodInterceptor) bound in the boot registry is reached through the fast delegator. */
public class FastInterceptorDispatchTest {
    public static class Recording extends AbstractBciMethodInterceptor {
        final List<String> calls = new ArrayList<>();
        public Object onMethodBeginTracked(Object t, String c, String m, Object[] p, int id) {
            // Throwing here lets the test check that a failing begin neither escapes the delegator
            // nor adds to calls.
            if (m.equals("fail")) throw new IllegalStateException("begin fails");
            calls.add("begin " + c + "." + m + " " + p.length);
            return "state";
        }
        public void onMethodEndTracked(Object a, Object b, String c, String m, Object[] p, Throwable e, Object d, int id) {
            calls.add("end " + m + " target " + (a instanceof FastInterceptorDispatchTest) + " return " + b + " state " + d);
        }
        public int getInterceptorId() { return 120; }
        public String getName() { return "recording"; }
        public String getDescription() { return "records calls"; }
    }

    @Test
    public void boundInterceptorGetsBeginAndEndAndItsFailuresStayInside() {
        JavaAgentBootExtension.getInstance().setBootServiceProvider(new KernelServiceProvider(false));
        FastInterceptorClassRegistryBoot.setRegisteredImplementation(new FastInterceptorClassRegistry());
        Recording rec = new Recording();
        FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(rec);
        assertEquals(120, FastInterceptorClassRegistry.lookupId(Recording.class.getName()));
        // A class name that was never bound looks up as -1.
        assertEquals(-1, FastInterceptorClassRegistry.lookupId(String.class.getName()));

        FastMethodInterceptorDelegatorImpl delegator = new FastMethodInterceptorDelegatorImpl();
        // The object begin returns is the state later handed to end.
        Object state = delegator.safeOnMethodBegin(120, 3, this, "app.Target", "run", new Object[] {"x"});
        delegator.safeOnMethodEnd(120, 3, this, "app.Target", "run", new Object[] {"x"}, state, null, "done");
        assertNull(delegator.safeOnMethodBegin(120, 3, this, "app.Target", "fail", new Object[0]));
        // The fail call leaves no entry, so exactly two calls are recorded: begin with one
        // parameter, then end with target, return value and state.
        assertEquals(List.of("begin app.Target.run 1", "end run target true return done state state"), rec.calls);

        BciEngineInitInterceptor init = new BciEngineInitInterceptor();
        assertEquals(FastInterceptorClassRegistry.Id.BCIEngineInitInterceptor.ordinal(), init.getInterceptorId());
        assertFalse(init.usesInlineInterceptor());
    }
}
