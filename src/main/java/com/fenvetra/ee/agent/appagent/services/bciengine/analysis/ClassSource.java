/*
 * Pairs a class loader with an input stream of class bytes, passed to AnnotatedClassNode's
 * stream-based constructor.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import java.io.InputStream;

class ClassSource {
	ClassLoader loader;
	InputStream stream;

	ClassSource(ClassLoader loader, InputStream stream) {
		this.loader = loader;
		this.stream = stream;
	}
}
