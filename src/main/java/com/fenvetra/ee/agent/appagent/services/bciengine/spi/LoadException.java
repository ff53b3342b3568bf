package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** Raised by a class loader listener that refuses the loading of a matched class. */
public class LoadException extends Exception {
}
