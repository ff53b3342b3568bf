/*
 * Checks that JmxServiceImpl holds registered MBeans until start, puts them on the platform MBean
 * server there and removes them on stop. Also checks that the shared MetricsCollector forwards
 * messages to its listener and builds a report from its settings.
 */
package com.fenvetra.ee.agent.appagent.services.jmxservice;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import javax.management.ObjectName;
import org.junit.Test;

public class JmxServiceTest {
    public interface ProbeMBean { int getValue(); }
    public static class Probe implements ProbeMBean { public int getValue() { return 7; } }

    @Test
    public void registersMBeansWithPlatformServerOnStart() throws Exception {
        JmxService service = new JmxServiceImpl();
        ObjectName name = new ObjectName("test.h9:type=Probe");
        service.registerMBean(new Probe(), name);
        // Before start, registerMBean must not reach the platform server.
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
        service.start();
        assertEquals(7, ManagementFactory.getPlatformMBeanServer().getAttribute(name, "Value"));
        assertEquals(1, ((Ordered) service.getLifecycle()).getOrder());
        service.stop();
        assertFalse(ManagementFactory.getPlatformMBeanServer().isRegistered(name));
    }

    @Test
    public void collectorPassesMessagesAndBuildsReport() {
        MetricsCollector c = MetricsCollector.getInstance();
        final List<String> got = new ArrayList<String>();
        c.setListener(got::add);
        c.logMessage("m1");
        assertEquals(1, got.size());
        c.setBufferSizeMb(2);
        c.setStart(40); c.setEnd(100);
        String report = c.buildReport("x");
        // With start 40 and end 100 the report must show 100 - 40 = 60, and with 2 MB it must show
        // 2 * BYTES_PER_MB bytes.
        assertTrue(report.contains("x") && report.contains("60") && report.contains(String.valueOf(2 * MetricsCollector.BYTES_PER_MB)));
        assertFalse(report, report.contains("-60")); // the duration is end minus start
        c.setEnabled(false);
        assertFalse(c.isActive());
        // The collector is a shared instance, so it is enabled again for any later use.
        c.setEnabled(true);
    }
}
