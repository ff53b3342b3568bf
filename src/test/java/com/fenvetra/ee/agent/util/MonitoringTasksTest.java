/*
 * Checks three agent monitoring helpers: an object monitor that reads a configured static field
 * through an engine proxy, a stack trace recorder that logs bounded collections seen by a global
 * guard listener, and a config watcher that pushes a changed property into a collection's bounds.
 * Each test sets up shared state (a scheduler thread, a logger level and appender, a global
 * listener) and undoes it in a finally block, so later tests start from the same state.
 */
package com.fenvetra.ee.agent.util;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.util.collections.bounded.BoundsGuard;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.javaspecific.scheduler.Schedulers;
import com.fenvetra.ee.util.spi.ManagedExecutor;
import com.fenvetra.util.org.apache.log4j.Level;
import com.fenvetra.util.org.apache.log4j.SimpleLayout;
import com.fenvetra.util.org.apache.log4j.WriterAppender;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class MonitoringTasksTest {
	/**
	 * The public static field lets the monitor find the value by class and field name; a
	 * StringBuilder gives a distinct object that can be checked by identity.
	 */
	public static class Holder { public static final Object TARGET = new StringBuilder("t"); }

	@Test
	public void objectMonitorRecordsConfiguredStaticField() throws Exception {
		final String cls = Holder.class.getName();
		// The proxy answers every engine call with null except registerClasses, where it puts the
		// Holder class into the map passed as first argument so the configured class name can be
		// resolved.
		EngineApi engine = (EngineApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { EngineApi.class },
				new InvocationHandler() {
					@SuppressWarnings("unchecked")
					public Object invoke(Object p, Method m, Object[] a) throws Exception {
						if (m.getName().equals("registerClasses")) ((Map<String, Class>) a[0]).put(cls, Class.forName(cls));
						return null;
					}
				});
		final List<Object> seen = new ArrayList<Object>();
		ManagedExecutor executor = Schedulers.newScheduler(1);
		try {
			ObjectMonitorTask task = new ObjectMonitorTask(engine, executor, new EventRecorder() {
				public void record(Object instance, String className, String fieldName) {
					seen.add(instance);
					seen.add(className + "#" + fieldName);
				}
			});
			// The config entry is the class name, a '#', then the field name.
			task.loadConfig(cls + "#TARGET");
			task.run();
			assertEquals(2, seen.size());
			assertSame(Holder.TARGET, seen.get(0));
			assertEquals(cls + "#TARGET", seen.get(1));
			// After reset a second run records nothing, so the list keeps the two entries of the
			// first run: one instance and its label.
			task.reset();
			task.run();
			assertEquals(2, seen.size());
		} finally {
			// Stops the one-thread scheduler even when an assertion fails.
			executor.stopAll();
		}
	}

	@Test
	public void stackTraceRecorderLogsGuardsHoldingElements() {
		StringWriter out = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		// Raising the shared logger to DEBUG and attaching a StringWriter appender lets the test
		// read what the recorder logs.
		StackTraceRecorder.log.setLevel(Level.DEBUG);
		StackTraceRecorder.log.addAppender(appender);
		StackTraceRecorder recorder = StackTraceRecorder.getInstance();
		BoundsGuard.setGlobalListener(recorder);
		try {
			// The set is created after the global listener is installed; the logged text must name
			// both the collection type and its bounds policy.
			BoundedHashSet<Integer> set = new BoundedHashSet<Integer>(7, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
			set.add(1);
			recorder.run();
			assertTrue(out.toString(), out.toString().contains("BoundedHashSet"));
			assertTrue(out.toString().contains("SILENT_FAIL_BOUND_EXCEEDED"));
		} finally {
			// Puts back the listener, appender and level of the static logger so other tests see
			// the original setup.
			BoundsGuard.setGlobalListener(null);
			StackTraceRecorder.log.removeAppender(appender);
			StackTraceRecorder.log.setLevel(null);
		}
	}

	@Test
	public void serviceConfigWatcherPassesChangedLimitToRegisteredGuards() {
		BoundedHashSet<Integer> set = new BoundedHashSet<Integer>(1, BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
		ServiceConfigWatcher watcher = new ServiceConfigWatcher();
		// Only the "limit" property of "svc" is registered, bound to the set's bounds.
		watcher.register(new ServicePropertyKey("svc", "limit"), (BoundsState) set.getBounds());
		// A change to an unregistered property comes first, then "limit" is raised from 1 to 3.
		watcher.servicePropertyChanged("svc", "other", "9");
		watcher.servicePropertyChanged("svc", "limit", "3");
		// Five adds of 0 to 4 under a limit of 3 keep three elements; the silent-fail policy drops
		// the other two without throwing.
		for (int i = 0; i < 5; i++) set.add(i);
		assertEquals(3, set.size());
	}
}
