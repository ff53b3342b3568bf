/*
 * Checks that template parsing returns one cached object per pattern text, resolves fields,
 * no-argument methods and dotted paths on an object, and reports bad syntax with a flag that marks
 * a repeat of the same bad pattern.
 */
package com.fenvetra.ee.agent.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PropertyTemplateTest {
	static class Inner { int count = 73; }
	static class Host {
		String name = "db";
		Inner inner = new Inner();
		String label() { return "L"; }
	}

	@Test
	public void fillsFieldsMethodsAndNestedPaths() throws Exception {
		PropertyTemplate t = PropertyTemplate.parse("pool ${name}: ${inner.count} [${label}]");
		// Parsing identical text returns the very same instance.
		assertSame(t, PropertyTemplate.parse("pool ${name}: ${inner.count} [${label}]"));
		// "${inner.count}" follows the inner field to its count of 73, and "${label}" calls the
		// method.
		assertEquals("pool db: 73 [L]", t.evaluate(new Host()));
	}

	@Test
	public void badSyntaxIsRejectedAndRemembered() {
		try {
			PropertyTemplate.parse("x ${a");
			fail();
		} catch (TaggedException e) {
			assertFalse(e.repeated);
		}
		try {
			PropertyTemplate.parse("x ${a");
			fail();
		} catch (TaggedException e) {
			// The second failure on the same text comes back with repeated set.
			assertTrue(e.repeated);
		}
	}
}
