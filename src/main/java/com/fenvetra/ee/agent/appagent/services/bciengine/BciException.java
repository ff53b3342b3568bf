/*
 * A checked exception that carries only a message, so callers must declare or handle it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

@SuppressWarnings("serial")
public class BciException extends Exception {

	public BciException(String msg) {
		super(msg);
	}

}
