/*
 * Installs a dynamic-proxy BootServiceProvider that records every method call. It then checks that
 * LoggerFactoryImpl produces a DiagnosticLogger that shows debug output only between enter() and
 * exit(). It also checks that info and error events reach the log sender and the error handler.
 * clear() removes the provider after each test because the boot extension is shared.
 */
package com.fenvetra.ee.agent.util;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import com.fenvetra.util.org.apache.log4j.Level;
import com.fenvetra.util.org.apache.log4j.Logger;
import com.fenvetra.util.org.apache.log4j.SimpleLayout;
import com.fenvetra.util.org.apache.log4j.WriterAppender;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class DiagnosticLoggerTest {
	@After
	public void clear() {
		JavaAgentBootExtension.getInstance().setBootServiceProvider(null);
	}

	@Test
	public void forwardsEventsAndForcesDebugInsideDiagnosticSection() {
		final List<String> calls = new ArrayList<String>();
		InvocationHandler recorder = new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				// Records the method name, plus ":" and the second argument when the call has
				// three arguments, for example "sendLogEvent:note".
				calls.add(m.getName() + (a != null && a.length == 3 ? ":" + a[1] : ""));
				// isLogSenderAvailable answers true because its name starts with "isLog", and
				// safeIsHandleErrorAlreadyCalled answers false, so errors still go to the handler.
				if (m.getName().equals("isLogSenderAvailable") || m.getName().equals("safeIsHandleErrorAlreadyCalled"))
					return m.getName().startsWith("isLog");
				// Both factory calls return one proxy that implements LogSender and
				// SafeErrorHandler with this same handler, so calls on it are recorded too.
				if (m.getName().equals("getLogSender") || m.getName().equals("createErrorHandler"))
					return Proxy.newProxyInstance(getClass().getClassLoader(),
							new Class[] { BootServiceProvider.LogSender.class, SafeErrorHandler.class }, this);
				return null;
			}
		};
		JavaAgentBootExtension.getInstance().setBootServiceProvider((BootServiceProvider) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { BootServiceProvider.class }, recorder));
		Logger log = Logger.getLogger("diag.test", new LoggerFactoryImpl());
		assertTrue(log instanceof DiagnosticLogger);
		StringWriter out = new StringWriter();
		log.addAppender(new WriterAppender(new SimpleLayout(), out));
		// Additivity off keeps parent appenders out. Level INFO hides debug output outside the
		// diagnostic section.
		log.setAdditivity(false);
		log.setLevel(Level.INFO);

		log.debug("hidden");
		DiagnosticLogger.enter();
		assertTrue(log.isDebugEnabled());
		log.debug("shown");
		DiagnosticLogger.exit();
		assertFalse(log.isDebugEnabled());
		assertFalse(out.toString().contains("hidden"));
		assertTrue(out.toString().contains("DEBUG - shown"));

		log.info("note");
		assertTrue(calls.contains("sendLogEvent:note"));
		log.error("bad", new RuntimeException());
		assertTrue(calls.contains("sendLogEvent:bad"));
		// The error's throwable class name is recorded as the second argument of safeHandleError.
		assertTrue(calls.contains("safeHandleError:java.lang.RuntimeException"));
	}
}
