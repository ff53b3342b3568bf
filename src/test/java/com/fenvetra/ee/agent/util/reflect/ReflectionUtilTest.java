/*
 * Checks reflective access helpers: building objects with or without constructor arguments,
 * reading and writing fields including a private one of the superclass, calling methods directly
 * and through a cache, and subtype checks by class name. The failure test installs a proxy boot
 * service provider that counts reportError calls; the same failure twice is reported once and then
 * marked silent. The @After method clears the provider because it lives in a shared singleton.
 */
package com.fenvetra.ee.agent.util.reflect;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;

public class ReflectionUtilTest {
	/**
	 * secret is private and declared on Base, so the calls with true below reach a superclass
	 * field through an Item.
	 */
	public static class Base { private String secret = "s"; }
	public static class Item extends Base {
		private int size = 1;
		public Item() { }
		public Item(int size) { this.size = size; }
		public int times(Integer k) { return size * k; }
		public void fail() { throw new IllegalStateException("boom"); }
	}

	@After
	public void clear() {
		JavaAgentBootExtension.getInstance().setBootServiceProvider(null);
	}

	@Test
	public void accessesFieldsMethodsAndConstructors() throws Exception {
		Item item = ReflectionUtil.newInstanceWithArgs(Item.class, new Class[] { int.class }, 3);
		assertEquals(3, ReflectionUtil.getFieldValue(item, "size"));
		ReflectionUtil.setFieldValue(item, "secret", "t", true);
		assertEquals("t", ReflectionUtil.getFieldValueOf(item, "secret", true));
		// times takes an Integer, so the parameter list names Integer.class rather than int.class;
		// 3 times 4 gives 12.
		assertEquals(12, ReflectionUtil.invokeMethod(item, "times", new Class[] { Integer.class }, new Object[] { 4 }));
		assertEquals(1, ReflectionUtil.getFieldValue(ReflectionUtil.newInstanceOf(Item.class), "size"));
		// An unknown name gives false both for a class and for an interface such as Runnable.
		assertTrue(ReflectionUtil.isSubtypeNamed(Item.class, Base.class.getName()));
		assertFalse(ReflectionUtil.isSubtypeNamed(Item.class, "x.Absent"));
		assertFalse(ReflectionUtil.isSubtypeNamed(Runnable.class, "x.Absent"));
		Object plain = new Object();
		// For a plain Object the identity string equals its default toString.
		assertEquals(plain.toString(), ReflectionUtil.toIdentityString(plain));
	}

	@Test
	public void reportsFailures() throws Exception {
		final AtomicInteger reported = new AtomicInteger();
		JavaAgentBootExtension.getInstance().setBootServiceProvider((BootServiceProvider) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { BootServiceProvider.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						if (m.getName().equals("reportError")) reported.incrementAndGet();
						return null;
					}
				}));
		Item item = new Item();
		try {
			// The first lookup of a missing field is not silent; the identical second one is
			// silent, and reportError is called only once in total.
			ReflectionUtil.getFieldValue(item, "absent");
			fail();
		} catch (ReflectionException e) {
			assertFalse(e.isSilent());
		}
		try {
			ReflectionUtil.getFieldValue(item, "absent");
			fail();
		} catch (ReflectionException e) {
			assertTrue(e.isSilent());
		}
		assertEquals(1, reported.get());
		try {
			ReflectionUtil.invokeMethod(item, "fail", new Class[0], new Object[0]);
			fail();
		} catch (ReflectionException e) {
			// The target method's own exception sits two levels down the cause chain.
			assertTrue(e.getCause().getCause() instanceof IllegalStateException);
		}
		try {
			ReflectionUtil.newInstanceWithArgs(Item.class, new Class[] { String.class }, "x");
			fail();
		} catch (ReflectionException e) {
			// Item has no constructor taking a String, so the cause is NoSuchMethodException.
			assertTrue(e.getCause() instanceof NoSuchMethodException);
		}
		try {
			// A String given where an Integer is declared fails with IllegalArgumentException.
			ReflectionUtil.invokeCached(Item.class, item, "times", new Class[] { Integer.class }, new Object[] { "x" });
			fail();
		} catch (ReflectionException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
		// a wrong argument leaves the method usable
		assertEquals(3, ReflectionUtil.invokeCached(Item.class, item, "times", new Class[] { Integer.class }, new Object[] { 3 }));
		ReflectionErrorHandler handler = new ReflectionErrorHandler();
		// A path that does not resolve returns null and the handler records the failure instead of
		// an exception reaching the caller.
		assertNull(ReflectionUtil.getPathValueWithHandler(item, "nothing", handler));
		assertFalse(handler.isSuccessful());
	}
}
