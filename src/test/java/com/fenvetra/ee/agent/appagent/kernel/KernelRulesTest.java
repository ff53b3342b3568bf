/*
 * Unit tests of kernel rules: how agent options are laid over a channel's service configuration,
 * how property change events reach listeners by service and property, and how the kernel's error
 * handler copes with errors raised while it is logging.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import com.fenvetra.ee.agent.util.LogAdapter;
import com.fenvetra.util.org.apache.log4j.Level;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class KernelRulesTest {
    @Test
    public void optionsAreLaidOverTheChannelsConfiguration() {
        Map<String, String> channelProps = new HashMap<>();
        channelProps.put("a", "channel");
        channelProps.put("b", "channel");
        // The stub channel returns the same properties and class filter list for any service name.
        ConfigManager cm = new ConfigManager(name -> new ServiceConfig(name, "test", channelProps, List.of("x.*")));
        // Parts are split at commas and trimmed; "malformed" has no "=" and no value before it, so
        // it is dropped, while " B#b" joins the rule value.
        Map<String, String> options = JavaAgent.parseOptions("malformed,b=option, c = 3,rule=A#a, B#b");
        ServiceConfig config = JavaAgent.configFor(cm, "svc", options);
        assertEquals("channel", config.getProperties().get("a"));
        // An option overrides the channel value for the same key, while "a", set only by the
        // channel, keeps the channel value.
        assertEquals("option", config.getProperties().get("b"));
        assertEquals("3", config.getProperties().get("c"));
        assertEquals("A#a,B#b", config.getProperties().get("rule")); // a part without '=' continues the value before it
        assertFalse(config.getProperties().containsKey("malformed"));
        assertEquals(List.of("x.*"), config.getClassFilters());
    }

    @Test
    public void propertyChangesReachOnlyTheListenersOfThatProperty() {
        // The provider returns null because this test needs no channel configuration.
        ConfigManager cm = new ConfigManager(name -> null);
        List<String> seen = new ArrayList<>();
        BootService listener = (service, property, value) -> seen.add(service + "/" + property + "=" + value);
        cm.registerConfigPropertyChangeListener("svc", new String[] {"p1", "p2"}, listener);
        // Only p2 on svc matches a registration; p3 was never registered and "other" is a
        // different service.
        cm.propertyChanged("svc", "p2", "v");
        cm.propertyChanged("svc", "p3", "w");
        cm.propertyChanged("other", "p1", "z");
        assertEquals(List.of("svc/p2=v"), seen);
    }

    @Test
    public void errorHandlerLogsOnceAndIgnoresErrorsRaisedWhileLogging() {
        final List<Object> logged = new ArrayList<>();
        final SafeErrorHandler[] handler = new SafeErrorHandler[1];
        // Proxy logger whose log call first checks that the handler is marked busy and then
        // reports a nested error, which must not be logged.
        LogAdapter log = (LogAdapter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {LogAdapter.class}, (p, m, a) -> {
            if (m.getName().equals("log")) {
                logged.add(a[0]);
                assertTrue(handler[0].safeIsHandleErrorAlreadyCalled());
                handler[0].safeHandleError("nested", null, Level.ERROR);
            }
            return null;
        });
        // Handler built by the kernel's service provider around the proxy logger.
        handler[0] = new KernelServiceProvider(true).createErrorHandler(log);
        handler[0].safeHandleError("first", new RuntimeException(), Level.ERROR);
        assertEquals(List.of("first"), logged);
        // The busy flag is cleared after the outer call returns, even though a nested call ran
        // inside it.
        assertFalse(handler[0].safeIsHandleErrorAlreadyCalled());
    }
}
